/*
 * Immutable description of one uploaded file: the name sent, the local file, the form field name
 * and the MIME type.
 */
package hq88.learn.model;

import java.io.File;

/**
 * One file part of a multipart upload (SimpleClient.postFile).
 */
public class FormFile {
	private String filename;
	private File file;
	private String parameterName;
	private String contentType;

	/**
	 * All four values are set once here, and there are no setters.
	 */
	public FormFile(String filename, File file, String parameterName,
			String contentType) {
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFilename() {
		return filename;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
