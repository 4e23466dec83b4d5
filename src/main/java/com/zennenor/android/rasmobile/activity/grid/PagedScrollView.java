/*
 * Turns a horizontal scroll view into a pager whose pages all share one width. Releasing a touch
 * snaps the scroll to a page boundary with a short timed animation, while scrollToPage and page
 * width changes jump there without animation. Both paths then tell the page listener which page
 * the move started and ended on. onScrollChanged derives currentPage from the scroll position, so
 * it can only be read after a scroll has been applied; that is why notifications are posted to the
 * message queue.
 */
package com.zennenor.android.rasmobile.activity.grid;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.zennenor.android.rasmobile.redx.WatcherManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PagedScrollView extends HorizontalScrollView implements View.OnTouchListener {

    public interface OnPageChangedListener {
        void onPageChanged(int from, int to);
    }

    private static final String TAG = "d";
    private AtomicBoolean scrollLocked = new AtomicBoolean(false);
    private AtomicBoolean skipNotify = new AtomicBoolean(false);
    private CountDownTimer scrollAnimator = null;
    /**
     * Page-aligned x the view is meant to rest at; a release compares the scroll against it to
     * choose the direction of the snap.
     */
    private AtomicInteger targetScrollX = new AtomicInteger(0);
    private AtomicInteger pageWidth = new AtomicInteger(0);
    private AtomicInteger snapshotPage = new AtomicInteger(0);
    private AtomicInteger currentPage = new AtomicInteger(0);

    private OnPageChangedListener pageListener = null;

    public PagedScrollView(Context context) {
        super(context);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setClickable(false);
        setFocusable(false);
        setLongClickable(false);
        setOnTouchListener(this);
    }

    /**
     * Moves linearly from the current x to tx over itv milliseconds, one step every cnt
     * milliseconds; e.g. from 1000 to 2000 over 250 ms, with 125 ms left the scroll is at 1500.
     */
    private void animateScrollTo(final int tx, final int itv, final int cnt) {
        final int sx = getScrollX();
        final int sy = getScrollY();

        // Only one animation runs at a time; cancelling the old timer also means its onFinish, and
        // so its listener call, never happens.
        cancelAnimation();

        WatcherManager.getInstance().resetAll();

        // The starting page is kept so the listener gets both ends of the move.
        snapshotPage.set(currentPage.get());
        final int fromPage = snapshotPage.get();

        scrollAnimator = new CountDownTimer(itv, cnt) {
            @Override
            public void onTick(long millisUntilFinished) {
                int scrollX = (int) ((sx + ((tx - sx) * (itv - millisUntilFinished) / itv)));
                scrollTo(scrollX, sy);
            }

            @Override
            public void onFinish() {
                // The last tick may stop short of tx, so the end position is set exactly here.
                scrollTo(tx, sy);
                // With skipNotify set, animated snaps end silently, while jumps through scrollToX
                // still notify.
                if (skipNotify.get() == false) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            final int toPage = currentPage.get();
                            if (pageListener != null) {
                                pageListener.onPageChanged(fromPage, toPage);
                            }
                        }
                    });
                }
            }
        };
        scrollAnimator.start();
    }

    private void cancelAnimation() {
        if (scrollAnimator == null) {
            return;
        }

        scrollAnimator.cancel();
        scrollAnimator = null;
    }

    /**
     * Jumps without animation, and calls the listener even when skipNotify is set.
     */
    private void scrollToX(final int x) {
        snapshotPage.set(currentPage.get());
        final int fromPage = snapshotPage.get();
        final int y = getScrollY();
        post(new Runnable() {
            @Override
            public void run() {
                // Recording the target lets a later release that did not move the view skip
                // snapping.
                targetScrollX.set(x);
                scrollTo(x, y);
                // let scroll view realize it had been moved
                post(new Runnable() {
                    @Override
                    public void run() {
                        final int toPage = currentPage.get();
                        // Makes the view visible again after a jump started by scrollToPage.
                        setVisibility(VISIBLE);
                        if (pageListener != null) {
                            pageListener.onPageChanged(fromPage, toPage);
                        }
                    }
                });
            }
        });
    }

    private void animateToPage(final int x) {
        animateScrollTo(x, 250, 10);
    }

    public void updatePageWidth(int width) {
        if (pageWidth.get() == width) {
            return;
        }
        pageWidth.set(width);
        // Keeps the same page in view at the new width, e.g. page 2 at width 1080 scrolls to 2160.
        scrollToX(currentPage.get() * width);
    }

    public boolean isScrollLocked() {
        return scrollLocked.get();
    }

    public void scrollToPage(int page) {
        final int x = page * pageWidth.get();
        // hidden until the jump has been applied
        setVisibility(INVISIBLE);
        scrollToX(x);
    }

    public int getCurrentPage() {
        return currentPage.get();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, touches are never taken away from child views.
        if (scrollLocked.get()) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        final int width = pageWidth.get();
        final int halfWidth = (width >> 1);
        // Rounds to the nearest page: with width 1000, x 1499 gives page 1 and x 1500 gives page
        // 2. The page width must be set to a non-zero value before any scroll change, since it
        // divides here.
        currentPage.set((x + halfWidth) / width);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming every event while locked keeps the view from scrolling under a touch.
        if (scrollLocked.get()) {
            return true;
        }
        boolean stop = false;
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Posted so that the snap reads the scroll position after the release has been
            // handled.
            post(new Runnable() {
                @Override
                public void run() {
                    final int tx = targetScrollX.get();
                    if (tx == PagedScrollView.this.getScrollX()) {
                        return;
                    }
                    final int width = pageWidth.get();
                    final int currentScrollX = PagedScrollView.this.getScrollX();
                    // A release left of the target rounds down and anything else rounds up, so the
                    // view moves one page in the drag direction; e.g. width 1000, target 2000: a
                    // release at 1700 snaps to 1000, at 2300 to 3000.
                    final int offsetX = currentScrollX < tx ? 0 : width - 1;
                    final int snap = ((currentScrollX + offsetX) / width) * width;
                    animateToPage(snap);
                    targetScrollX.set(snap);
                }
            });
            // Returning true for the release keeps the scroll view's own touch handling, such as a
            // fling, from acting on it.
            stop = true;
        }
        return stop;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.pageListener = listener;
    }

    /**
     * Unlike updatePageWidth, this does not move the scroll position.
     */
    public void setPageWidth(int width) {
        pageWidth.set(width);
    }

    public void setScrollLock(boolean locked) {
        scrollLocked.set(locked);
    }

    public void setSkipNotifyListener(boolean skipNotify) {
        this.skipNotify.set(skipNotify);
    }
}
