/*
 * Turns a raw pixel buffer into a saved JPEG photo. captureFrame copies the pixels into a bitmap
 * on the calling thread. A background task then mirrors and scales that bitmap to the channel's
 * size, picks an unused file name in an app-named folder under the public Pictures directory, and
 * writes the image. The background task writes the success flag field, and onPostExecute reads it
 * on the main thread and passes it with the file path to the status listener. resetPage only
 * forwards camera index 0 to the page controller.
 */
package com.zennenor.android.rasmobile.activity.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zennenor.android.redx.util.TimeConverter;
import com.zennenor.android.rasmobile.activity.grid.VideoGrid.ChannelState;
import com.zennenor.android.rasmobile.activity.grid.VideoGrid.StatusListener;
import com.zennenor.android.rasmobile.activity.glview.Callbacks;
import com.matrixnetwork.android.matrixvideo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;

public class FrameCapturer {

    private static final String TAG = "a";
    private final Context context;
    private final String siteName;
    private final Callbacks.Listener pageController;
    private final ChannelState pageInfo;
    private final StatusListener resultListener;
    /**
     * Selects an optional flip: 1 mirrors left to right, 2 mirrors top to bottom, and any other
     * value keeps the orientation.
     */
    private int mirrorMode = 0;
    /**
     * Set by the background task before it returns and reported with the path; every failure
     * branch leaves it false.
     */
    private boolean captureSucceeded = false;

    public FrameCapturer(Context context, String siteName, Callbacks.Listener pageController, ChannelState pageInfo, StatusListener resultListener) {
        this.context = context;
        this.pageInfo = pageInfo;
        this.siteName = siteName;
        this.resultListener = resultListener;
        this.pageController = pageController;
    }

    public void resetPage() {
        pageController.onCameraSelected(0);
    }

    /**
     * The buffer must hold w times h pixels in pixelFormat; it is copied before this method
     * returns, and the rest of the work runs asynchronously.
     */
    public void captureFrame(int w, int h, Bitmap.Config pixelFormat, Buffer rawBuffer) {
        final Bitmap source = Bitmap.createBitmap(w, h, pixelFormat);
        source.copyPixelsFromBuffer(rawBuffer);

        final AsyncTask<ChannelState, Void, String> task = new AsyncTask<ChannelState, Void, String>() {
            @Override
            protected String doInBackground(ChannelState... params) {
                ChannelState frame = params[0];
                // Scale factors map the source onto the channel size, e.g. a 640x480 frame for a
                // 320x240 channel gives 0.5 on both axes.
                float scaleX = (float) frame.getSize().x / source.getWidth();
                float scaleY = (float) frame.getSize().y / source.getHeight();
                Matrix matrix = new Matrix();
                if (mirrorMode == 1) {
                    // flip image horizontaly
                    matrix.postScale(-1, 1);
                    // Negating x puts the image at -width..0, and translating by the width moves
                    // it back to 0..width before the final scaling.
                    matrix.postTranslate(source.getWidth(), 0);
                } else if (mirrorMode == 2) {
                    // flip image verticaly
                    matrix.postScale(1, -1);
                    matrix.postTranslate(0, source.getHeight());
                }
                // Scaling comes after the flip, so the translation above is measured in source
                // pixels.
                matrix.postScale(scaleX, scaleY);

                Bitmap transformed = source;
                try {
                    transformed = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                } catch (final Exception exception) {
                    // keep the untransformed bitmap
                    transformed = source;
                }

                String mediaPath = "";
                try {
                    final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            context.getResources().getString(R.string.APP_NAME));
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Every character other than letters, digits, dot and dash becomes an
                    // underscore, e.g. "Main Gate/2" gives "Main_Gate_2"; only an empty site name
                    // leaves nothing, so it gets a fixed fallback.
                    String safeSiteName = siteName.replaceAll("[^a-zA-Z0-9.-]", "_");

                    if (safeSiteName.length() == 0) {
                        safeSiteName = "SiteName";
                    }

                    // Names are site, one-based channel number and time key, followed by a
                    // two-digit attempt counter, e.g. index 0 appears as 1.
                    final String prefix = safeSiteName + "_"
                            + (frame.getIndex() + 1) + "_"
                            + TimeConverter.toDateTime(frame.getTimestamp()).toKeyString();
                    final String suffix = "";

                    boolean created = false;
                    File file = null;
                    final int maxRetry = 10;
                    int retry = 0;
                    // createNewFile returns false when the name already exists, so each failed
                    // attempt bumps the counter; names 00 through 10 are tried, eleven in all, and
                    // an IOException also counts as a failed attempt.
                    while (!created) {
                        final String fileName
                                = prefix
                                + String.format("%02d", retry)
                                + suffix + ".jpg";

                        mediaPath = dir.getAbsolutePath() + "/" + fileName;
                        file = new File(dir, fileName);
                        try {
                            created = file.createNewFile();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (!created) {
                                if (retry < maxRetry) {
                                    ++retry;
                                } else {
                                    break;
                                }
                            }
                        }
                    }

                    // retry 10 only
                    if (!created && retry >= maxRetry) {
                        // Returns an empty path, so the listener gets neither a file nor success.
                        captureSucceeded = false;
                        return "";
                    }

                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        // Quality 100 is the highest JPEG setting; the transformed bitmap is
                        // recycled only after it has been written.
                        transformed.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        if (!transformed.isRecycled()) {
                            transformed.recycle();
                        }
                        captureSucceeded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        captureSucceeded = false;
                        // A failed write still returns the path of the created, possibly
                        // incomplete file, with the flag false.
                        return mediaPath;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "captureLastFrame : " + e.toString());
                    captureSucceeded = false;
                    return mediaPath;
                }
                return mediaPath;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                resultListener.onStatus(captureSucceeded, result);
            }
        };
        // The page info becomes params[0], so both the target size and the file name details come
        // from it.
        task.execute(pageInfo);
    }
}
