/*
 * Keeps the app's sites in memory keyed by name and persists them to sitelist.xml in app storage.
 * load() swaps in a fresh map and has the SAX serializer feed each parsed SiteInfo back through
 * accept() and putSite(). putSite() names unnamed sites, adds them and registers push sessions.
 * save() writes every site back as one SITELIST document. Next to the map, pinnedNames tracks
 * sites that use the push service and have a MAC address. nameCounts holds the next numeric suffix
 * for duplicate names under the OEM UI that renames sites instead of rejecting them. Only load()
 * and save() hold lock, so those two do not overlap.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;

import com.zennenor.android.rasmobile.OemHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

// A registry of sites in an ordered TreeMap. It is a singleton which must be accessed
// with getInstance(). load() and save() read and write the sites in a local XML file.
public final class SiteRegistry implements XmlElementHandler.ElementListener {
    public static final String TAG = SiteRegistry.class.toString();
    /**
     * Keyed by site name; being a TreeMap, values() iterates in name order before any re-sorting.
     */
    private TreeMap<String, SiteInfo> sites = null;
    /**
     * Next suffix to try for each base name, used only by the renaming branch of addSite().
     */
    private TreeMap<String, Integer> nameCounts = null;
    /**
     * Names of sites with the push service on and a MAC address; pinnedCount() and
     * hasUnpinnedSites() compare its size with the map's.
     */
    private TreeSet<String> pinnedNames = null;
    private boolean loaded = false;
    private final Object lock = new Object();
    /**
     * Numbers unnamed sites; starts at 1 and is advanced by addSite() when it accepts a name
     * beginning with "???".
     */
    private AtomicInteger unnamedCounter = null;

    // Singleton.
    public static final SiteRegistry getInstance() { return SiteRegistryHolder.INSTANCE; }

    private SiteRegistry() {
        sites = new TreeMap<>();
        pinnedNames = new TreeSet<>();
        nameCounts = new TreeMap<>();
        unnamedCounter = new AtomicInteger(1);
    }

    private static final class SiteRegistryHolder {
        private static final SiteRegistry INSTANCE = new SiteRegistry();
    }

    private String newUnnamedSiteName() {
        // Reads without incrementing, so outside the renaming branch the counter moves only when
        // addSite() accepts the name: the first empty name becomes "???-1", adding it bumps the
        // counter to 2, and the next becomes "???-2".
        return "???-" + unnamedCounter.get();
    }

    public List<SiteInfo> getSitesByType(int type) {
        // Works on a snapshot of the values, then sorts the matches in the sorter's default order.
        List<SiteInfo> copy = new ArrayList<>(sites.values());
        List<SiteInfo> typed = new ArrayList<>();

        for (SiteInfo info : copy)
            if (info.getDeviceType() == type)
                typed.add(info);

        return SortedListSorter.getInstance().sort(typed);
    }

    public List<SiteInfo> getSortedSites(
        final SortedListSorter.SortField field, final boolean ascending) {
        ArrayList<SiteInfo> list = new ArrayList<>(sites.values());
        return SortedListSorter.getInstance().sortBy(list, field, ascending);
    }

    @Override
    public void accept(Object element) {
        putSite((SiteInfo) element);
    }

    public void removeSite(String name) {
        // Unknown names are ignored; nameCounts is left unchanged either way.
        if (!sites.containsKey(name)) return;

        sites.remove(name);
        pinnedNames.remove(name);
    }

    public void addSitesUniquely(ArrayList<SiteInfo> siteInfos) {
        int i;
        for (SiteInfo info : siteInfos) {
            i = 0;
            String name = info.getName();
            // Appends " (1)", " (2)" and so on until the name is free: with "Home" and "Home (1)"
            // taken, a new "Home" becomes "Home (2)". The SiteInfo itself is renamed before it is
            // added.
            while (sites.containsKey(name)) {
                name = info.getName() + " (" + ++i + ")";
            }
            info.setName(name);
            addSite(info);
        }
    }

    public boolean load(Context context) {
        synchronized(lock) {
            TreeMap<String, SiteInfo> oldMap = sites;
            // Parsed sites go into a new map so that a failed read can put the previous contents
            // back.
            sites = new TreeMap<>();
            SiteInfo.SiteInfoSerializer.getInstance().setContext(context);
            SiteInfo.SiteInfoSerializer.getInstance().setListener(this);

            // False when the file is missing or neither it nor its "_" backup could be parsed;
            // then the old map returns and, for OEMs that add one, a default site is added unless
            // a site of that name already exists.
            if (!XmlFileStore.parseFile(context, SiteInfo.SiteInfoSerializer.getInstance(), "sitelist.xml")) {
                sites = oldMap;
                if (OemHelper.OemFamilyChecks.addsDefaultSite()) {
                    SiteInfo pushInfo = SiteInfo.nullFactory().create();
                    if ( getSite(pushInfo.getName()) == null) {
                        addSite(pushInfo);
                    }
                }

            }

            // loaded is set and true is returned whether or not the file was read.
            loaded = true;

            return true;
        }
    }

    public boolean addSite(SiteInfo site) {
        // Under this OEM UI a duplicate name is renamed instead of rejected, and the pin set and
        // unnamed counter are not touched.
        if (OemHelper.OemFamilyChecks.isNsokOemUi()) {
            String newName = "";
            if (!sites.containsKey(site.getName())) {
                nameCounts.put(site.getName(), 1);
            } else {
                // Starts from the stored suffix and skips every "name(n)" already taken. Example:
                // "Cam" is present with count 1 and "Cam(1)" also exists, so count reaches 2. The
                // site becomes "Cam(2)", "Cam" stores 3, and "Cam(2)" gets its own count of 1.
                int count = nameCounts.get(site.getName());
                while (sites.containsKey(site.getName() + "(" + count + ")"))
                    count++;
                nameCounts.remove(site.getName());
                nameCounts.put(site.getName(), count + 1);
                newName = site.getName() + "(" + count + ")";
                site.setName(newName);
                count = nameCounts.get(site.getName()) == null ? 0 : nameCounts.get(site.getName());
                nameCounts.remove(site.getName());
                nameCounts.put(site.getName(), count + 1);
            }

            site.setComparator(SortedListSorter.getInstance());

            return sites.put(site.getName(), site) == null;
        } else {
            // Here a taken name makes the add fail with false and leaves the existing site in
            // place.
            if (sites.containsKey(site.getName()))
                return false;

            site.setComparator(SortedListSorter.getInstance());

            // Pinning is recomputed from the incoming site's flags, so re-adding a site without a
            // MAC or with push off unpins it.
            if (!site.isUsePushService() || !site.hasMacAddress())
                pinnedNames.remove(site.getName());
            else
                pinnedNames.add(site.getName());

            if (site.getName().startsWith("???"))
                unnamedCounter.incrementAndGet();

            return sites.put(site.getName(), site) == null;
        }
    }

    public boolean replaceSite(String oldName, SiteInfo newSite) {
        // Same name: the old entry is removed and the new one added, and addSite() recomputes
        // pinning from the new site.
        if (oldName.compareTo(newSite.getName()) == 0) {
            if (!sites.get(oldName).isUsePushService() || !newSite.hasMacAddress())
                pinnedNames.remove(oldName);
            else
                pinnedNames.add(oldName);

            removeSite(oldName);
            return addSite(newSite);
        } else {
            // Different name: the new site is added first, so a name clash returns false and
            // leaves the old site untouched.
            if (!addSite(newSite))
                return false;

            removeSite(oldName);
            return true;
        }
    }

    public SiteInfo getSite(String name) {
        return sites.containsKey(name) ? sites.get(name) : null;
    }

    public void putSite(SiteInfo site) {
        // Empty names get a generated "???-n" name. The session is registered after addSite(), so
        // a site renamed there is tracked under its final name.
        if (site.getName().isEmpty()) {
            site.setName(newUnnamedSiteName());
        }

        addSite(site);
        if (site.isUsePushService() && site.hasMacAddress()) {
            SessionTracker.getInstance().addSession(site.getAddress(), site.getMacBytes(), site.getName());
        }
    }

    public void replaceAllSites(ArrayList<SiteInfo> allNewSites) {
        // Sessions are cleared too, but sites are re-added through addSite(), so unlike putSite()
        // no sessions are registered for them.
        sites.clear();
        pinnedNames.clear();
        SessionTracker.getInstance().clear();

        for (SiteInfo site : allNewSites)
            addSite(site);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean save(Context context) {
        synchronized (lock) {
            StringBuffer out = new StringBuffer();
            // The header and closing tag wrap each site's own export string, one per line, in name
            // order.
            out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SITELIST VERSION=\"1.3\">\n\n");

            for (SiteInfo site : sites.values()) {
                out.append(site.toExportString(context)).append("\n");
            }

            out.append("</SITELIST>");

            // XmlFileStore.writeFile() first copies any existing file to "_sitelist.xml", the
            // backup that parseFile() falls back to.
            return XmlFileStore.writeFile(context, out.toString(), "sitelist.xml");
        }
    }

    public List<String> getNamesForAddress(String address) {
        List<String> names = new ArrayList<>();
        List<SiteInfo> allSites = getAllSites();

        for (SiteInfo site : allSites) {
            // Exact, case-sensitive match; names come back in the sorter's default order.
            if (site.getAddress().compareTo(address) == 0) {
                names.add(site.getName());
            }
        }

        return names;
    }

    public void clear() {
        sites.clear();
        pinnedNames.clear();
        nameCounts.clear();
    }

    public int size() {
        return sites.size();
    }

    public int pinnedCount() {
        return pinnedNames.size();
    }

    public boolean hasUnpinnedSites() {
        // True when at least one site is missing from pinnedNames.
        return !(sites.isEmpty()) && (size() > pinnedCount());
    }

    public boolean isEmpty() {
        return sites.isEmpty();
    }

    public boolean hasTypeThreeSite() {
        List<SiteInfo> list = new ArrayList<>(sites.values());
        for (SiteInfo site : list) {
            if (site.getDeviceType() == 3)
                return true;
        }

        return false;
    }

    public List<SiteInfo> getAllSites() {
        ArrayList<SiteInfo> list = new ArrayList<>(sites.values());

        return SortedListSorter.getInstance().sort(list);
    }
}
