/*
 * Static helpers for screen size and density that read everything through a Context stored by
 * setContext. Until setContext is called, the density and size helpers return 0, while
 * getAspectRatio, getRealSize and getRawSize dereference the context directly and need it set.
 */
package com.zennenor.android.rasmobile.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScreenUtils {
    private static final String TAG = "j";
	private static Context appContext;
	private static int defaultPaddingDp = 48;
	private static int defaultIconSizeDp = 42;

	public static void setContext(Context context) {
		appContext = context;
	}

	public static int dpToPx(float dp) {
		return dpToPixels(dp);
	}

	/**
	 * The density product is truncated toward zero; for example, 10 dp at density 2.75 gives 27.5,
	 * returned as 27.
	 */
	public static int dpToPixels(final float dp) {
		int pixels = 0;
		if(appContext != null) {
			Resources r = appContext.getResources();
			DisplayMetrics dm = r.getDisplayMetrics();
			pixels = (int)(dp * dm.density);
		}
		return pixels;
	}

	public static int getScreenHeight() {
		int height = 0;
		if(appContext != null)
			height = appContext.getResources().getDisplayMetrics().heightPixels;
		return height;
	}

	public static int getScreenWidth() {
		int width = 0;
		if(appContext != null)
			width = appContext.getResources().getDisplayMetrics().widthPixels;
		return width;
	}

	public static boolean isPortrait() {
		// Equal height and width count as not portrait.
		return getScreenHeight() > getScreenWidth();
	}

	public static int getMinScreenSize() {
    	int height = getScreenHeight();
		int width = getScreenWidth();
    	// Returns the shorter side whatever the orientation; for example, 1080 by 1920 gives 1080.
    	return width < height ? width : height;
    }

	public static float getAspectRatio() {
		DisplayMetrics	dm = appContext.getResources().getDisplayMetrics();
		// Height over width, for example 1920 / 1080 ≈ 1.78 in portrait. The float cast happens
		// before the division so the fraction is kept.
		return (float) dm.heightPixels / dm.widthPixels;
	}

	private static int cachedWidth, cachedHeight;

	public static int getCachedWidth() {
		return cachedWidth;
	}

	public static int getCachedHeight() {
		return cachedHeight;
	}

	// Get display size
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Point getRealSize() {
		WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		Point realSize = new Point();
		// getRealSize, available from API 17, fills the point with the full display size rather
		// than the app's usable area.
		display.getRealSize(realSize);

		return realSize;
	}

	// Raw display size through the hidden getRawWidth/getRawHeight methods; 0 where unavailable
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static Point getRawSize() {
		WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		Method mGetRawH = null, mGetRawW = null;
		try {
			// If either lookup fails, neither method is invoked.
			mGetRawW = Display.class.getMethod("getRawWidth");
			mGetRawH = Display.class.getMethod("getRawHeight");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		int realWidth = 0, realHeight = 0;

		if ((mGetRawW != null) && (mGetRawH != null)) {

			try {
				// invoke returns a boxed Integer that is unboxed here. If the height call fails
				// after the width call succeeds, the width stays set and the height stays 0.
				realWidth = (Integer) mGetRawW.invoke(display);
				realHeight = (Integer) mGetRawH.invoke(display);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}

		return new Point(realWidth, realHeight);
	}

}
