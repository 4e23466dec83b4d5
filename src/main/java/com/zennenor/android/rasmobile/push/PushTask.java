/*
 * Sends device registration changes to a push service on a background thread. Callers queue
 * entries with addEntry and then call start, which runs run() on a new thread only when the OEM
 * check passes. In REGISTRATION mode only the entry with the smallest built key is handled, and
 * its session is added to or removed from SessionTracker. In SYNC mode every queued entry is sent
 * in one syncDevices call. The outcome is reported once through the optional PushCallback.
 */
package com.zennenor.android.rasmobile.push;

import android.content.Context;
import android.util.Log;

import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.data.SessionTracker;
import com.zennenor.android.rasmobile.redx.RPushWrapper;
import com.zennenor.android.redx.RPushDevice;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class PushTask implements Runnable {

    private static final String TAG = "c";

    public static interface PushCallback {
        public void onSuccess(String key, boolean flag);

        public void onFailure(String key, boolean flag);
    }

    public static enum PushMode {
        REGISTRATION,
        SYNC,
    }

    /**
     * Holds one queued device. The constructor copies exactly the first 6 bytes of b, so an array
     * shorter than 6 throws and a longer array is cut to 6 bytes.
     */
    private class PendingEntry {
        private String name = "";
        private String key = "";
        private byte[] bytes = new byte[6];
        private boolean flag = false;

        public PendingEntry(String n, String k, byte[] b, boolean f) {
            this.name = n;
            this.key = k;
            System.arraycopy(b, 0, this.bytes, 0, 6);
            this.flag = f;
        }

        public String getName() {
            return this.name;
        }

        public String getKey() {
            return this.key;
        }

        public final byte[] getBytes() {
            return this.bytes;
        }

        public boolean isFlagged() {
            return this.flag;
        }
    }

    private PushMode mode = PushMode.REGISTRATION;

    private Context context;
    private PushCallback callback = null;
    /**
     * Keyed by SessionTracker.buildKey, so iteration and firstEntry follow the sorted order of
     * those keys, and addEntry rejects a key that is already present.
     */
    private TreeMap<String, PendingEntry> pendingEntries = new TreeMap<>();

    public PushTask(PushMode mode, PushCallback callback) {
        this.mode = mode;
        this.callback = callback;
    }

    /**
     * When the OEM check fails nothing runs: context stays unset and the callback is never called.
     */
    public void start(final Context context) {
        if (OemHelper.OemChecks.isSdk8PlusOemGroup()) {
            this.context = context;
            new Thread(this).start();
        }
    }

    /**
     * Returns false and keeps the existing entry when the built key is already queued, and true
     * after adding a new one. Entries should be added before start, since run reads the map on its
     * own thread.
     */
    public boolean addEntry(String name, String key, byte[] bytes, boolean flagged) {
        final String k = SessionTracker.buildKey(bytes, key);
        if (this.pendingEntries.containsKey(k)) {
            return false;
        }
        PendingEntry pe = new PendingEntry(name, key, bytes, flagged);
        this.pendingEntries.put(k, pe);
        return true;
    }

    @Override
    public void run() {
        RPushWrapper.getInstance().initialize(PushManager.getInstance().getOemInfo().getPushHost(),
                PushManager.getInstance().getOemInfo().getPushPort());
        // firstEntry is null when nothing was added, so REGISTRATION mode needs at least one entry
        // before start.
        Map.Entry<String, PendingEntry> firstEntry = this.pendingEntries.firstEntry();

        String pushServer = PushManager.getInstance().getOemInfo().getAppPackage();
        String androidId = PushManager.getInstance().getAndroidId();
        String registrationKey = PushManager.getInstance().getStoredRegistrationKey(this.context);
        boolean success = false;
        boolean flagged = false;
        String name = "";

        if (this.mode == PushMode.REGISTRATION) {
            // register or unregister the first pending device only
            PendingEntry e = firstEntry.getValue();

            name = e.getName();
            flagged = e.isFlagged();

            boolean result = true;
            // The register call is made only when the SessionTracker check for this direction
            // passes. Otherwise result stays true and the session update below still runs.
            if ((e.isFlagged() && SessionTracker.getInstance().isUnregistered(e.getKey(), e.getBytes())) ||
                    (!e.isFlagged() && SessionTracker.getInstance().hasAtMostOneSession(e.getKey(), e.getBytes()))) {
                result = RPushWrapper.getInstance().registerDevice(androidId, registrationKey, e.getKey(), e.getBytes(),
                        e.isFlagged(), pushServer);
            }
            if (result) {
                if (e.isFlagged()) {
                    SessionTracker.getInstance().addSession(e.getKey(), e.getBytes(), e.getName());
                } else {
                    SessionTracker.getInstance().removeSession(e.getKey(), e.getBytes(), e.getName());
                }
                success = true;
            }
        } else {
            // send all pending devices at once
            ArrayList<RPushDevice> list = new ArrayList<>();
            // Iterates over a copy of the values in key order, building one RPushDevice per entry.
            for (PendingEntry e : new ArrayList<>(this.pendingEntries.values())) {
                RPushDevice d = new RPushDevice();
                d.setDeviceInfo(pushServer,
                        androidId,
                        registrationKey,
                        e.getKey(),
                        e.getBytes());
                list.add(d);
                SessionTracker.getInstance().addSession(e.getKey(), e.getBytes(), e.getName());
            }

            RPushDevice[] array = new RPushDevice[list.size()];
            array = list.toArray(array);

            success = RPushWrapper.getInstance().syncDevices(androidId,
                    registrationKey,
                    pushServer,
                    array);
            Log.i(TAG, "sync result = " + success);
        }

        // In SYNC mode name and flagged keep their defaults. The callback then receives an empty
        // name with false on success, or with true on failure.
        if (callback == null) {
            return;
        }

        if (success) {
            this.callback.onSuccess(name, flagged);
        } else {
            this.callback.onFailure(name, !flagged);
        }
    }
}
