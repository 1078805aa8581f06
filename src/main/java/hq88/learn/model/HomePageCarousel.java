/*
 * Bean for one home page carousel slide: a type code, uuid, photo and name, all strings.
 * HomePageInfos holds these slides in focusPhotoList.
 */
package hq88.learn.model;

public class HomePageCarousel {
	private String typeCode;

	private String typeUuid;

	private String typePhoto;

	private String typeName;

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getTypeUuid() {
		return typeUuid;
	}

	public void setTypeUuid(String typeUuid) {
		this.typeUuid = typeUuid;
	}

	public String getTypePhoto() {
		return typePhoto;
	}

	public void setTypePhoto(String typePhoto) {
		this.typePhoto = typePhoto;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
