/*
 * Models a named layout as an ordered list of camera entries, each a site name plus a camera
 * index, and converts it to and from XML. Most methods that read or change the list lock on the
 * group itself, while copyFrom and the serializer touch the list directly. A CameraEntry's
 * identity is its formatted camera-and-name string: addEntry uses it to skip duplicates and
 * removeSite uses it to drop matches. SiteGroupXmlHandler writes the group's name, entries and
 * favorite flag. On reading, it collects one entry's fields across callbacks and adds the entry
 * when that entry's element ends.
 */
package com.zennenor.android.rasmobile.data;

import com.zennenor.android.rasmobile.FeatureFlags;
import com.zennenor.android.rasmobile.activity.grid.PageLayoutHelper;
import com.zennenor.android.redx.util.REncryptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public final class SiteGroup extends SiteEntry {
    private static final String TAG = "m";
    /**
     * Kept in insertion order, which listSiteNames and the XML output both follow.
     */
    private List<CameraEntry> entries = new ArrayList<CameraEntry>();

    /**
     * Private, so groups come only from create or the XML handler, and both start with an empty
     * entry list.
     */
    private SiteGroup() {
        super(EntryKind.LAYOUT);
    }

    public static SiteGroup create(String name) {
        SiteGroup group = new SiteGroup();
        group.setName(name);
        return group;
    }

    /**
     * Returns the position of the entry for this name and camera: the new last index when it is
     * added, or the index of the equal entry already present. Example: adding ("Lobby", 0) twice
     * returns the same index both times and keeps one entry.
     */
    public int addEntry(String name, int camera) {
        synchronized (this) {
            CameraEntry entry = CameraEntry.create(name, camera);
            if (!entries.contains(entry)) {
                entries.add(entry);
            }

            return entries.indexOf(entry);
        }
    }

    /**
     * Takes over the other group's name and its entry objects; the objects are shared rather than
     * duplicated, so a later renameSite on either group changes both.
     */
    public void copyFrom(SiteGroup group) {
        // When this is the same object, the clear below would empty the source list before it
        // could be copied.
        if (equals(group))
            return;

        setName(group.getName());

        entries.clear();
        entries.addAll(group.entries);
    }

    /**
     * Renames every entry carrying the old name in place, keeping each one's camera index and list
     * position.
     */
    public void renameSite(String oldName, String newName) {
        synchronized (this) {
            for (CameraEntry entry : entries) {
                if (entry.name.equals(oldName)) {
                    entry.setName(newName);
                }
            }
        }
    }

    /**
     * Collects first and removes after the loop, because removing inside the for-each would throw
     * ConcurrentModificationException; removeAll then drops every entry equal to a collected one.
     */
    public void removeSite(String name) {
        synchronized (this) {
            List<CameraEntry> toBeRemoved = new ArrayList<CameraEntry>();
            for (CameraEntry entry : entries) {
                if (entry.name.equals(name)) {
                    toBeRemoved.add(entry);
                }
            }

            if (!toBeRemoved.isEmpty()) {
                entries.removeAll(toBeRemoved);
            }
        }
    }

    /**
     * The weight is the number of distinct site names, not entries: (A,0), (A,1), (B,0) give 2.
     */
    @Override
    public int getSortWeight() {
        synchronized (this) {
            Set<String> uniqueSites = new TreeSet<String>();
            for (CameraEntry entry : entries) {
                uniqueSites.add(entry.getName());
            }
            return uniqueSites.size();
        }
    }

    /**
     * Returns each distinct site name once, in order of first appearance; the TreeSet only tracks
     * names not yet emitted. Entries B, A, B give [B, A].
     */
    public List<String> listSiteNames() {
        synchronized (this) {
            Set<String> uniqueSites = new TreeSet<String>();
            for (CameraEntry entry : entries) {
                uniqueSites.add(entry.getName());
            }

            List<String> result = new ArrayList<String>();
            for (CameraEntry entry : entries) {
                String siteName = entry.getName();
                if (uniqueSites.contains(siteName)) {
                    result.add(siteName);
                    uniqueSites.remove(siteName);
                }
            }
            return result;
        }
    }

    /**
     * Returns a snapshot list, so callers can iterate while the group changes; the entry objects
     * inside it are the live ones.
     */
    public List<CameraEntry> getEntries() {
        synchronized (this) {
            return new ArrayList<CameraEntry>(entries);
        }
    }

    public void clear() {
        synchronized (this) {
            entries.clear();
        }
    }

    public int size() {
        synchronized (this) {
            return entries.size();
        }
    }

    /**
     * Takes the last of the pane ids PageLayoutHelper gives for the current entry count.
     */
    public int lastSiteIndex() {
        List<Integer> paneIds = PageLayoutHelper.getPaneIdsForPage(size());
        return paneIds.get(paneIds.size() - 1);
    }

    public String toXml() {
        return SiteGroupXmlHandler.serialize(this);
    }

    /**
     * Identifies one camera of one site; equality and hashing come from the camera index and name,
     * while ordering comes from the display string.
     */
    public static class CameraEntry implements Comparable<Object> {
        private String name = "";
        private int cameraIndex = -1;

        private CameraEntry(String name, int camera) {
            this.name = name;
            this.cameraIndex = camera;
        }

        public static CameraEntry create(String name, int cameraIndex) {
            return new CameraEntry(name, cameraIndex);
        }

        /**
         * Orders by display text, so "Cam-10" sorts before "Cam-2"; any entry sorts after null.
         */
        public int compareSite(CameraEntry entry) {
            if (entry != null)
                return toString().compareTo(entry.toString());

            return 1;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCameraIndex() {
            return cameraIndex;
        }

        @Override
        public int compareTo(Object o) {
            // Throws ClassCastException for anything that is not a CameraEntry.
            return compareSite((CameraEntry) o);
        }

        @Override
        public boolean equals(Object otherObject) {
            // Two entries are equal when they are the same object or when their hash codes match,
            // so equality follows the camera-and-name string built in hashCode.
            if (super.equals(otherObject))
                return true;

            if (otherObject == null || hashCode() != otherObject.hashCode())
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Example: camera 3 and name "Gate" give "03Gate"; changing either field changes both
            // the hash and equality.
            return String.format(Locale.getDefault(), "%02d%s", cameraIndex, name).hashCode();
        }

        @Override
        public String toString() {
            // Single-device mode shows the bare name; otherwise camera index 0 of "Gate" reads
            // "Gate-1".
            if (FeatureFlags.singleDeviceMode) {
                return name;
            } else {
                return String.format(Locale.getDefault(), "%s-%d",
                        name,
                        cameraIndex + 1);
            }
        }
    }

    /**
     * One shared handler instance parses every group, so the scratch fields below carry a single
     * entry's values between callbacks.
     */
    public static final class SiteGroupXmlHandler extends XmlElementHandler<SiteGroup> {
        /**
         * The holder class delays creating the instance until getInstance first runs, and JVM
         * class initialization creates it exactly once.
         */
        private static final class SiteGroupHolder {
            private static final SiteGroupXmlHandler INSTANCE = new SiteGroupXmlHandler();
        }

        public static final SiteGroupXmlHandler getInstance() {
            return SiteGroupHolder.INSTANCE;
        }

        /**
         * Emits SITEGROUPINFO holding the Base64 group name, one key element per non-null entry
         * with its Base64 site name and camera index, and then the favorite flag.
         */
        private static String serialize(SiteGroup group) {
            StringBuffer sb = new StringBuffer();

            appendOpenTag(sb, "SITEGROUPINFO");
            appendStringElement(sb, "_NAME_WITH_BASE64", REncryptor.encodeBase64(group.getName()));
            appendOpenTag(sb, "_SITEINFO_KEY_LIST");
            for (CameraEntry entry : group.entries) {
                if (entry == null)
                    continue;

                appendOpenTag(sb, "_SITEINFO_KEY_ELEMENT");
                appendStringElement(sb, "_SITEINFO_KEY_ELEMENT_NAME_WITH_BASE64",
                        REncryptor.encodeBase64(entry.getName()));
                appendStringElement(sb, "_SITEINFO_KEY_ELEMENT_CAMERA",
                        Integer.toString(entry.getCameraIndex()));
                appendCloseTag(sb, "_SITEINFO_KEY_ELEMENT");
            }

            appendCloseTag(sb, "_SITEINFO_KEY_LIST");
            appendBooleanElement(sb, "_IS_FAVORITE", group.isFavorite());
            appendCloseTag(sb, "SITEGROUPINFO");

            return sb.toString();
        }

        @Override
        protected String getElementName() {
            return "SITEGROUPINFO";
        }

        @Override
        protected SiteGroup createElement() {
            return new SiteGroup();
        }

        /**
         * Scratch values for the key element being parsed; they are reset at its start and again
         * after it is added.
         */
        private String entryName = null;
        private int cameraIndex = -1;
        private boolean byName = true;

        @Override
        protected void onFieldStart(SiteGroup e, String name) {
            // A new key element starts with no name, camera -1, and inclusion turned on.
            if (name.equalsIgnoreCase("_SITEINFO_KEY_ELEMENT")) {
                entryName = null;
                cameraIndex = -1;
                byName = true;
            }
        }

        @Override
        protected void onFieldValue(SiteGroup e, String name, String text) {
            // The key element's own value arrives when the element ends, so the collected name and
            // camera are added then, unless an INDEX field turned inclusion off.
            if (name.equalsIgnoreCase("_SITEINFO_KEY_ELEMENT")) {
                if (byName) {
                    e.addEntry(entryName, cameraIndex);
                }
                entryName = null;
                cameraIndex = -1;
                byName = true;
            }
            // Blank values are ignored, so an empty name or flag leaves the current value
            // unchanged.
            if (text.trim().equals(""))
                return;

            // Both the plain and the Base64 group name are read; when both are present, the one
            // that comes later wins.
            if (name.equalsIgnoreCase("_NAME")) {
                e.setName(text);
            }
            if (name.equalsIgnoreCase("_NAME_WITH_BASE64")) {
                e.setName(REncryptor.decodeBase64(text));
            } else if (name.equalsIgnoreCase("_SITEINFO_KEY_ELEMENT_NAME")) {
                entryName = text;
            } else if (name.equalsIgnoreCase("_SITEINFO_KEY_ELEMENT_NAME_WITH_BASE64")) {
                entryName = REncryptor.decodeBase64(text);
            } else if (name.equalsIgnoreCase("_SITEINFO_KEY_ELEMENT_INDEX")) {
                // An INDEX field marks the entry to be skipped when its element ends.
                byName = false;
            } else if (name.equalsIgnoreCase("_SITEINFO_KEY_ELEMENT_CAMERA")) {
                // Camera text that is not a number throws NumberFormatException out of the
                // handler.
                cameraIndex = Integer.valueOf(text);
            } else if (name.equalsIgnoreCase("_IS_FAVORITE")) {
                // Any text other than "0" counts as favorite, so both "1" and "true" set it.
                e.setFavorite(!text.contentEquals("0"));
            }
        }

        @Override
        protected void onField(SiteGroup e, String name) {

        }
    }
}
