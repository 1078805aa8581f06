/*
 * Holds one image's id, thumbnail path, full path and selection flag; serializable.
 */
package hq88.learn.picturebrowser;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
