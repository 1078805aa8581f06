/*
 * Holds a list of ModelContact entries.
 */
package hq88.learn.model;

import java.util.List;

public class ModelContacts {
	private List<ModelContact> list;

	public List<ModelContact> getList() {
		return list;
	}
}
