/*
 * Read-only result with an int code and an ArrayList of ZhengShuItem entries.
 */
package hq88.learn.model;

import java.util.ArrayList;

public class ZhengShuModel {
	private int code;
	private ArrayList<ZhengShuItem> list;

	public int getCode() {
		return code;
	}

	public ArrayList<ZhengShuItem> getList() {
		return list;
	}
}
