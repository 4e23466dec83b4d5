/*
 * Shows one channel's cameras as horizontally paged grids: a PagedScrollView scrolls a
 * LinearLayout that holds one PagedLayout per page of the current page type, sized from
 * PageLayoutHelper. Most public methods look up the channel's VideoGrid in GridManager on each
 * call and forward to it, doing nothing when it is absent. setCameras registers camera ids and
 * picks a page type; setPage rebuilds the pages, and updatePage hides the container and scrolls
 * after a post. A one-shot global-layout listener attaches cameras and notifies the
 * VideoScreenListener only when pageChanging is false, leaving page switches to the pager's
 * listener, which clears the flag.
 */
package com.zennenor.android.rasmobile.activity.grid;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.glview.CameraController;
import com.zennenor.android.rasmobile.activity.glview.Callbacks.RegionCallback;
import com.zennenor.android.rasmobile.data.FrameInfo;
import com.zennenor.android.rasmobile.redx.CameraStatus;
import com.zennenor.android.rasmobile.redx.RRendererWrapper;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.util.PeerMemory;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoPageView extends FrameLayout {
    private static final String TAG = "j";

    public static class PageViewStub extends PagedLayout.LayoutUtils {
    }

    /**
     * Receives page changes and pane clicks; it is set by setOnVideoScreenChangedListener, which
     * also installs the pager listener.
     */
    private VideoScreenListener screenListener = null;
    /**
     * Built in the constructor and handed to the grid in setCameras.
     */
    private CameraPane.PaneListener playerCallback = null;
    /**
     * The pending one-shot listener from addLayoutListener, kept so it can be removed later.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    private VideoScaleListener scaleDelegate = null;
    private CameraController paneController = null;

    private boolean muted = true;
    private final int channelId;
    /**
     * Number of camera ids from the last setCameras call; it drives the page count and the click
     * filter.
     */
    private int paneCount = 0;

    private PagedScrollView pager = null;
    private LinearLayout pageContainer = null;
    private List<Integer> availablePageTypes = new ArrayList<>();
    /**
     * Page views keyed by their page index in the pager; setPage rebuilds them.
     */
    private SparseArray<PagedLayout> paneViews = new SparseArray<PagedLayout>();
    /**
     * Stays -1 until the first setPage; previousPageType holds the type before the last change.
     */
    private int pageType = -1;
    private int previousPageType = -1;
    /**
     * True while a requested page switch is pending; the layout listener reads it and the pager
     * listener clears it.
     */
    private AtomicBoolean pageChanging = new AtomicBoolean(false);

    public VideoPageView(int channelId, Context context) {
        super(context);
        setKeepScreenOn(true);
        this.channelId = channelId;
        initPageCallback();
        setId(hashCode());
        setBackgroundColor(Color.TRANSPARENT);
        pageContainer = new LinearLayout(context);
        pageContainer.setGravity(Gravity.CENTER_VERTICAL);
        pageContainer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        pageContainer.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams fillWrap = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        fillWrap.gravity = Gravity.CENTER;
        pager = new PagedScrollView(context);
        pager.addView(pageContainer);
        pager.setLayoutParams(fillWrap);
        pager.setBackgroundColor(Color.TRANSPARENT);

        paneController = new CameraController();
        paneController.init(context, channelId, 0);
        addView(pager);
    }

    /**
     * Runs the scroll later on the view's message queue rather than inside updatePage, then shows
     * the container that updatePage hid.
     */
    private void isValidLayout(final int page) {
        post(new Runnable() {
            @Override
            public void run() {
                pager.scrollToPage(page);
                pageContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Attaches the cameras of the pager's current page, not of paneIndex, to the view at
     * paneIndex, so callers pass the current page. Returns false when no page view has that index;
     * cameras is null when the grid is absent.
     */
    private boolean updatePane(int paneIndex) {
        int[] cameras = getCameraListInCurrentPage();
        PagedLayout view = paneViews.get(paneIndex);
        if (view == null) return false;
        paneController.attachCameras(view, cameras);
        view.removeCells();
        return true;
    }

    private void initPageCallback() {
        playerCallback = new CameraPane.PaneListener() {
            @Override
            public void onPaneClick(int paneIndex) {
                // Drops clicks on cells past the last camera, e.g. indexes 5 and above when there
                // are 5 cameras.
                if (paneIndex >= paneCount) return;

                if (screenListener != null) {
                    screenListener.onPaneClick(paneIndex);
                }
            }

            @Override
            public void onPaneDoubleClick(int paneIndex) {
                if (screenListener != null) {
                    // Double and long clicks report this view's id, which the constructor set from
                    // hashCode.
                    screenListener.onPaneDoubleClick(VideoPageView.this.getId(), paneIndex);
                }
            }

            @Override
            public void onPaneLongClick(int paneIndex) {
                if (screenListener != null) {
                    screenListener.onPaneLongClick(VideoPageView.this.getId());
                }
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void removeLayoutListener() {
        // The removal method was renamed in Jelly Bean; older levels have only the deprecated
        // name.
        if (DeviceUtils.isAtLeastJellyBean()) {
            pageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            //noinspection deprecation
            pageContainer.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }


    private void addLayoutListener() {
        // Sets the pager's skip flag until the next global layout, when the listener below clears
        // it.
        pager.setSkipNotifyListener(true);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first callback, so it runs once per setPage.
                removeLayoutListener();
                pager.setSkipNotifyListener(false);
                // When no switch is pending, reports the current page with pageSizeChanged true
                // and attaches its cameras; otherwise the work is left to the pager listener.
                if (!pageChanging.get()) {
                    if (screenListener != null) {
                        screenListener.onPageChanged(pageType, pager.getCurrentPage(), true);
                    }
                    if (!updatePane(pager.getCurrentPage())) {
                        Log.w(TAG, "onVideoPageChanged failed");
                    }
                }
            }
        };
        pageContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * For example, the same type and page 2 while on page 0 means no rebuild: the container is
     * hidden and the pager scrolls to page 2. The same type and the same page means nothing
     * happens.
     */
    public void updatePage(int pageType, int page) {
        // if page or pageType has changed, page changing is in progress
        this.pageChanging.set((page != pager.getCurrentPage()) || (this.pageType != pageType));
        // The flag is set first so that the listener installed by setPage sees the pending switch.
        if (this.pageType != pageType) {
            this.setPage(pageType);
        }
        if (pageChanging.get()) {
            pageContainer.setVisibility(View.INVISIBLE);
            this.isValidLayout(page);
        }
    }

    /**
     * Set by captureSnapshot and consumed by the next onSnapshotReady.
     */
    FrameCapturer pendingCapture = null;

    public void onSnapshotReady(int textureHandle, long bytePtr, int byteSize, RSize size) {
        // Taken and cleared first, so one snapshot serves one request and snapshots with no
        // request are dropped.
        FrameCapturer capturer = pendingCapture;
        pendingCapture = null;
        if (capturer != null) {
            // Copies byteSize bytes at the native address into a Java array and reads them as an
            // ARGB_8888 frame of the given size. position is called through Buffer because newer
            // JDKs give ByteBuffer.position a ByteBuffer return type that older Android runtimes
            // lack.
            ByteBuffer buffer = ByteBuffer.wrap(PeerMemory.allocateByteArray(bytePtr, byteSize));
            ((Buffer) buffer).position(0);
            capturer.captureFrame(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888, buffer);
        }
    }

    public void sendEvent(int paneIndex, CameraStatus status) {
        // Like most setters here, looks the grid up on each call and does nothing without one.
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.setRegion(paneIndex, status);
        }
    }

    public void setDewarpInfo(int paneIndex, RVideoDewarpInfo dewarpInfo) {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.setDewarpInfo(paneIndex, dewarpInfo);
        }
    }

    public void setDisplayName(int paneIndex, String name) {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.setTitle(paneIndex, name);
        }
    }

    public void setPaneFlag(int paneIndex, boolean flag) {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.setOption(paneIndex, flag);
        }
    }

    public void captureSnapshot(Context context, String cameraName, VideoGrid.StatusListener callback) {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            // Targets the grid state of the first pane on the current page; the frame arrives
            // later in onSnapshotReady.
            FrameCapturer capturer = new FrameCapturer(context, cameraName, paneController, grid.getChannelState(getFirstPaneInCurrentPage()), callback);
            capturer.resetPage();

            // Replaces any earlier pending request.
            pendingCapture = capturer;
        }
    }

    public void setData(FrameInfo data) {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.applyFrameInfo(data);
        }
    }

    public void setAudioEnabled(boolean enabled) {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.setAllFlags(enabled);
        }
    }

    public void setCameraIds(int[] cameraIds) {
        // Passing -1 asks setCameras to choose its default page type.
        this.setCameras(cameraIds, -1, 0);
    }

    public void setCameras(int[] cameraIds, int pageType, int cameraIndex) {
        // A null array changes nothing. An empty one resets the grid and sets paneCount to 0 but
        // leaves the pages as they are, since no page type is then available.
        if (cameraIds == null) return;

        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            // The grid is reset and re-registered, and the callbacks are attached again, on every
            // call.
            grid.reset();
            grid.registerChannels(cameraIds);

            grid.setPaneListener(playerCallback);
            grid.setChannelCallback(scaleDelegate);
            grid.setCameraController(paneController);
        }

        this.paneCount = cameraIds.length;
        this.availablePageTypes = PageLayoutHelper.getPaneIdsForPage(paneCount);
        if (!this.availablePageTypes.isEmpty()) {
            // An allowed requested type keeps the page that holds cameraIndex, e.g. type 1 with
            // cameraIndex 5 goes to page 5 / 4 = 1. If that type equals the current one, the pages
            // are not rebuilt for the new count.
            if (pageType != -1 && availablePageTypes.contains(pageType)) {
                updatePage(pageType, PageLayoutHelper.getPageIndex(pageType, cameraIndex));
            } else {
                // Otherwise the last, largest-grid type is used, e.g. 5 cameras give types 0, 1
                // and 2 and select the 3x3 grid.
                this.setPage(availablePageTypes.get(availablePageTypes.size() - 1));
            }
        }
    }

    public void setEvents(CameraStatus[] statuses) {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.setRegions(statuses);
        }
    }

    public void setDisplayNames(String[] names) {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.setTitles(names);
        }
    }

    public final int getPaneIndex(int pageType, int pageIndex) {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        // Returns 0 when there is no grid.
        return grid != null ? grid.getBlockIndex(pageType, pageIndex) : 0;
    }

    public void release() {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            // Callbacks are detached before the grid is destroyed; the casts select the overloads
            // that take those types.
            grid.reset();
            grid.setPaneListener((CameraPane.PaneListener) null);
            grid.setChannelCallback((VideoScaleListener) null);
            grid.setCameraController((RegionCallback) null);

            GridManager.getInstance().destroyGrid(channelId);
        }

        // Runs even when no grid exists.
        paneController.onReady();
    }

    public void clearPaneStatus(int paneIndex) {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.clearView(paneIndex);
        }
    }

    public void setPaneVisible(int paneIndex, boolean checked) {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.setFlag(paneIndex, checked);
        }
    }

    public void setPaneIds(int[] paneIds) {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.setFlags(paneIds);
        }
    }

    public void resetPane(int paneIndex) {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.pauseView(paneIndex);
        }
    }

    public void onPaneStateChanged(int paneIndex, int state) {
        // State 2 locks scrolling; in this class only setScrollLock can unlock it.
        if (state == 2 && !pager.isScrollLocked()) {
            pager.setScrollLock(true);
        }
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.setDisplayMode(paneIndex, state);
        }
        // The controller hides that pane's camera whatever the state.
        paneController.hideCamera(paneIndex);
    }

    public boolean isReady() {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        return (grid != null) ? grid.isReady() : false;
    }

    public void toggleMute() {
        boolean checked = !muted;

        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.setAllEnabled(checked);
        }
        muted = checked;

        // Page type 0 is the single-pane layout.
        int paneIndex = (pageType == 0) ? getFirstCameraInCurrentPage() : -1;
        // In layouts other than single-pane, -1 is passed in place of a camera index; muted now
        // holds the flipped value sent to the grid above.
        paneController.setCameraEnabled(muted, paneIndex);
    }

    public void setZoom(int paneIndex) {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.stopView(paneIndex);
        }
    }

    public void stop() {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.toggleAspectRatio();
        }
    }

    /**
     * Full screen lays the controls over the video, so the panes' status text moves above them.
     */
    public void setFullScreenMode(boolean fullScreen) {
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        if (grid != null) {
            grid.setAllBottomMargins(fullScreen);
        }
    }

    public void setPaneFocus(int paneIndex) {
        paneController.showCamera(paneIndex);
    }

    public boolean isFisheyeFirstCamera() {
        // Only the single-pane layout can return true, and then only when the first camera on the
        // page has render status 2.
        if (this.pageType != 0) return false;

        int bindId = getFirstCameraInCurrentPage();

        if (RRendererWrapper.getInstance().getCache(channelId).getRenderStatus(bindId) == 2) {
            return true;
        }

        return false;
    }

    public final List<Integer> getAvailablePageTypes() {
        // Returns the field itself, not a copy; setCameras replaces it with a new list.
        return availablePageTypes;
    }

    public final int[] getCameraListInCurrentPage() {
        int pageIndex = this.pager.getCurrentPage();
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        // Returns null when there is no grid, whereas getFirstCameraInCurrentPage and
        // getFirstPaneInCurrentPage return 0.
        return (grid != null) ? grid.getChannelsInBlock(pageType, pageIndex) : null;
    }

    public int getCurrentPage() {
        return this.pager.getCurrentPage();
    }

    public final int getFirstCameraInCurrentPage() {
        final int pageIndex = pager.getCurrentPage();
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        return grid != null ? grid.getChannelAt(pageType, pageIndex) : 0;
    }

    public final int getFirstPaneInCurrentPage() {
        int pageIndex = this.pager.getCurrentPage();
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        return (grid != null) ? grid.getBlockStart(pageType, pageIndex) : 0;
    }

    public int getPageType() {
        return pageType;
    }

    public final int getPaneCapacityInCurrentPage() {
        // Number of cells on one page, e.g. 9 for type 2.
        return PageLayoutHelper.getLayoutFor(pageType).pagesPerRow;
    }

    public final int[] getPaneListInCurrentPage() {
        int pageIndex = this.pager.getCurrentPage();
        VideoGrid grid = GridManager.getInstance().getGrid(channelId);
        return (grid != null) ? grid.getChannelIdsInBlock(pageType, pageIndex) : null;
    }

    public final int getScreenHeight() {
        // Follows the current orientation and page type, with PageLayoutHelper's rules for type 2.
        boolean isPortrait = ScreenUtils.isPortrait();
        return PageLayoutHelper.getPaneHeight(isPortrait, pageType);
    }

    public final int getScreenWidth() {
        boolean isPortrait = ScreenUtils.isPortrait();
        return PageLayoutHelper.getPaneWidth(isPortrait, pageType);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than portrait and landscape are ignored.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE && newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        boolean isPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

        PageLayout layout = PageLayoutHelper.getLayoutFor(pageType);

        final int pageWidth = isPortrait ? layout.portraitSize.x : layout.landscapeSize.x;
        // Portrait reuses the width as the height; portrait pages are square, so the two match.
        final int pageHeight = isPortrait ? layout.portraitSize.x : layout.landscapeSize.y;

        // Save the current page type.
        previousPageType = pageType;

        // With previousPageType now equal to pageType, the next page change reports a size change
        // only if the page moves. Pages are not rebuilt here; only the pager is resized and given
        // the new page width.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pageWidth, pageHeight);
        params.gravity = Gravity.CENTER;
        pager.setLayoutParams(params);
        pager.updatePageWidth(pageWidth);
    }

    public void setOnVideoScreenChangedListener(VideoScreenListener listener) {
        screenListener = listener;

        // Replaces any earlier pager listener each time a screen listener is set.
        pager.setOnPageChangedListener(new PagedScrollView.OnPageChangedListener() {
            @Override
            public void onPageChanged(int from, int to) {
                // A missing page view clears the pending switch without notifying anyone.
                if (!updatePane(to)) {
                    pageChanging.set(false);
                    return;
                }
                if (screenListener != null) {
                    // True after a type change or when the page moved.
                    boolean pageSizeChanged = (previousPageType != -1 && previousPageType != pageType) || from != to;
                    screenListener.onPageChanged(pageType, to, pageSizeChanged);
                    // With no screen listener, pageChanging stays set.
                    pageChanging.set(false);
                }
            }
        });
    }

    public static interface VideoScreenListener {
        void onPageChanged(int pageType, int page, boolean pageSizeChanged);

        void onPaneClick(int paneIndex);

        void onPaneLongClick(int viewId);

        void onPaneDoubleClick(int viewId, int paneIndex);
    }

    public void setPage(int pageType) {
        // Drops the previous one-shot listener before adding a new one, so only one is registered
        // at a time.
        removeLayoutListener();
        addLayoutListener();

        previousPageType = this.pageType;

        this.pageType = pageType;

        boolean isPortrait = ScreenUtils.isPortrait();

        pageContainer.removeAllViews();
        paneViews.clear();

        PageLayout layout = PageLayoutHelper.getLayoutFor(this.pageType);

        // Recalculate the page count of pager.
        int pageCount = PageLayoutHelper.getPageCount(this.pageType, paneCount);

        // For example, 10 cameras in type 1 build pages 0 to 2, added in order so that each page's
        // position in the container matches its paneViews key.
        for (int page = 0; page < pageCount; page++) {
            PagedLayout view = new PagedLayout(getContext(), channelId, page, layout, isPortrait);
            view.setBackgroundColor(Color.TRANSPARENT);

            pageContainer.addView(view);

            paneViews.append(page, view);
        }

        final int pageWidth = isPortrait ? layout.portraitSize.x : layout.landscapeSize.x;
        final int pageHeight = isPortrait ? layout.portraitSize.x : layout.landscapeSize.y;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pageWidth, pageHeight);
        params.gravity = Gravity.CENTER;
        pager.setLayoutParams(params);
        pager.setPageWidth(pageWidth);

        // The resulting layout pass runs the listener added above.
        this.pager.requestLayout();
    }

    public void setScrollLock(boolean locked) {
        pager.setScrollLock(locked);
    }


    /**
     * Reaches the grid only at the next setCameras call, so set it before that call.
     */
    public void setVideoScaleDelegate(VideoScaleListener scaleDelegate) {
        this.scaleDelegate = scaleDelegate;
    }
}
