/*
 * Orders QuerySinger entries by their getCreator string: "@" sorts before every other value, "#"
 * sorts after every other value, and all remaining values compare lexicographically.
 */
package com.fenberen.musicplayer.sortlistview;

import com.fenberen.musicplayer.model.QuerySinger;

import java.util.Comparator;

public class PinyinComparator implements Comparator<QuerySinger> {

	@Override
	public int compare(QuerySinger o1, QuerySinger o2) {
		if (o1.getCreator().equals(o2.getCreator())) {
			return 0;
		}
		if (o1.getCreator().equals("@")
				|| o2.getCreator().equals("#")) {
			return -1;
		} else if (o1.getCreator().equals("#")
				|| o2.getCreator().equals("@")) {
			return 1;
		} else {
			return o1.getCreator().compareTo(o2.getCreator());
		}
	}

}
