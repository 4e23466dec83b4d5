package com.zennenor.android.rasmobile.activity.wheel;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * One scrolling column of a WheelView. Its only child is the item list WheelView builds: a leading
 * spacer, one row of itemHeight per item (view id = item index) and a trailing spacer, so item p
 * sits in the middle of the column at scrollY = p * itemHeight. On release or at the end of a fling
 * the column settles on the nearest item and reports it.
 */
class WheelColumn extends ScrollView {

    interface ColumnListener {
        void onPositionChanged(int position);
    }

    private final int itemHeight;
    private final FlingScroller flingScroller;
    private ColumnListener listener = null;
    private int position = 0;
    private boolean flung = false;

    WheelColumn(Context context, int itemHeight) {
        super(context);
        this.itemHeight = itemHeight;
        flingScroller = new FlingScroller(context);
    }

    void setOnPositionChangedListener(ColumnListener listener) {
        this.listener = listener;
    }

    /**
     * Moves to the item at position, kept within the items that are not GONE, and reports it.
     */
    void setPosition(int position) {
        // Reports even when the position is unchanged, unlike settle.
        this.position = clamp(position);
        scrollTo(0, this.position * itemHeight);
        if (listener != null) {
            listener.onPositionChanged(this.position);
        }
    }

    // index of the last item that is not GONE; -1 when there is none
    private int lastItem() {
        if (getChildCount() == 0) {
            return -1;
        }
        ViewGroup items = (ViewGroup) getChildAt(0);
        int last = -1;
        View item;
        // Stops at the first missing id, so item ids must run 0, 1, 2 without a gap.
        for (int i = 0; (item = items.findViewById(i)) != null; i++) {
            if (item.getVisibility() != GONE) {
                last = i;
            }
        }
        return last;
    }

    private int clamp(int position) {
        // With no items lastItem is -1, and the result is 0.
        return Math.max(0, Math.min(position, lastItem()));
    }

    private void settle(int scrollY) {
        // Rounds to the nearest item; with itemHeight 80, scrollY 130 gives 1.625, item 2,
        // scrolled to 160.
        int target = clamp(Math.round(scrollY / (float) itemHeight));
        smoothScrollTo(0, target * itemHeight);
        if (target != position) {
            position = target;
            if (listener != null) {
                listener.onPositionChanged(position);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Keeps the selection on an item that is still shown, e.g. day 31 after a switch to a
        // shorter month.
        int p = clamp(position);
        if (p != position) {
            setPosition(p);
        } else {
            // Re-applies the selected item's scroll, which layout can change.
            scrollTo(0, position * itemHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Cleared before super, which calls fling on a fast release; a fling has already settled,
        // so the release must not settle again.
        flung = false;
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
            settle(getScrollY());
        }
        return handled;
    }

    @Override
    public void fling(int velocityY) {
        flung = true;
        int range = Math.max(0, getChildAt(0).getHeight() - getHeight());
        // Only the fling's end point is used: the column settles there and the scroller is
        // stopped.
        flingScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, range);
        settle(flingScroller.getFinalY());
        flingScroller.forceFinished(true);
    }
}
