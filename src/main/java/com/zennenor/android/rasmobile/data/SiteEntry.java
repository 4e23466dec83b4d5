/*
 * Base for entries in a site list, each with a kind, a name, and favorite, selected and expanded
 * flags. Natural ordering goes through an ItemComparator when one is set and otherwise compares
 * names case-sensitively.
 */
package com.zennenor.android.rasmobile.data;

public abstract class SiteEntry implements Comparable {
    private ItemComparator comparator;
    
	private EntryKind kind = EntryKind.DEVICE;
							
	private String name = "";
	private boolean favorite = false;
	private boolean selected = false;
	private boolean expanded = false;
	
	
	public static enum EntryKind {DEVICE, LAYOUT, TEMPORAL_DEVICE};
	
	protected SiteEntry(EntryKind kind) {
		this.kind = kind;
	}
	
	@Override
	public int compareTo(Object another) {
        // Throws ClassCastException if another is not a SiteEntry.
        return compare((SiteEntry) another);
    }
    
    public abstract int getSortWeight ();
    
    /**
     * Only the receiver's comparator is consulted; the other entry's comparator is ignored.
     */
    public int compare (SiteEntry another) {
        if (comparator != null) {
            return comparator.compare(this, another);
        }
        return this.getName().compareTo(another.getName());
    }
    
    public EntryKind getKind () {
    	return kind;
    }
    
    public void setComparator(ItemComparator comparator) {
        this.comparator = comparator;
    }
    
    public void setName (String name) {
    	this.name = name;
    }
    
    public void setFavorite (boolean favorite) {
    	this.favorite = favorite;
    }
    
    public String getName () {
    	return this.name;
    }
    
    public void setSelected (boolean selected) {
    	this.selected = selected;
    }
    
    public boolean isFavorite () {
    	return this.favorite;
    }
    
    public void setExpanded(boolean flag) {
    	this.expanded = flag;
    }
    
    public boolean isSelected () {
    	return this.selected;
    }
    
    public boolean isExpanded() {
    	return expanded;
    }
    
    /**
     * An entry counts as temporary when its name equals ##TEMPORARY## ignoring case, the name
     * TemporalSiteInfo gives to the sites it fetches.
     */
    public boolean isTemporary () {
    	return getName().equalsIgnoreCase("##TEMPORARY##");
    }
    
    
}
