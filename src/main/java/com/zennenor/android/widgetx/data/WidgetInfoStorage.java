/*
 * Reads and writes one widget's WidgetInfo in its own SharedPreferences file, named from a fixed
 * prefix plus the widget id, using one key per PrefKey name. A stored site name marks a record as
 * present: loadWidgetInfo returns null without one, and clearWidgetInfo wipes every key, so later
 * loads return null. The date time is stored as a long in milliseconds and converted back with
 * TimeConverter.
 */
package com.zennenor.android.widgetx.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennenor.android.redx.util.TimeConverter;

class WidgetInfoStorage {
    /**
     * One file per widget, so clearing one widget leaves the others untouched.
     */
    private static final String prefsName(int widgetId) {
        return "RASPlus_Android_Widget" + widgetId;
    }
    
    /**
     * The constant names are the preference keys, so renaming a constant leaves values saved under
     * the old name unread.
     */
    private enum PrefKey {
        siteName, selectedCamera, cameraTitle, cameraStatus, cameraCount, dateTime, imageUpdated
    }
    
    public static WidgetInfo loadWidgetInfo(Context context, int widgetId) {
        WidgetInfo widgetInfo = null;

        SharedPreferences prefs = context.getSharedPreferences(prefsName(widgetId), Context.MODE_PRIVATE);
        if (prefs == null) {
            return null;
        }
        String siteName = prefs.getString(PrefKey.siteName.name(), null);
        // Without a site name the record counts as absent, even if other keys remain.
        if (siteName == null) {
            return null;
        }
        widgetInfo = new WidgetInfo(widgetId);
        widgetInfo.setSiteName(siteName);
        widgetInfo.setSelectedCamera(prefs.getInt(PrefKey.selectedCamera.name(), 0));
        widgetInfo.setCameraTitle(prefs.getString(PrefKey.cameraTitle.name(), ""));
        widgetInfo.setCameraStatus(prefs.getInt(PrefKey.cameraStatus.name(), 0));
        widgetInfo.setCameraCount(prefs.getInt(PrefKey.cameraCount.name(), 0));
        // A missing date time is read as 0 milliseconds before conversion.
        widgetInfo.setDateTime(TimeConverter.toDateTime(prefs.getLong(PrefKey.dateTime.name(), 0)));
        widgetInfo.setImageUpdated(prefs.getBoolean(PrefKey.imageUpdated.name(), false));
        return widgetInfo;
    }
    
    public static void saveWidgetInfo(Context context, WidgetInfo widgetInfo) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName(widgetInfo.getWidgetId()), Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        // A null site name removes the key under SharedPreferences rules, so that record would
        // then load as null.
        editor.putString(PrefKey.siteName.name(), widgetInfo.getSiteName());
        editor.putInt(PrefKey.selectedCamera.name(), widgetInfo.getSelectedCamera());
        editor.putString(PrefKey.cameraTitle.name(), widgetInfo.getCameraTitle());
        editor.putInt(PrefKey.cameraStatus.name(), widgetInfo.getCameraStatus());
        editor.putInt(PrefKey.cameraCount.name(), widgetInfo.getCameraCount());
        editor.putLong(PrefKey.dateTime.name(), TimeConverter.toMillis(widgetInfo.getDateTime()));
        editor.putBoolean(PrefKey.imageUpdated.name(), widgetInfo.isImageUpdated());
        // commit writes synchronously, so the data is on disk before the method returns.
        editor.commit();
    }

    public static void clearWidgetInfo(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName(widgetId), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs != null? prefs.edit() : null;
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
    }
    
}
