/*
 * Computes pixel geometry for four square grid page types (1 to 4 cells a side) from the display
 * size, and answers page-count, page-index and pane-size queries from that cached static state.
 * initLayouts must run first: it records the screen sides, the pixels taken by system bars and a
 * layout mode, then fills the layouts array that the other methods read. Mode 1 (large screens)
 * and mode 2 take the reserved pixels off different sides; mode 0, left on older API levels,
 * ignores them.
 */
package com.zennenor.android.rasmobile.activity.grid;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PageLayoutHelper {    
     
     private static final String TAG = "k";
   
     /**
      * Indexed by page type 0 to 3; the slots stay null until initLayouts runs.
      */
     private static PageLayout[] layouts = new PageLayout[4];
     private static int layoutMode = 0;
     /**
      * Display pixels beyond the usable area that DisplayMetrics reports; 0 on older API levels.
      */
     private static int reservedOffset = 0;
     private static int screenLongSide = 0;
     private static int screenShortSide = 0;
     
     /**
      * Rounds up to whole pages. For example, 10 panes in type 1 (4 per page) give 10 % 4 = 2, so
      * 10 / 4 + 1 = 3 pages. Zero panes still give one page.
      */
     public static final int getPageCount(int pageType, int panes) {
          int pageCount = 1;
          PageLayout layout = getLayoutFor(pageType);
          if (panes == 0) return pageCount;
          final int paneCount = (panes % layout.pagesPerRow == 0) ? panes/layout.pagesPerRow : panes/layout.pagesPerRow + 1;
          return paneCount;
     }
     
     private static int getScreenExtent(boolean portrait) {
          int extent;
          switch (layoutMode) {
              case 1: 
                   extent = portrait ? screenShortSide : screenLongSide;
                   break;
              case 2:
                   // Mode 2 takes the system-bar space reservedOffset off the long side in
                   // landscape only.
                   extent = portrait ? screenShortSide : screenLongSide - reservedOffset;
                   break;
              default:
                   extent = portrait ? screenShortSide : screenLongSide;
                   break;
          }
          return extent;
     }
     
     /**
      * Type 2 rounds down to a multiple of 3 so that three columns divide evenly, e.g. 1081 gives
      * 1080.
      */
     public static int getPaneWidth(boolean portrait, int pageType) {
          int extent = getScreenExtent(portrait);
          int width = 0;
          switch (pageType) {
              case 2: 
                   width = extent - extent % 3;
                   break;
              default:
                   width = extent;
                   break;
          }
          return width;
     }
     
     /**
      * Types that the validity check rejects fall back to the 1x1 layout in slot 0.
      */
     public static final PageLayout getLayoutFor(int pageType) {
          if (!PagedLayout.LayoutUtils.isValidLayout(pageType)) {
              pageType = 0;
          }
          return layouts[pageType];
     }
     
     public static void initLayouts(Context context) {
          // Runs once per process; later calls, including after rotation, reuse the first
          // measurements.
          if (screenLongSide != 0 || screenShortSide != 0) return;
          
          final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
          final int screenWidth = metrics.widthPixels;
          final int screenHeight = metrics.heightPixels; 
          final int width = Math.max(screenWidth, screenHeight);
          final int height = Math.min(screenWidth, screenHeight);
          
          if (DeviceUtils.isAtLeastHoneycombMr2()) {
              final Point deviceSize;
              if (DeviceUtils.isAtLeastJellyBeanMr1()) {
                  deviceSize = ScreenUtils.getRealSize();
              } else {
                  deviceSize = ScreenUtils.getRawSize();         
              }
              screenLongSide = Math.max(deviceSize.x, deviceSize.y);
              screenShortSide = Math.min(deviceSize.x, deviceSize.y);
              // For example, a 1920x1080 display with a 1794x1080 usable area gives 1920 - 1794 =
              // 126. With no shortfall on the long side, the short-side difference is used.
              if (screenLongSide - width > 0) {
                  reservedOffset = screenLongSide - width;
              } else {
                  reservedOffset = screenShortSide - height;
              }
              if (DeviceUtils.isLargeScreen()) {
                  layoutMode = 1;
              } else { 
                  layoutMode = 2;
                  
              }
          } else {
              screenLongSide = Math.max(screenWidth, screenHeight);
              screenShortSide = Math.min(screenWidth, screenHeight);
              reservedOffset = 0;
          }
          
          // Type n-1 is an n by n grid holding pagesPerRow = n * n panes: 1, 4, 9 and 16.
          for (int page = 0; page < 4; ++page) {
              PageLayout layout = PageLayout.create();
              // the type of page
              layout.pageType = page;
             
              switch (layout.pageType) {
              // Layout 1:1
              case 0: 
                   layout.pagesPerRow = (layout.gridSize.y = layout.gridSize.x = 1) * 1;
                   break;
              // Layout 2:2
              case 1: 
                   layout.pagesPerRow = (layout.gridSize.y = layout.gridSize.x = 2) * 2;
                   break;
              // Layout 3:3
              case 2: 
                   layout.pagesPerRow = (layout.gridSize.y = layout.gridSize.x = 3) * 3;
                   break;
              // Layout 4:4
              case 3: 
                   layout.pagesPerRow = (layout.gridSize.y = layout.gridSize.x = 4) * 4;
                   break;
              default:
                   break;
              }
              // Cell width in case of portrait. Based on column count.
              layout.portraitCellSize.x = screenShortSide / layout.gridSize.x;
              // Cell height in case of portrait. Based on rows count.
              layout.portraitCellSize.y = screenShortSide / layout.gridSize.y;
              
              // Mode 1 takes the reserved pixels off the landscape height, and mode 2 takes them
              // off the landscape width.
              switch (layoutMode) {
                  case 1:
                       layout.landscapeCellSize.x = screenLongSide / layout.gridSize.x;
                       layout.landscapeCellSize.y = (screenShortSide - reservedOffset) / layout.gridSize.y;
                       break;
                  case 2:
                       layout.landscapeCellSize.x = (screenLongSide - reservedOffset) / layout.gridSize.x;
                       layout.landscapeCellSize.y = screenShortSide / layout.gridSize.y;
                       break;
                  default:
                       layout.landscapeCellSize.x = screenLongSide / layout.gridSize.x;
                       layout.landscapeCellSize.y = screenShortSide / layout.gridSize.y;
                       break;
              }
              
              // Integer-division remainders are dropped, e.g. 1795 / 3 = 598 gives a 1794-pixel
              // page.
              layout.portraitSize.x = layout.portraitCellSize.x * layout.gridSize.x;
              layout.portraitSize.y = layout.portraitCellSize.y * layout.gridSize.y;
              layout.landscapeSize.x = layout.landscapeCellSize.x * layout.gridSize.x;
              layout.landscapeSize.y = layout.landscapeCellSize.y * layout.gridSize.y;
              
              layouts[page] = layout;
          }
     }
     
     /**
      * For example, pane 5 in type 1 (4 per page) is on page 5 / 4 = 1.
      */
     public static final int getPageIndex(int pageType, int pane) {
          return (pane / getLayoutFor(pageType).pagesPerRow);
     }
     
     /**
      * Extent along the page height: the long side in portrait and the short side in landscape.
      * Mode 1 subtracts the reserved pixels in both orientations; mode 2 subtracts them only in
      * portrait.
      */
     private static int getScreenSide(boolean portrait) {
          int side = 0;
          switch (layoutMode) {
              case 1: 
                    side = portrait ? screenLongSide : screenShortSide;
                    side -= reservedOffset;
                    break;
              case 2:
                    if (portrait) {
                        side = screenLongSide - reservedOffset;
                    } else {
                        side = screenShortSide;
                    }
                    break;
              default:
                    side = portrait ? screenLongSide : screenShortSide;
                    break;
          }
          return side;
     }
     
     /**
      * Type 2 gives one row of the 3x3 grid, a third of the side; other types give the whole side.
      */
     public static int getPaneHeight(boolean portrait, int pageType) {
          int side = getScreenSide(portrait);
          int height = 0;
          switch (pageType) {
              case 2: 
                   height = side / 3;
                   break;
              default:
                   height = side;
                   break;
          }
          return height;
     }
     
     /**
      * Keeps a type when the previous, smaller grid holds fewer than panesNum panes. For example,
      * 5 panes keep types 0, 1 and 2 (previous capacities 0, 1 and 4) and drop type 3 (previous
      * capacity 9); 0 panes give an empty list.
      */
     public static final List<Integer> getPaneIdsForPage(final int panesNum) {
        int prevPaneCount = 0;
        final List<Integer> availableLayouts = new ArrayList<Integer>();
        for(PageLayout layout : layouts) {
            if (prevPaneCount < panesNum) {
                availableLayouts.add(layout.pageType);
            }

            prevPaneCount = layout.pagesPerRow;
        }

        return availableLayouts;
    }
}
