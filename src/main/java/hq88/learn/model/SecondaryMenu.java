/*
 * Wraps a result code and a list of SecondaryMenuItem entries; the list field is read and written
 * under the getSecondaryMenuItems and setSecondaryMenuItems names.
 */
package hq88.learn.model;

import java.util.List;

public class SecondaryMenu {
	private int code;
	private List<SecondaryMenuItem> list;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<SecondaryMenuItem> getSecondaryMenuItems() {
		return list;
	}

	public void setSecondaryMenuItems(List<SecondaryMenuItem> secondaryMenuItems) {
		this.list = secondaryMenuItems;
	}
	
	@Override
	public String toString(){
		// The list must be set first: a null list makes this throw NullPointerException.
		return "SecondaryMenu=[code="+code+",SecondaryMenuItems="+list.toString();
	}
}
