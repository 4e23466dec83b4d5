/*
 * Singleton ItemComparator that orders SiteEntry lists by name, or by favorite flag then name, in
 * either direction. sortBy stores the field and direction on the instance and then runs
 * Collections.sort, which compares through each element's compareTo, so the settings apply only to
 * entries whose comparator is this sorter. A selected entry is placed before the one it is
 * compared with.
 */
package com.zennenor.android.rasmobile.data;

import java.util.Collections;
import java.util.List;

public class SortedListSorter implements ItemComparator {

	public static enum SortField {NAME, FAVORITE};
	
	private SortField sortField = SortField.NAME;
	private boolean ascending = true;
	
	/**
	 * Shared by all callers; it only ever grows, 40 characters at a time.
	 */
	private static String padding = "0000000000000000000000000000000000000000";
	
	private static final class InstanceHolder {
		private static final SortedListSorter INSTANCE = new SortedListSorter();
	}

	public static final SortedListSorter getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	private SortedListSorter() {}
	
	private String makeSortKey (SiteEntry item, SortField field) {
		String color = "";
		String name = item.getName();
		
		String key = "";
		if (field == SortField.FAVORITE) {
			// Favorites get 0 and others 1. In descending order non-favorites get -1, and '-'
			// sorts before '0', so after the reversed comparison favorites still come first while
			// names run backwards.
			int favoriteWeight = item.isFavorite() ? 0 : 1;
			color = "";
			// Keep the padding longer than any name so keys line up.
			synchronized (padding) {
				// Grows until the padding is at least two characters longer than the name: a
				// 45-character name with 40 of padding grows it to 80.
				while (name.length() >= padding.length() - 1) {
					padding += "0000000000000000000000000000000000000000";
				}
			}
			
			String tempPadding = padding;
			int start = name.length() - 1;
			// Names of 0 or 1 characters take the whole padding, and longer names drop its first
			// len-1 characters, so ascending keys share one length: with 40 of padding, AB gives 1
			// + 2 + 39 = 42 characters.
			if (start <= 0) {
				key = color + (ascending ? favoriteWeight : -favoriteWeight) + name + tempPadding;
			} else {
				key = color + (ascending ? favoriteWeight : -favoriteWeight) + name + tempPadding.substring(start);
			}
		} else {
			key = name;
		}

		return key;
	}
	
	private static int getPaddingLength () {
		int length = 0;
		synchronized (padding) {
			length = padding.length();
		}
		return length;
	}

	@Override
    public int compare(SiteEntry  a, SiteEntry  b) {
		// A null on either side counts as equal.
		if ((a == null) || (b == null)) {
			return 0;
		}

		if (a.isSelected()) {
			return -1;
		}
		if (b.isSelected()) {
			return 1;
		}
		
		String aSortKey = makeSortKey(a, sortField);
		String bSortKey = makeSortKey(b, sortField);
		if (ascending) {
			return aSortKey.compareTo(bSortKey);
		}
        return bSortKey.compareTo(aSortKey);
    }
    
    public synchronized <T extends Comparable<? super T>> List<T> sort(List<T> list) {
        Collections.sort(list);
        return list;
    }
    
    /**
     * sortField and ascending stay set after the call and apply to later compare calls as well.
     */
    public synchronized <T extends Comparable<? super T>> List<T> sortBy(List<T> list, SortField field, boolean ascending) {
    	this.sortField = field;
    	this.ascending = ascending;
        int before = getPaddingLength();
    	Collections.sort(list);
        int after = getPaddingLength();
        // Padding grew during the sort, so earlier keys were built with a shorter one.
        if (before != after) {
        	Collections.sort(list);
        }
        return list;
    }
}
