package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.redx.RPushDevice;

/**
 * Push-server calls of the app, handed on to the RPush instance that PushManager holds.
 */
public class RPushWrapper {
    /**
     * Created eagerly when the class loads, so getInstance() never returns null and needs no
     * locking.
     */
    private static final RPushWrapper instance = new RPushWrapper();

    public static RPushWrapper getInstance() {
        return instance;
    }

    public void initialize(String host, int port) {
        PushManager.getPushInstance().setPushManageServer(host, port);
    }

    /**
     * Registers (or unregisters) one recorder for this phone's push messages.
     */
    public boolean registerDevice(String androidId, String registrationKey, String siteKey, byte[] mac,
            boolean register, String appId) {
        // The push instance takes appId first and siteKey last, which is not the order of this
        // method's parameters.
        return PushManager.getPushInstance().registerPushService(appId, androidId, registrationKey, mac, register,
                siteKey);
    }

    /**
     * Tells the push server that this phone's token changed from staleToken to token.
     */
    public boolean registerDevice(String androidId, String token, String staleToken, String appPackage) {
        // appPackage goes first and androidId last in the push instance's order.
        return PushManager.getPushInstance().registerDeviceToken(appPackage, token, staleToken, androidId);
    }

    public boolean syncDevices(String androidId, String registrationKey, String appId, RPushDevice[] devices) {
        return PushManager.getPushInstance().registerPushOnDeviceList(appId, androidId, registrationKey, devices);
    }
}
