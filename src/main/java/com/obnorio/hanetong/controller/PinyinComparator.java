/*
 * Orders SortModel entries by their sort letters: "@" sorts first, "#" sorts last and the rest
 * follow String order. Null models or null letters compare as equal.
 */
package com.obnorio.hanetong.controller;

import com.obnorio.hanetong.model.SortModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if(o1==null||o2==null||o1.getSortLetters()==null||o2.getSortLetters()==null)
			return 0;
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
