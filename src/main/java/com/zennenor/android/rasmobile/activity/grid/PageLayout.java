/*
 * Holds the sizes one grid page needs in each orientation; callers fill it field by field after
 * create(), and every point starts at 0,0 and every count at 0.
 */
package com.zennenor.android.rasmobile.activity.grid;

import android.graphics.Point;

public class PageLayout {
    public int pageType = 0;
    public int pagesPerRow = 0;
    public final Point gridSize = new Point(0, 0);
    public final Point portraitCellSize = new Point(0, 0);
    public final Point landscapeCellSize = new Point(0, 0);
    public final Point portraitSize = new Point(0, 0);
    public final Point landscapeSize = new Point(0, 0);

    private PageLayout() {
    }

    public static PageLayout create() {
        return new PageLayout();
    }
}
