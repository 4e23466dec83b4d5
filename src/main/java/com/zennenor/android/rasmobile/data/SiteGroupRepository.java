/*
 * Keeps every layout group in memory by name and persists all of them as one XML file. Next to the
 * name map it keeps an index from each site name to the names of the groups that contain it, and
 * each mutator updates the map and the index together, so renaming or deleting a site reaches only
 * the groups affected. load parses the file through the shared SiteGroupXmlHandler, which calls
 * accept once per parsed group, and save writes each group's XML in name order. A single instance
 * is shared through getInstance.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class SiteGroupRepository implements XmlElementHandler.ElementListener<SiteGroup> {
    private static final String TAG = "n";

    private static final class RepositoryHolder {
        private static final SiteGroupRepository INSTANCE = new SiteGroupRepository();
    }

    public static final SiteGroupRepository getInstance() {
        return RepositoryHolder.INSTANCE;
    }

    /**
     * Reverse index: each site name of each stored group should map to that group's name here.
     */
    private GroupSiteIndex siteIndex = new GroupSiteIndex();
    /**
     * The TreeMap keeps groups ordered by name, which sets the order in which save writes them.
     */
    private TreeMap<String, SiteGroup> groups = new TreeMap<String, SiteGroup>();
    private boolean loaded = false;
    /**
     * Makes save and load exclusive with each other; the other methods don't take it.
     */
    private final Object lock = new Object();

    private SiteGroupRepository() {
    }

    @Override
    public void accept(SiteGroup group) {
        addGroup(group);
    }

    /**
     * Returns false and changes nothing when the name is taken; otherwise it indexes the group's
     * sites and stores the group, and put returns null because the key is new.
     */
    public boolean addGroup(SiteGroup group) {
        if (groups.containsKey(group.getName()))
            return false;

        group.setComparator(SortedListSorter.getInstance());
        siteIndex.indexGroup(group);
        return groups.put(group.getName(), group) == null;
    }

    /**
     * With the same name, the stored group's old sites are unindexed before copyFrom overwrites it
     * in place, so references to that object stay valid. With a new name, the new group is added
     * before the old one is removed, so a taken name returns false and the old group stays.
     */
    public boolean replaceGroup(String groupName, SiteGroup group) {
        if (groupName.compareTo(group.getName()) == 0) {
            SiteGroup ug = groups.get(groupName);
            siteIndex.unindexGroup(ug);
            siteIndex.indexGroup(group);
            ug.copyFrom(group);
        } else {
            if (!addGroup(group))
                return false;

            removeGroup(groupName);
        }

        return true;
    }

    public void renameSite(String oldName, String newName) {
        // Works on a copy of the group names, so reindexing inside the loop doesn't disturb the
        // iteration. Each group is unindexed under its old site names, renamed, then indexed again
        // under the new ones.
        if (siteIndex.hasSite(oldName)) {
            Set<String> groupNames = siteIndex.groupsOf(oldName);
            for (String groupName : groupNames) {
                SiteGroup group = groups.get(groupName);
                if (group != null) {
                    siteIndex.unindexGroup(group);
                    group.renameSite(oldName, newName);
                    siteIndex.indexGroup(group);
                }
            }
        }
    }

    /**
     * Example: removing A from group G with sites A and B drops A's index entry, G keeps B, and
     * replaceGroup with G itself re-indexes B; a group left with no entries is removed instead.
     */
    public void removeSiteFromAll(String name) {
        if (siteIndex.hasSite(name)) {
            Set<String> groupNames = siteIndex.groupsOf(name);
            for (String groupName : groupNames) {
                SiteGroup group = this.groups.get(groupName);
                siteIndex.removeIndex(name, groupName);

                if (group == null) {
                    continue;
                }

                group.removeSite(name);

                if (group.size() == 0) {
                    removeGroup(groupName);
                } else {
                    replaceGroup(groupName, group);
                }
            }

        }
    }

    /**
     * Unindexes using the group's current site names before dropping it, so the index forgets the
     * group too.
     */
    public void removeGroup(String groupName) {
        if (!groups.containsKey(groupName))
            return;

        SiteGroup g = groups.get(groupName);
        siteIndex.unindexGroup(g);
        groups.remove(groupName);
    }

    public int size() {
        return groups.size();
    }

    /**
     * Returns XmlFileStore's result for writing layoutlist.xml with a LAYOUTLIST root carrying
     * version 1.2.
     */
    public boolean save(Context context) {
        synchronized (lock) {
            StringBuffer sb = new StringBuffer();

            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            sb.append(String.format("<%s VERSION=\"%s\">\n\n",
                    "LAYOUTLIST",
                    "1.2"));

            for (SiteGroup group : groups.values()) {
                String content = group.toXml();

                sb.append(content);
                sb.append("\n");
            }

            sb.append(String.format("</%s>",
                    "LAYOUTLIST"));

            return XmlFileStore.writeFile(context, sb.toString(), "layoutlist.xml");
        }
    }

    public boolean load(Context context) {
        synchronized (lock) {
            // Fresh containers are swapped in first because accept adds parsed groups to the
            // current fields; if parsing fails, the old ones come back and anything parsed so far
            // is discarded.
            TreeMap<String, SiteGroup> oldGroups = groups;
            GroupSiteIndex oldIndex = siteIndex;
            groups = new TreeMap<String, SiteGroup>();
            siteIndex = new GroupSiteIndex();
            SiteGroup.SiteGroupXmlHandler.getInstance().setListener(this);

            if (!XmlFileStore.parseFile(context, SiteGroup.SiteGroupXmlHandler.getInstance(), "layoutlist.xml")) {
                groups = oldGroups;
                siteIndex = oldIndex;
            }

            // Reports success and marks the data loaded even when parsing failed and the previous
            // data was kept.
            loaded = true;
            return true;
        }
    }

    /**
     * Returns null for an unknown name.
     */
    public SiteGroup getGroup(String name) {
        if (groups.containsKey(name))
            return groups.get(name);

        return null;
    }

    public List<SiteGroup> listAll() {
        // Sorts a copy, so the map itself is not reordered.
        ArrayList<SiteGroup> sortedList = new ArrayList<SiteGroup>(groups.values());
        return SortedListSorter.getInstance().sort(sortedList);
    }

    public List<SiteGroup> listSorted(SortedListSorter.SortField sortField, boolean ascending) {
        ArrayList<SiteGroup> sortedList = new ArrayList<SiteGroup>(groups.values());
        return SortedListSorter.getInstance().sortBy(sortedList, sortField, ascending);
    }

    /**
     * Each value holds group names in a TreeSet; a site whose last group is removed loses its key,
     * so hasSite means the site is in at least one group.
     */
    private class GroupSiteIndex {
        private HashMap<String, Set<String>> siteToGroups = new HashMap<String, Set<String>>();

        public void indexGroup(SiteGroup group) {
            List<String> sites = group.listSiteNames();
            if (sites != null) {
                for (String site : sites) {
                    addIndex(site, group.getName());
                }
            }
        }

        public void unindexGroup(SiteGroup group) {
            List<String> sites = group.listSiteNames();
            if (sites != null) {
                for (String site : sites) {
                    removeIndex(site, group.getName());
                }
            }
        }

        public void addIndex(String siteName, String groupName) {
            Set<String> groups = siteToGroups.get(siteName);

            // Reuses the existing set or starts a new one; the put below does no harm when the set
            // was already stored.
            if (groups == null)
                groups = new TreeSet<String>();

            groups.add(groupName);
            siteToGroups.put(siteName, groups);
        }

        /**
         * Returns the site's remaining group names, or null when the site was not indexed.
         */
        public Set<String> removeIndex(String siteName, String groupName) {
            Set<String> groups = siteToGroups.get(siteName);
            if (groups != null) {
                groups.remove(groupName);
                if (groups.isEmpty()) {
                    siteToGroups.remove(siteName);
                }
            }

            return groups;
        }

        /**
         * Precondition: hasSite(siteName) is true, since an unknown site passes null to the
         * TreeSet constructor, which throws NullPointerException. Returns a copy.
         */
        public Set<String> groupsOf(String siteName) {
            return new TreeSet<String>(siteToGroups.get(siteName));
        }

        public boolean hasSite(String siteName) {
            return siteToGroups.containsKey(siteName);
        }
    }
}
