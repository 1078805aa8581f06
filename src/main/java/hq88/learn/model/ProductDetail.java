/*
 * Read-only product detail: an int code plus product uuid, name, authorityTimeout, price and
 * introduction. The price is a string, so any numeric use needs parsing by the caller.
 */
package hq88.learn.model;

public class ProductDetail {
	private int code;
	private String productUuid;
	private String productName;
	private String authorityTimeout;
	private String productPrice;
	private String productIntroduction;

	public int getCode() {
		return code;
	}

	public String getProductUuid() {
		return productUuid;
	}

	public String getProductName() {
		return productName;
	}

	public String getAuthorityTimeout() {
		return authorityTimeout;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public String getProductIntroduction() {
		return productIntroduction;
	}
}
