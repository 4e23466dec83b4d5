/*
 * Process-wide holder for the AssetManager and Resources that BitmapLoader and FontUtil read; both
 * getters return null until the matching setter is called.
 */
package com.zennenor.android.rasmobile.activity.theme;

import android.content.res.AssetManager;
import android.content.res.Resources;

public class ResourceHolder {

    private AssetManager assets = null;
    private Resources resources = null;

    private ResourceHolder() {
    }

    public static final ResourceHolder getInstance() {
        return InstanceHolder.instance;
    }

    public void setAssets(AssetManager assets) {
        this.assets = assets;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public final AssetManager getAssets() {
        return assets;
    }

    public final Resources getResources() {
        return resources;
    }

    /**
     * This nested class is initialised on the first getInstance call, which the JVM performs once
     * and thread-safely.
     */
    private static final class InstanceHolder {
        private static final ResourceHolder instance = new ResourceHolder();
    }
}
