/*
 * Lays out scrollable text columns side by side and draws a centered selection band over them.
 * Each addColumn call wraps a WheelColumn in a frame with two layers above it, a fade layer and a
 * dark touch-blocking cover. The WheelColumn holds a vertical list of rows with blank spacers
 * above and below. The frame is appended to a centered horizontal container. The band view is
 * added after that container so it draws on top, and its width follows contentWidth, the sum of
 * the column widths. Each column's scroll callback reaches one shared listener tagged with that
 * column's index, and setEnabled shows or hides every cover at once.
 */
package com.zennenor.android.rasmobile.activity.wheel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends FrameLayout {
    /**
     * One listener serves all columns; setting another replaces it.
     */
    private OnPositionChangedListener listener = null;
    /**
     * Columns and overlays are appended together in addColumnWithCount, so both lists share one
     * index per column.
     */
    private List<WheelColumn> columns = new ArrayList<WheelColumn>();
    private List<View> overlays = new ArrayList<View>();
    LinearLayout columnContainer;
    /**
     * The index the next added column will get.
     */
    private int columnCount = 0;
    /**
     * The sum of the added columns' pixel widths, which sets the band's width.
     */
    private int contentWidth = 0;
    Bitmap overlayBitmap = null;
    View overlayView;
    private static final String TAG = "a";
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);

        columnContainer = new LinearLayout(context, attrs);
        columnContainer.setOrientation(LinearLayout.HORIZONTAL);
        columnContainer.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // Added before the overlay view, so the columns draw underneath the band.
        addView(columnContainer, lp);

        addOverlay();
    }

    private void addOverlay() {
        overlayView = new View(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                drawIndicator(this, canvas);
            }
        };

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(overlayView, lp);
    }

    /**
     * Builds the band bitmap on a draw where the view has a size and contentWidth differs from the
     * cached bitmap width. It is contentWidth
     * wide and one sixth of the view height tall, then centered on each draw.
     */
    private void drawIndicator(View parent, Canvas canvas) {
        // The bitmap is cached and rebuilt only when contentWidth changes, so a later height
        // change does not resize the band.
        if ((overlayBitmap == null || overlayBitmap.getWidth() != contentWidth) && contentWidth > 0
                && parent.getWidth() > 0 && parent.getHeight() > 0) {
            // For a 600 px tall view the band is 100 px tall.
            overlayBitmap = Bitmap.createBitmap(contentWidth, parent.getHeight() / 6, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(overlayBitmap);

            Paint p = new Paint();
            p.setColor(Color.GRAY);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(2);

            p.setAlpha(180);
            // Gray edge lines one pixel in from the top and bottom of the band.
            c.drawLine(0, 1, overlayBitmap.getWidth() , 1, p);
            c.drawLine(0, overlayBitmap.getHeight() - 1, overlayBitmap.getWidth() , overlayBitmap.getHeight() - 1, p);

            p.setColor(Color.argb(50, 195, 205, 225));
            p.setStyle(Paint.Style.FILL);
            c.drawRect(0, 1, overlayBitmap.getWidth(), overlayBitmap.getHeight() - 1, p);
            // This second fill repeats over the lower half, so that half gets a stronger tint than
            // the upper half.
            c.drawRect(0, overlayBitmap.getHeight() / 2 + 1, overlayBitmap.getWidth(), overlayBitmap.getHeight() - 1, p);
        }

        if (overlayBitmap != null) {
            // Uses contentWidth rather than the view width so the band lines up with the columns,
            // which columnContainer centers.
            int x = parent.getWidth() / 2 - contentWidth / 2;
            int y = parent.getHeight() / 2 - overlayBitmap.getHeight() / 2;
            canvas.drawBitmap(overlayBitmap, x, y, null);
        }
    }

    private void addItemView(String item, ViewGroup parent, int id, int itemHeight) {

        TextView tv = new TextView(getContext());
        tv = new TextView(getContext());

        Typeface typeface = FontUtil.getTypeface(0);
        tv.setTypeface(typeface);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(30);

        tv.setGravity(Gravity.CENTER);
        tv.setText(item);
        // The id is the row index, which setItemShown and setItemVisibility pass to findViewById;
        // the spacers use -1 and -2.
        tv.setId(id);
        parent.addView(tv, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
    }

    private LinearLayout createGradientLayout() {
        LinearLayout layout = new LinearLayout(getContext()) {
            private Bitmap gradientBitmap;
            private Paint gradientPaint = new Paint();

            @Override
            protected void onDraw(Canvas canvas) {
                if (getWidth() > 0 && getHeight() > 0) {
                    // Built once at the first draw with a size and not rebuilt if the layout is
                    // later resized.
                    if (gradientBitmap == null) {
                        float density = DensityUtil.getScreenDensity(getContext());

                        gradientBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas g = new Canvas(gradientBitmap);
                        // Fades from black at the top to transparent over 90 density-scaled
                        // pixels; rotating the canvas 180 degrees and drawing again gives the same
                        // fade up from the bottom edge.
                        LinearGradient shader = new LinearGradient(0, 0, 0, 90 * density, Color.BLACK, 0, Shader.TileMode.CLAMP);
                        gradientPaint.setShader(shader);
                        g.drawRect(0, 0, gradientBitmap.getWidth(), gradientBitmap.getHeight(), gradientPaint);
                        g.rotate(180, gradientBitmap.getWidth() / 2, gradientBitmap.getHeight() / 2);
                        g.drawRect(0, 0, gradientBitmap.getWidth(), gradientBitmap.getHeight(), gradientPaint);

                        Paint p = new Paint();
                        p.setColor(Color.DKGRAY);
                        p.setStrokeWidth(4);
                        p.setStyle(Paint.Style.STROKE);
                        p.setAlpha(100);
                        // A 4 px dark border inset 2 px so the stroke stays inside the bitmap.
                        g.drawRect(2, 2, gradientBitmap.getWidth() - 2, gradientBitmap.getHeight() - 2, p);
                        g.rotate(180, gradientBitmap.getWidth() / 2, gradientBitmap.getHeight() / 2);
                    }

                    canvas.drawBitmap(gradientBitmap, 0, 0, gradientPaint);
                }
            }
        };

        // Without this the LinearLayout skips onDraw and the fade is never painted.
        layout.setWillNotDraw(false);
        return layout;
    }

    public void setColumnPosition(int index, int position) {
        // An index outside the added columns is ignored; the position goes to WheelColumn without
        // a check here.
        if (index < 0 || columns.size() <= index) {
            return;
        }

        columns.get(index).setPosition(position);
        invalidate();
    }

    public void setItemVisibility(int index, int position, int visibility) {
        // The index must be a valid column index, since List.get throws otherwise; the null checks
        // cover a missing row.
        WheelColumn wheel = columns.get(index);
        if (wheel == null) {
            return;
        }
        View view = wheel.findViewById(position);
        if (view == null) {
            return;
        }

        view.setVisibility(visibility);
    }

    public void setItemShown(int columnIndex, int position, boolean show) {
        WheelColumn column = columns.get(columnIndex);
        View item = column.findViewById(position);
        if (item != null) {
            // GONE drops the row from the layout, so rows after it move up rather than leaving a
            // gap.
            item.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void addColumn(String[] items, int widthDp, int heightDp) {
        addColumnWithCount(items, widthDp, heightDp, items.length);
    }

    /**
     * count must not exceed items.length; only the first count items become rows.
     */
    public void addColumnWithCount(String[] items, int widthDp, int heightDp, int count) {
        // Captured as final so each column's callback reports its own index.
        final int index = columnCount;
        ++columnCount;
        LinearLayout gradientLayout = createGradientLayout();

        int width = ScreenUtils.dpToPixels(widthDp);
        contentWidth += width;
        // Redraws the band so drawIndicator rebuilds its bitmap at the new width.
        overlayView.invalidate();
        int height = ScreenUtils.dpToPixels(heightDp);
        // Rounds an odd height up to even, for example 451 to 452.
        height += (height % 2);
        float density = DensityUtil.getScreenDensity(getContext());
        int itemHeight = (int) (50 * density);

        WheelColumn wheelColumn = new WheelColumn(getContext(), itemHeight);
        columns.add(wheelColumn);
        wheelColumn.setVerticalScrollBarEnabled(false);
        wheelColumn.setFadingEdgeLength(0);
        wheelColumn.setOnPositionChangedListener(new WheelColumn.ColumnListener() {
            @Override
            public void onPositionChanged(int position) {
                if (listener != null) {
                    listener.onPositionChanged(index, position);
                }
            }
        });

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(0xFFFFFFFF);

        // empty leading item so the first entry can be scrolled to the center
        addItemView("", linearLayout, -1, (height - itemHeight) / 2);

        // With height 450 and itemHeight 100, each spacer is 175 px, so the first row spans 175 to
        // 275 and its middle sits at 225, the column's center.
        for (int i = 0; i < count; ++i) {
            addItemView(items[i], linearLayout, i, itemHeight);
        }

        // empty trailing item.
        addItemView("", linearLayout, -2, (height - itemHeight) / 2);

        linearLayout.setId(255255);
        wheelColumn.addView(linearLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // dark overlay that blocks touches while the view is disabled
        View view = new View(getContext());
        view.setBackgroundColor(0xDD000000);
        // Clickable so it takes taps meant for the column while shown; it starts hidden.
        view.setClickable(true);
        view.setVisibility(View.GONE);
        overlays.add(view);

        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setPadding(ScreenUtils.dpToPixels(2.0F), 0, ScreenUtils.dpToPixels(2.0F), 0);
        // Children stack in add order: the column, then the fade layer, then the cover on top.
        frameLayout.addView(wheelColumn, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        frameLayout.addView(gradientLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        frameLayout.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // The 2 dp side padding lies inside this width, so contentWidth includes it.
        columnContainer.addView(frameLayout, width, height);
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Shows each cover when disabled and hides it when enabled.
        int i, m = overlays.size();

        if (enabled) {
            for (i = 0; i < m; ++i) {
                overlays.get(i).setVisibility(View.GONE);
            }
        } else {
            for (i = 0; i < m; ++i) {
                overlays.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnPositionChangedListener {
        /**
         * column is the order in which the column was added, starting at 0.
         */
        void onPositionChanged(int column, int position);
    }

    public void setOnPostionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }
}
