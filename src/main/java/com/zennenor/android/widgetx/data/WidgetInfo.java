/*
 * Plain holder for one widget's settings: the site, the chosen camera with its title and status,
 * the camera count, a date time and an image flag. WidgetInfoStorage reads and writes each field.
 * The two static helpers turn a millisecond timestamp or an RDateTime into display text made of
 * the date in the context's date format followed by a time from TimeFormatter.
 */
package com.zennenor.android.widgetx.data;

import android.content.Context;
import android.text.format.DateFormat;

import com.zennenor.android.rasmobile.util.TimeFormatter;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.util.TimeConverter;

import java.util.Date;
import java.util.Locale;

public class WidgetInfo {
    private int widgetId = 0;
    private String siteName = "";
    private String cameraTitle = "";
    private int cameraCount = 0;
    private int selectedCamera = 0;
    private int cameraStatus = 0;
    /**
     * Starts as a new RDateTime; storage saves it as milliseconds through TimeConverter.
     */
    private RDateTime dateTime = new RDateTime();
    private boolean imageUpdated = false;
    
    public WidgetInfo(int widgetId) {
        this.widgetId = widgetId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setCameraCount(int cameraCount) {
        this.cameraCount = cameraCount;
    }

    public void setDateTime(RDateTime dateTime) {
        this.dateTime = dateTime;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setImageUpdated(boolean imageUpdated) {
        this.imageUpdated = imageUpdated;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSelectedCamera(int selectedCamera) {
        this.selectedCamera = selectedCamera;
    }

    public void setCameraTitle(String cameraTitle) {
        this.cameraTitle = cameraTitle;
    }

    public int getCameraCount() {
        return cameraCount;
    }

    public void setCameraStatus(int cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public int getSelectedCamera() {
        return selectedCamera;
    }

    public String getCameraTitle() {
        return cameraTitle;
    }

    public int getCameraStatus() {
        return cameraStatus;
    }

    public final RDateTime getDateTime() {
        return dateTime;
    }

    public boolean isImageUpdated() {
        return imageUpdated;
    }

    @Override 
    public String toString() { 
        return String.format(Locale.getDefault(),
                "[%d] camera = %d",
                widgetId, selectedCamera); 
    }

    public static String formatTimestamp(Context context, long timstamp) {
        String result = "";
        // Zero or negative timestamps give an empty string; otherwise the result is the date, one
        // space, then the time.
        if (timstamp <= 0) {
            return result;
        }
        
        final String time = TimeFormatter.getInstance().formatDate(timstamp, TimeFormatter.getInstance().isAvailable());
        final Date newDate = new Date(timstamp);
        final String date = DateFormat.getDateFormat(context).format(newDate);
        result = date + " " + time;

        return result;
    }
    
    public static String formatDateTime(Context context, RDateTime dateTime) {
        String result = "";
        // An invalid date time gives an empty string; a valid one is converted to milliseconds and
        // can still give an empty string if that value is not positive.
        if (!dateTime.isValid()) {
            return result;
        }
        return formatTimestamp(context, TimeConverter.toMillis(dateTime));
    }
    
}
