/*
 * Read-only result carrying an int code and an ArrayList of QyServiceModelItem entries.
 */
package hq88.learn.model;

import java.util.ArrayList;

public class QyServiceModel {
	private int code;
	private ArrayList<QyServiceModelItem> list;

	public int getCode() {
		return code;
	}

	public ArrayList<QyServiceModelItem> getList() {
		return list;
	}
}
