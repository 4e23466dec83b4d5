/*
 * Singleton that tracks which widget ids have stored settings. The ids are kept as a string set in
 * the "WidgetInfoRepository" preferences file, and each widget's fields are kept through
 * WidgetInfoStorage. An in-memory TreeSet mirrors the saved ids: reads merge the saved set into it
 * before answering, and writes save the whole set back. Every public method except getInstance
 * holds one lock, so id-set changes and their saves do not interleave across threads.
 */
package com.zennenor.android.widgetx.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;
import java.util.TreeSet;

public class WidgetInfoRepository {
    private static final String TAG = "d";

    private TreeSet<Integer> widgetIds = new TreeSet<Integer>();
    private final Object lock = new Object();
    
    public static final WidgetInfoRepository getInstance() {
        return WidgetInfoRepositoryHolder.INSTANCE;
    }
    
    private static final class WidgetInfoRepositoryHolder {
        private static final WidgetInfoRepository INSTANCE = new WidgetInfoRepository();
    }
    
    private enum WidgetIdKey {
        WidgetIDs
    }
    
    private WidgetInfoRepository() {
        
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void loadWidgetIds(Context context, final Set<Integer> widgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetInfoRepository", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        Set<String> defaults = new TreeSet<String>();
        // A missing key yields the empty default set, so nothing is added.
        Set<String> ids = prefs.getStringSet(WidgetIdKey.WidgetIDs.name(), defaults);
        for (String id : ids) {
            widgetIds.add(Integer.parseInt(id));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void saveWidgetIds(Context context, final Set<Integer> widgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetInfoRepository", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        Set<String> ids = new TreeSet<String>();
        for (Integer id : widgetIds) {
            ids.add(Integer.toString(id));
        }
        editor.putStringSet(WidgetIdKey.WidgetIDs.name(), ids);
        editor.commit();
    }
    
    public WidgetInfo getWidget(Context context, int widgetId) {
        synchronized(lock) {
            loadWidgetIds(context, widgetIds);
            // A widget whose settings exist is added to the id list and saved, so stored settings
            // missing from the list get listed again; the result is null when no site name is
            // stored.
            WidgetInfo widgetInfo = WidgetInfoStorage.loadWidgetInfo(context, widgetId);
            if (widgetInfo != null) {
                widgetIds.add(widgetId);
                saveWidgetIds(context, widgetIds);
            }
            return widgetInfo;
        }
    }

    public final Set<Integer> getWidgetIds(Context context, Set<Integer> ids) {
        synchronized(lock) {
            loadWidgetIds(context, widgetIds);
            // The ids are added into the caller's set, which is not cleared first, and that same
            // set is returned.
            ids.addAll(widgetIds);
            return ids;
        }
    }
    
    public void putWidget(Context context, int widgetId, WidgetInfo widgetInfo) {
        synchronized(lock) {
            // The id is listed and saved before the widget's fields are written.
            widgetIds.add(widgetId);
            saveWidgetIds(context, widgetIds);
            WidgetInfoStorage.saveWidgetInfo(context, widgetInfo);
        }
    }

    public int count() {
        synchronized(lock) {
            // Counts only the in-memory set and does not load saved ids first, so it can be 0
            // before any method that loads has run.
            return widgetIds.size();
        }
    }

    public void removeWidget(Context context, int widgetId) {
        synchronized(lock) {
            // The id is removed from memory and its settings are cleared before the list is saved,
            // so a later load no longer brings the id back.
            widgetIds.remove(widgetId);
            WidgetInfoStorage.clearWidgetInfo(context, widgetId);
            saveWidgetIds(context, widgetIds);
        }
    }

    public boolean hasWidget(Context context, int widgetId) {
        synchronized(lock) {
            loadWidgetIds(context, widgetIds);
            return widgetIds.contains(widgetId);
        }
    }
    
}
