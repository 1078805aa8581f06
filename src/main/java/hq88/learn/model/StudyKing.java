/*
 * Read-only result with an int code and a list of StudyKingItem entries.
 */
package hq88.learn.model;

import java.util.List;

public class StudyKing {
	private int code;
	private List<StudyKingItem> list;

	public int getCode() {
		return code;
	}

	public List<StudyKingItem> getList() {
		return list;
	}
}
