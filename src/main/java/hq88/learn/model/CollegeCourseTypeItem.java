/*
 * One course category with an id and name, plus a writable empty flag.
 */
package hq88.learn.model;

public class CollegeCourseTypeItem {
	private String typeUuid;
	private String typeName;
	/**
	 * Defaults to false until setEmpty is called.
	 */
	private boolean empty;

	public String getTypeUuid() {
		return typeUuid;
	}

	public void setTypeUuid(String typeUuid) {
		this.typeUuid = typeUuid;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
}
