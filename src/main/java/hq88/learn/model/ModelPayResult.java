/*
 * Read-only pay-order reply, with a status code and message alongside the order and its result.
 */
package hq88.learn.model;

/**
 * 订单及其支付结果：payStatus 1已付款 0未付款；付款后isManage、userType为用户的新身份
 */
public class ModelPayResult {
	/**
	 * code and message describe the request itself and are separate from payStatus, which
	 * describes the order.
	 */
	private int code;
	private String message;
	private String orderUuid;
	private int payStatus;
	private int isManage;
	private int userType;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getOrderUuid() {
		return orderUuid;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public int getIsManage() {
		return isManage;
	}

	public int getUserType() {
		return userType;
	}
}
