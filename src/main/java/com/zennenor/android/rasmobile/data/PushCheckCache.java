package com.zennenor.android.rasmobile.data;

import java.util.ArrayList;
import java.util.HashMap;

import com.zennenor.android.redx.EventType;
import com.zennenor.android.rasmobile.push.PushManager.PushEvent;
import com.zennenor.android.rasmobile.util.EventDescriptions;

/**
 * Holds push messages received after the last checked one, keyed by device
 * address.
 * 
 */
public class PushCheckCache {
    /** application TAG for logcat. */
    private static final String TAG = "j";

    /** Value that specifies device address and their event types. */
    private HashMap<String, Integer> indexes;

    /** Last added message. */
    private PushEvent current = null;

    /**
     * Hide constructor.
     */
    private PushCheckCache() {
        indexes = new HashMap<String, Integer>();

        PushEvent lastChecked = PushDataStore.getInstance().getLastChecked();
        ArrayList<PushEvent> messages = PushDataStore.getInstance().getMessages();

        // The list is scanned backwards for the newest message equal to lastChecked; every message
        // after it is still unchecked.
        int startIndex = messages.size() - 1;
        int checkIndex = startIndex;
        while (checkIndex >= 0) {
            // With no lastChecked, or no match found, the loop runs down to -1 and every message
            // is loaded.
            if (lastChecked == null || !lastChecked.equals(messages.get(checkIndex))) {
                checkIndex--;
            } else {
                break;
            }
        }
        // Example: with 5 messages and lastChecked equal to index 2, loading starts at 3, so
        // messages 3 and 4 are cached.
        startIndex = checkIndex + 1;

        for (int i = startIndex; i < messages.size(); i++) {
            addEntry(messages.get(i));
        }
    }

    /**
     * Returns the single instance of class.
     * 
     * @return instance of class.
     */
    public final static PushCheckCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Add specified message to cache.
     * 
     * @param m
     *            message to add.
     */
    public void addEntry(PushEvent m) {
        current = m;
        // One slot per device address: a newer message for the same device overwrites the older
        // event type. A non-numeric eventType throws NumberFormatException.
        indexes.put(m.deviceAddress, Integer.parseInt(m.eventType));
    }

    /**
     * Returns whether cache has message with specified key.
     * 
     * @param key
     *            message key.
     * @return true if specified key is in cache.
     */
    public boolean hasKey(String key) {
        return indexes.containsKey(key);
    }

    /**
     * Gets event label of the message cached under specified key.
     * 
     * @param control
     *            message key.
     * @return text value of the event type.
     */
    public String getLabel(String control) {
        // The key must be present; for an absent key, get returns null, and that null is passed on
        // to fromInteger.
        String eventType = EventDescriptions.getEventName(EventType.fromInteger(indexes
                .get(control)));
        return eventType;
    }

    /**
     * Writes information in receiver cache to an actual push data store.
     */
    public void commit() {
        // current is the last entry added, so the store's lastChecked moves to the newest message.
        // With nothing added since construction it stays null.
        PushDataStore.getInstance().setLastChecked(current);

        // Only the indexes are cleared; current is kept, so a later commit with no new entries
        // writes the same message again.
        indexes.clear();
    }

    /**
     * Returns the number of items in cache.
     * 
     * @return the number of items in cache.
     */
    public int getSize() {
        return indexes.size();
    }

    /**
     * Initialization-on-demand holder.
     */
    private final static class InstanceHolder {
        /**
         * The single instance of outer class.
         */
        private final static PushCheckCache INSTANCE = new PushCheckCache();
    }
}
