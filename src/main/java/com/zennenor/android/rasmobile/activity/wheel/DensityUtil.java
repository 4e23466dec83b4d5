/*
 * Returns the default display's scaledDensity, which the wheel code multiplies by to turn fixed
 * sizes into pixels.
 */
package com.zennenor.android.rasmobile.activity.wheel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DensityUtil {

    public static float getScreenDensity(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // scaledDensity also follows the user's font-size setting.
        return metrics.scaledDensity;
    }

}
