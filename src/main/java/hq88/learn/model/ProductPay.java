/*
 * Read-only result with an int code, a message and a list of ProductDetail entries.
 */
package hq88.learn.model;

import java.util.List;

public class ProductPay {
	private int code;
	private String message;
	private List<ProductDetail> list;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<ProductDetail> getList() {
		return list;
	}
}
