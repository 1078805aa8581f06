/*
 * Read-only entry of three strings: typeUuid, typeName and typeCode.
 */
package hq88.learn.model;

public class ZhubaoCourseTypeItem {
	private String typeUuid;
	private String typeName;
	private String typeCode;

	public String getTypeUuid() {
		return typeUuid;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTypeCode() {
		return typeCode;
	}
}
