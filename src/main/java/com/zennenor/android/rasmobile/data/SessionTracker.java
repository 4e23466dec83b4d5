package com.zennenor.android.rasmobile.data;

import java.util.HashMap;
import java.util.TreeSet;

/**
 * Tracks user sessions per device.
 * 
 */
public class SessionTracker {
    /** Contains device session information. */
    public static class SessionEntry {
        /** Device address value. */
        private byte[] mac = new byte[6];

        /** Device name value. */
        private String name = "";

        /** Set of session IDs associated with this device. */
        private TreeSet<String> sessionIds = new TreeSet<String>();

        /**
         * Creates a new session entry with specified device address and name.
         * 
         * @param name
         *            the device name.
         * @param address
         *            the device address bytes.
         */
        public SessionEntry(String name, byte[] address) {
            this.name = name;
            // Exactly six bytes are copied; an address shorter than six bytes throws, and extra
            // bytes are ignored.
            System.arraycopy(address, 0, this.mac, 0, 6);
        }

        /** @return the number of user sessions associated with the device. */
        public int getCount() {
            return sessionIds.size();
        }

        /**
         * Associate specified session ID with the entry.
         * 
         * @param id
         *            session ID.
         */
        public void addId(String id) {
            // The IDs are kept in a set, so adding the same session ID twice counts once.
            sessionIds.add(id);
        }

        /**
         * Remove specified session ID from the entry.
         * 
         * @param id
         *            session ID.
         */
        public void removeId(String id) {
            sessionIds.remove(id);
        }
    }

    /** Map that contains sessions per device. Key is address + ":" + name. */
    HashMap<String, SessionEntry> sessions = new HashMap<String, SessionEntry>();

    /**
     * Hide constructor.
     */
    private SessionTracker() {
        // not to do
    }

    /**
     * Returns the single instance of class.
     * 
     * @return class instance.
     */
    public final static SessionTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Build key value for accessing entry in map.
     * 
     * @param address
     *            the device address.
     * @param name
     *            the device name.
     * @return the key value.
     */
    public static String buildKey(byte[] address, String name) {
        // Key example: bytes 00 1a 2b 3c 4d 5e with name "cam" give "001a2b3c4d5e:cam". The same
        // address under a different name is a separate entry. Negative bytes still print as two
        // hex digits because of the %02x format, and the address needs at least six bytes.
        return String.format("%02x%02x%02x%02x%02x%02x:%s",
                address[0],
                address[1],
                address[2],
                address[3],
                address[4],
                address[5],
                name);
    }

    /**
     * Returns active user sessions for specified device.
     * 
     * @param name
     *            device name value.
     * @param address
     *            device address bytes.
     * @return the number of active sessions.
     */
    private int countSessions(String name, byte[] address) {
        String key = buildKey(address, name);

        // The key is built outside the lock because it depends only on the arguments; the map is
        // only touched while holding the lock.
        synchronized (this) {
            if (!sessions.containsKey(key)) {
                return 0;
            }
            return sessions.get(key).getCount();
        }
    }

    /**
     * Returns whether there is an open session for the device.
     * 
     * @param name
     *            the device name.
     * @param address
     *            the device address bytes.
     * @return true if there is an open session for the specified device.
     */
    private boolean hasSession(String name, byte[] address) {
        String key = buildKey(address, name);

        synchronized (this) {
            return sessions.containsKey(key);
        }
    }

    /**
     * Associate session with the device.
     * 
     * @param name
     *            the device name.
     * @param address
     *            the device address.
     * @param id
     *            session ID to associate.
     */
    public void addSession(String name, byte[] address, String id) {
        String key = buildKey(address, name);

        synchronized (this) {
            SessionEntry entry;
            // A second session for the same device reuses its entry, so the count grows instead of
            // the entry being replaced.
            if (sessions.containsKey(key)) {
                entry = sessions.get(key);
                entry.addId(id);
            } else {
                entry = new SessionEntry(name, address);
                entry.addId(id);
            }

            // Re-putting an entry that already exists is harmless; it stores the same object
            // again.
            sessions.put(key, entry);
        }
    }

    /**
     * Returns whether device session is considered unregistered.
     * 
     * @param name
     *            the device name.
     * @param address
     *            the device address.
     * @return true if session is not considered registered.
     */
    public boolean isUnregistered(String name, byte[] address) {
        // Any device with at least one session ID counts as registered; entries whose count drops
        // to zero are removed in removeSession, so presence in the map is the same as having a
        // session.
        return !hasSession(name, address);
    }

    /**
     * Clears all sessions.
     */
    public void clear() {
        synchronized (this) {
            sessions.clear();
        }
    }

    /**
     * Remove session association from this device.
     * 
     * @param name
     *            the device name.
     * @param address
     *            the device address bytes.
     * @param id
     *            the session ID to remove.
     */
    public void removeSession(String name, byte[] address, String id) {
        String key = buildKey(address, name);

        synchronized (this) {
            if (sessions.containsKey(key)) {
                SessionEntry entry = sessions.get(key);
                entry.removeId(id);

                // remove entry if there are no more session IDs.
                if (entry.getCount() == 0) {
                    // Dropping empty entries keeps hasSession from reporting a device that has no
                    // IDs left.
                    sessions.remove(key);
                }
            }
        }
    }

    /**
     * Returns whether device has user sessions count at most 1.
     * 
     * @param name
     *            the device name.
     * @param address
     *            the device address bytes.
     * @return true if device has 1 or less sessions associated.
     */
    public boolean hasAtMostOneSession(String name, byte[] address) {
        // An unknown device returns 0 sessions and so also passes this check.
        return countSessions(name, address) <= 1;
    }

    /**
     * Initialization-on-demand holder.
     */
    private final static class InstanceHolder {
        /**
         * The single instance of outer class.
         */
        private final static SessionTracker INSTANCE = new SessionTracker();
    }
}
