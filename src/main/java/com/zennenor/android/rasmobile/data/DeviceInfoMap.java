package com.zennenor.android.rasmobile.data;

import com.zennenor.android.redx.RDeviceInfo;

import java.util.TreeMap;

/** Represents device/site information map for fast search by key implementation. */
public class DeviceInfoMap {

    /** Set of devices. */
    private TreeMap<String, RDeviceInfo> devices = new TreeMap<String, RDeviceInfo>();

    /**
     * Hide constructor.
     */
    private DeviceInfoMap() {
        // not to do
    }

    /**
     * Creates object of this class.
     * 
     * @return
     *         object of this class.
     */
    public static DeviceInfoMap create() {
        DeviceInfoMap instance = new DeviceInfoMap();
        return instance;
    }

    /**
     * Returns device information by specified address string.
     * 
     * @param address
     *            address value.
     * @return device information by address.
     */
    public RDeviceInfo getDevice(String address) {
        synchronized (devices) {
            return devices.get(address);
        }
    }

    /**
     * Stores device information, merging it into the existing entry with the
     * same address.
     * 
     * @param info
     *            device information.
     * @return
     *         true if there was no entry for the address before.
     */
    public boolean putDevice(RDeviceInfo info) {
        // Entries are keyed by the address's string form, so the same address always maps to one
        // entry.
        String address = info.getAddress().toString();

        synchronized (devices) {
            RDeviceInfo dinfo = devices.get(address);
            if (dinfo != null) {
                // The existing object is updated in place and stored again, so holders of the old
                // reference see the merged values.
                dinfo.copyFrom(info);
                info = dinfo;
            }

            // Returns true only when no entry existed for this address before the put.
            return devices.put(address, info) == null;
        }
    }

    /**
     * Clear devices.
     */
    public synchronized void clearDevices() {
        // Locks the map as the other methods do; the method-level lock on this object does not
        // keep them out.
        synchronized (devices) {
            devices.clear();
        }
    }
}
