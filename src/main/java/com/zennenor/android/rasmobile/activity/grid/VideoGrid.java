package com.zennenor.android.rasmobile.activity.grid;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennenor.android.rasmobile.activity.glview.Callbacks;
import com.zennenor.android.rasmobile.data.FrameInfo;
import com.zennenor.android.rasmobile.redx.CameraStatus;
import com.zennenor.android.redx.RVideoDewarpInfo;

/**
 * The cells of one screen's video pages. It owns the CameraPane of every cell through a
 * PaneManager, with cell = page * panes per page + position on the page, the camera registered
 * at each cell and the last frame of each cell, and hands settings and listeners on to the panes.
 * Every page type's last page is filled with empty cells, since a page attaches all its cells.
 */
public class VideoGrid {

    /** Size, camera index and time in milliseconds of the last frame shown in a cell. */
    public static class ChannelState {
        private final Point size = new Point(0, 0);
        private int index = 0;
        private long timestamp = 0;

        public Point getSize() {
            return size;
        }

        public int getIndex() {
            return index;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    /** Result of saving a snapshot: whether it succeeded, and the file's path. */
    public interface StatusListener {
        void onStatus(boolean success, String path);
    }

    private final Context context;
    private PaneManager panes = null;
    private int paneCount = 0;
    private int[] channels = new int[0];
    private ChannelState[] states = new ChannelState[0];
    /** Video keeps its aspect ratio until the first toggle stretches it to the cell. */
    private boolean keepRatio = true;

    private CameraPane.PaneListener paneListener = null;
    private VideoScaleListener scaleListener = null;
    private Callbacks.RegionCallback regionCallback = null;

    VideoGrid(Context context) {
        this.context = context;
    }

    /**
     * Cells per page of that page type, read from the layout's pagesPerRow.
     */
    private static int perPage(int pageType) {
        return PageLayoutHelper.getLayoutFor(pageType).pagesPerRow;
    }

    /**
     * Null before the first registerChannels and for a negative cell.
     */
    private synchronized CameraPane pane(int cell) {
        return (panes != null && cell >= 0) ? panes.getPane(cell) : null;
    }

    /** Registers the camera of each cell and creates the panes when the cell count changes. */
    public synchronized void registerChannels(int[] cameraIds) {
        // Capacity is the camera count rounded up to whole pages, the largest over the four page
        // types; if they held 1, 4, 9 and 16 cells, 10 cameras would give 10, 12, 18 and 16, so
        // 18.
        int capacity = 0;
        for (int type = 0; type < 4; ++type) {
            int perPage = perPage(type);
            capacity = Math.max(capacity, (cameraIds.length + perPage - 1) / perPage * perPage);
        }

        // Panes are rebuilt only when the cell count changes; otherwise they stay and only the
        // cameras are remapped.
        if (panes == null || capacity != paneCount) {
            // Old panes leave their pages first. paneCount is 0 while panes is null, so this loop
            // never reads a missing manager.
            for (int cell = 0; cell < paneCount; ++cell) {
                CameraPane old = panes.getPane(cell);
                if (old.getParent() != null) {
                    ((ViewGroup) old.getParent()).removeView(old);
                }
            }
            panes = PaneManager.create(context, capacity);
            paneCount = capacity;
            // New panes start without listeners, so the stored ones are applied again.
            panes.setPaneListenerAll(paneListener);
            panes.setVideoScaleListenerAll(scaleListener);
            panes.setCameraRectListener(regionCallback);
        }

        // A copy, so later changes to the caller's array do not move cameras.
        channels = cameraIds.clone();
        // Frame states start empty on every registration, even when the panes are kept.
        states = new ChannelState[capacity];
        for (int cell = 0; cell < capacity; ++cell) {
            states[cell] = new ChannelState();
        }
    }

    public synchronized void reset() {
        if (panes != null) {
            panes.resetAll();
        }
        // Keeps the camera mapping; only frame states and panes are reset.
        for (int cell = 0; cell < states.length; ++cell) {
            states[cell] = new ChannelState();
        }
    }

    public synchronized boolean isReady() {
        // False for an empty camera list, even though a pane manager then exists with no cells.
        return panes != null && channels.length > 0;
    }

    public synchronized void setPaneListener(CameraPane.PaneListener listener) {
        paneListener = listener;
        if (panes != null) {
            panes.setPaneListenerAll(listener);
        }
    }

    public synchronized void setChannelCallback(VideoScaleListener listener) {
        scaleListener = listener;
        if (panes != null) {
            panes.setVideoScaleListenerAll(listener);
        }
    }

    public synchronized void setCameraController(Callbacks.RegionCallback listener) {
        regionCallback = listener;
        if (panes != null) {
            panes.setCameraRectListener(listener);
        }
    }

    /** Moves the cell's pane into a page; only the single-camera page passes on zoom gestures. */
    public void attachView(int cell, int pageType, FrameLayout parent, FrameLayout.LayoutParams layoutParams) {
        CameraPane pane = pane(cell);
        if (pane == null) {
            return;
        }
        // A view has only one parent; addView throws if it still has one.
        if (pane.getParent() != null) {
            ((ViewGroup) pane.getParent()).removeView(pane);
        }
        parent.addView(pane, layoutParams);
        pane.setTextSize(PagedLayout.LayoutUtils.getTextSize(pageType));
        pane.setDelegateEnabled(pageType == 0);
        pane.setParentHashCode(parent.hashCode());
    }

    public void setCellLayoutParams(int cell, FrameLayout.LayoutParams layoutParams) {
        CameraPane pane = pane(cell);
        if (pane != null) {
            pane.setLayoutParams(layoutParams);
            pane.onOrientationChanged();
        }
    }

    /** Reports the cell's rectangle again, so the GL view places the camera over it. */
    public void resetView(int cell) {
        CameraPane pane = pane(cell);
        if (pane != null) {
            pane.refresh();
        }
    }

    /** The camera registered at the cell, or -1. */
    public synchronized int getChannel(int cell) {
        return (cell >= 0 && cell < channels.length) ? channels[cell] : -1;
    }

    /** The cameras on a page. */
    public synchronized int[] getChannelsInBlock(int pageType, int page) {
        // The last page may hold fewer cameras and a page past the end none; with 4 per page and
        // 10 cameras, page 2 gives cells 8 and 9.
        int start = getBlockStart(pageType, page);
        int end = Math.min(start + perPage(pageType), channels.length);
        int[] cameras = new int[Math.max(0, end - start)];
        for (int i = 0; i < cameras.length; ++i) {
            cameras[i] = channels[start + i];
        }
        return cameras;
    }

    /** The cells of a whole page, empty ones included. */
    public int[] getChannelIdsInBlock(int pageType, int page) {
        int start = getBlockStart(pageType, page);
        // Always a full page of cell numbers; past the cameras they name the padding cells.
        int[] cells = new int[perPage(pageType)];
        for (int i = 0; i < cells.length; ++i) {
            cells[i] = start + i;
        }
        return cells;
    }

    /** The first camera on a page, or 0. */
    public synchronized int getChannelAt(int pageType, int page) {
        int start = getBlockStart(pageType, page);
        // 0, not -1 as getChannel returns, for a page past the last camera.
        return start < channels.length ? channels[start] : 0;
    }

    public int getBlockStart(int pageType, int page) {
        // No bounds check; page 3 with 4 cells per page starts at cell 12.
        return page * perPage(pageType);
    }

    /** The page that holds the cell. */
    public int getBlockIndex(int pageType, int cell) {
        return PageLayoutHelper.getPageIndex(pageType, cell);
    }

    public void setRegion(int cell, CameraStatus status) {
        CameraPane pane = pane(cell);
        if (pane != null) {
            pane.setCameraState(status);
        }
    }

    public void setRegions(CameraStatus[] statuses) {
        for (int cell = 0; cell < statuses.length; ++cell) {
            setRegion(cell, statuses[cell]);
        }
    }

    public void setTitle(int cell, String name) {
        CameraPane pane = pane(cell);
        if (pane != null) {
            pane.setCameraTitle(name);
        }
    }

    public void setTitles(String[] names) {
        for (int cell = 0; cell < names.length; ++cell) {
            setTitle(cell, names[cell]);
        }
    }

    public void setDewarpInfo(int cell, RVideoDewarpInfo info) {
        CameraPane pane = pane(cell);
        if (pane != null) {
            pane.setDewarpInfo(info);
            // Re-reports the cell's rectangle after the dewarp change.
            pane.refresh();
        }
    }

    /** Render status of the cell's camera; 17 and 18 are the dewarp modes. */
    public void setDisplayMode(int cell, int renderStatus) {
        CameraPane pane = pane(cell);
        if (pane != null) {
            pane.setDisplayMode(renderStatus);
        }
    }

    /** Microphone icon of the cell. */
    public void setOption(int cell, boolean visible) {
        CameraPane pane = pane(cell);
        if (pane != null) {
            pane.setMicIconVisible(visible);
        }
    }

    /** Audio icon of the cell. */
    public void setFlag(int cell, boolean visible) {
        CameraPane pane = pane(cell);
        if (pane != null) {
            pane.setAudioIconVisible(visible);
        }
    }

    public void setAllFlags(boolean visible) {
        // Loops over all cells, padding cells included.
        for (int cell = 0; cell < paneCount; ++cell) {
            setFlag(cell, visible);
        }
    }

    /** PTZ capability bits per cell; a cell with any bit set shows the PTZ label. */
    public void setFlags(int[] flags) {
        for (int cell = 0; cell < flags.length; ++cell) {
            CameraPane pane = pane(cell);
            if (pane != null) {
                pane.setPtzEnabled(flags[cell] != 0);
            }
        }
    }

    /** Shows or hides the status overlay of every cell. */
    public void setAllEnabled(boolean visible) {
        for (int cell = 0; cell < paneCount; ++cell) {
            CameraPane pane = pane(cell);
            if (pane != null) {
                pane.setStatusVisible(visible);
            }
        }
    }

    /** Raises every cell's status text above a toolbar laid over the video, or lowers it again. */
    public void setAllBottomMargins(boolean large) {
        for (int cell = 0; cell < paneCount; ++cell) {
            CameraPane pane = pane(cell);
            if (pane != null) {
                pane.setBottomMargin(large);
            }
        }
    }

    /** Switches every cell between the video's aspect ratio and the cell's. */
    public synchronized void toggleAspectRatio() {
        keepRatio = !keepRatio;
        // paneCount is 0 while panes is null, so getPane is only reached on a built manager.
        for (int cell = 0; cell < paneCount; ++cell) {
            panes.getPane(cell).setAspectRatio(keepRatio);
        }
    }

    /** Called for every frame, on the data thread. */
    public synchronized void applyFrameInfo(FrameInfo frame) {
        CameraPane pane = pane(frame.index);
        if (pane == null) {
            return;
        }
        // states has one entry per pane, so a cell that has a pane has a state.
        ChannelState state = states[frame.index];
        state.size.set(frame.originalSize.getWidth(), frame.originalSize.getHeight());
        state.index = frame.index;
        state.timestamp = frame.timeMillis;
        // Uses the current keepRatio, so frames after a toggle follow the new mode.
        pane.setVideoSize(frame.originalSize.getWidth(), frame.originalSize.getHeight(), keepRatio);
    }

    /** The cell's last frame; an empty state for a cell that does not exist. */
    public synchronized ChannelState getChannelState(int cell) {
        // The returned state is the live one; later frames overwrite it in place.
        return (cell >= 0 && cell < states.length) ? states[cell] : new ChannelState();
    }

    public void clearView(int cell) {
        CameraPane pane = pane(cell);
        if (pane != null) {
            pane.clearStatus();
        }
    }

    public void pauseView(int cell) {
        CameraPane pane = pane(cell);
        if (pane != null) {
            pane.showBlackScreen();
        }
    }

    public void stopView(int cell) {
        CameraPane pane = pane(cell);
        if (pane != null) {
            pane.showActiveStatus();
        }
    }
}
