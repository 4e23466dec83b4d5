/*
 * Ordering strategy that a SiteEntry uses, once set, against another entry.
 */
package com.zennenor.android.rasmobile.data;

public interface ItemComparator {
    public int compare(SiteEntry o1, SiteEntry o2);
}
