/*
 * Orders SortModel items by getFirstLetter: equal letters tie, "@" sorts before and "#" after
 * every other letter, and all other letters follow String.compareTo, so "B" comes before "C".
 */
package hq88.learn.utility;

import hq88.learn.model.SortModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		// 按首字母排序，"@"排在最前，"#"排在最后
		if (o1.getFirstLetter().equals(o2.getFirstLetter())) {
			return 0;
		} else if (o1.getFirstLetter().equals("@")
				|| o2.getFirstLetter().equals("#")) {
			return -1;
		} else if (o1.getFirstLetter().equals("#")
				|| o2.getFirstLetter().equals("@")) {
			return 1;
		} else {
			return o1.getFirstLetter().compareTo(o2.getFirstLetter());
		}
	}

}
