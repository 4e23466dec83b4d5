/*
 * Builds one page of video cells. The constructor asks the VideoGrid registered under layoutId to
 * attach each cell of the page at a pixel offset and sizes the page for the current orientation;
 * when the orientation flips, those offsets are recomputed. Each cell is addressed by a shared
 * index: the page index times pagesPerRow, plus the cell's row-major position within the page.
 * LayoutUtils maps layout indexes 0 to 3 to display names and text sizes.
 */
package com.zennenor.android.rasmobile.activity.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.matrixnetwork.android.matrixvideo.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class PagedLayout extends FrameLayout {

    private static final String TAG = "b";

    public static class LayoutUtils {
        /**
         * Indexes 0 to 3 name the 1x1 to 4x4 layouts from string resources; any other value gives
         * a fixed fallback text.
         */
        public static String getLayoutName(final Context context, final int index) {

            int resId;
            switch (index) {
                case 0:
                    resId = R.string.RS_LAYOUT_1X1;
                    break;
                case 1:
                    resId = R.string.RS_LAYOUT_2X2;
                    break;
                case 2:
                    resId = R.string.RS_LAYOUT_3X3;
                    break;
                case 3:
                    resId = R.string.RS_LAYOUT_4X4;
                    break;
                default:
                    return "Undefined";
            }
            return context.getString(resId);
        }

        public static boolean isValidLayout(int layoutIndex) {
            return (layoutIndex >= 0 && layoutIndex < 4);
        }

        /**
         * Larger grids get smaller text: 18, 16 and 14 for indexes 0 to 2, and 12 for anything
         * else, including 3.
         */
        public static float getTextSize(int layoutIndex) {
            switch (layoutIndex) {
                case 0:
                    return 18f;
                case 1:
                    return 16f;
                case 2:
                    return 14f;
            }
            return 12f;
        }
    }

    private int layoutId;
    /**
     * Last known orientation; onConfigurationChanged compares against it to decide whether the
     * cells need new positions.
     */
    private AtomicBoolean portrait = new AtomicBoolean();
    private int pageIndex = 0;
    private PageLayout layout = null;

    public PagedLayout(Context context, final int layoutId, final int pageIndex, PageLayout layout, boolean portrait) {
        super(context);
        this.layoutId = layoutId;
        this.pageIndex = pageIndex;
        this.layout = layout;
        // The portrait field is set only after the cells are attached, so addCells takes the
        // orientation as an argument instead.
        addCells(pageIndex, layout, portrait);
        this.portrait.set(portrait);
    }

    public void removeCells() {
        // Resets each cell of this page in the grid, and does nothing if no grid is registered for
        // layoutId.
        final VideoGrid videoGrid = GridManager.getInstance().getGrid(layoutId);
        if (videoGrid == null) {
            return;
        }

        final PageLayout layout = this.layout;
        for (int y = 0, index = 0; y < layout.gridSize.y; ++y) {
            for (int x = 0; x < layout.gridSize.x; ++x, ++index) {
                // Example: with pagesPerRow 4 and a 2x2 grid, page 1 resets cells 4 to 7.
                videoGrid.resetView(pageIndex * layout.pagesPerRow + index);
            }
        }
    }

    /**
     * Recomputes positions for cells that are already attached, replacing their layout params
     * rather than attaching them again.
     */
    public void relayout(boolean portrait) {
        final VideoGrid videoGrid = GridManager.getInstance().getGrid(layoutId);
        if (videoGrid == null) {
            return;
        }

        final PageLayout layout = this.layout;
        final int cellWidth = (portrait ? layout.portraitCellSize : layout.landscapeCellSize).x;
        final int cellHeight = (portrait ? layout.portraitCellSize : layout.landscapeCellSize).y;
        for (int y = 0, index = 0; y < layout.gridSize.y; ++y) {
            for (int x = 0; x < layout.gridSize.x; ++x, ++index) {
                FrameLayout.LayoutParams cellLayoutParams = new FrameLayout.LayoutParams(cellWidth, cellHeight);
                // Each cell sits at its column and row times the cell size, e.g. a 300x200 cell at
                // x 1, y 1 gets margins of 300 and 200.
                final int offsetX = x * cellWidth;
                final int offsetY = y * cellHeight;
                cellLayoutParams.setMargins(offsetX, offsetY, 0, 0);
                videoGrid.setCellLayoutParams(pageIndex * layout.pagesPerRow + index, cellLayoutParams);
            }
        }

        final int pageWidth = (portrait ? layout.portraitSize : layout.landscapeSize).x;
        final int pageHeight = (portrait ? layout.portraitSize : layout.landscapeSize).y;

        setLayoutParams(new LinearLayout.LayoutParams(pageWidth, pageHeight));
        requestLayout();
    }

    public void addCells(final int pageIndex, final PageLayout layout, boolean portrait) {
        final VideoGrid videoGrid = GridManager.getInstance().getGrid(layoutId);
        if (videoGrid == null) {
            return;
        }

        final int cellWidth = (portrait ? layout.portraitCellSize : layout.landscapeCellSize).x;
        final int cellHeight = (portrait ? layout.portraitCellSize : layout.landscapeCellSize).y;
        for (int y = 0, index = 0; y < layout.gridSize.y; ++y) {
            for (int x = 0; x < layout.gridSize.x; ++x, ++index) {
                FrameLayout.LayoutParams cellLayoutParams = new FrameLayout.LayoutParams(cellWidth, cellHeight);
                final int offsetX = x * cellWidth;
                final int offsetY = y * cellHeight;
                cellLayoutParams.setMargins(offsetX, offsetY, 0, 0);
                // Top-left gravity makes the margins act as offsets from the page's top-left
                // corner.
                cellLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                videoGrid.attachView(layout.pagesPerRow * pageIndex + index, layout.pageType, this, cellLayoutParams);
            }
        }

        final int pageWidth = (portrait ? layout.portraitSize : layout.landscapeSize).x;
        final int pageHeight = (portrait ? layout.portraitSize : layout.landscapeSize).y;

        // The page is sized from the orientation's page size in the layout, not from the sum of
        // its cells.
        setLayoutParams(new LinearLayout.LayoutParams(pageWidth, pageHeight));
    }

    public int getVideoPageType() {
        return layout.pageType;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean oldPortrait = this.portrait.get();
        // Any orientation other than portrait, including undefined, counts as landscape here.
        boolean portrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        this.portrait.set(portrait);

        // Only a real flip triggers a relayout; other configuration changes leave the cells where
        // they are.
        if (oldPortrait != portrait) {
            relayout(portrait);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

}
