package com.zennenor.android.rasmobile.settings;

/**
 * Whether received live audio is played. The app has no setting that turns it off, so it is on.
 */
public final class SoundSettings {
    /**
     * Not instantiable; the class only holds the static check.
     */
    private SoundSettings() {
    }

    public static boolean isSoundEnabled() {
        return true;
    }
}
