package hq88.learn.model;

import java.util.List;

/**
 * Plan-list reply: status code, plan type, a total count kept as a string, and ModelJiHuaList
 * entries.
 */
public class ModelJiHua {
	private int code;
	private String planType;
	private String totalCount;
	private List<ModelJiHuaList> list;

	public int getCode() {
		return code;
	}

	public String getPlanType() {
		return planType;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public List<ModelJiHuaList> getList() {
		return list;
	}
}
