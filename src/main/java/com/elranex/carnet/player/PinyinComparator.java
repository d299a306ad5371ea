/*
 * Orders media entries by mSortLetters, always putting "@" first and "#" last.
 */
package com.elranex.carnet.player;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Media.Info> {

	@Override
	public int compare(Media.Info o1, Media.Info o2) {
		if (o1.mSortLetters.equals(o2.mSortLetters)) {
			return 0;
		}
		else if (o1.mSortLetters.equals("@")|| o2.mSortLetters.equals("#")) {
			return -1;
		}
		else if (o1.mSortLetters.equals("#") || o2.mSortLetters.equals("@")) {
			return 1;
		} 
		else {
			return o1.mSortLetters.compareTo(o2.mSortLetters);
		}
	}

}
