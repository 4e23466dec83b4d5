/*
 * A clickable horizontal row that shows one REvent: the event name on the left, and on the right a
 * column with a date-and-time line above a single-line description cut off with an ellipsis. bind
 * fills the three texts and records the list position and camera number, which callers read back
 * through getIndex and getCamera. The colours are resolved once per class, and the pressed look
 * uses the RGB inverse of each, which a touch listener swaps in and out.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.EventDescriptions;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.rasmobile.util.TimeFormatter;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.util.TimeConverter;

import java.util.Date;

public class EventItemView extends LinearLayout
{
    /**
     * Resolved once when the class is initialized; instances never read the colours again.
     */
    private static final int backgroundColor = ColorResolver.getColor(11214200);

    private static final int primaryTextColor = ColorResolver.getColor(11214211);
    private static final int secondaryTextColor = ColorResolver.getColor(11214212);
    private static final int tertiaryTextColor = ColorResolver.getColor(11214213);

    /**
     * The pressed colours are the invertColor counterparts of the normal ones.
     */
    private static final int pressedBackgroundColor = invertColor(backgroundColor);
    private static final int pressedPrimaryTextColor = invertColor(primaryTextColor);
    private static final int pressedSecondaryTextColor = invertColor(secondaryTextColor);
    private static final int pressedTertiaryTextColor = invertColor(tertiaryTextColor);

    /**
     * Both values stay 0 until bind sets them.
     */
    private int index = 0;
    private int cameraId = 0;

    private TextView timeView = null;
    private TextView dateView = null;
    private TextView detailView = null;

    public EventItemView(Context context)
    {
        super(context);

        // time view
        timeView = new TextView(context, null, android.R.attr.textAppearanceLarge);
        timeView.setId(11214211);
        timeView.setTypeface(FontUtil.getTypeface(0));
        timeView.setTextColor(primaryTextColor);
        timeView.setPadding(0, 0, 0, 0);
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        p.setMargins(ScreenUtils.dpToPixels(18), 0, 0, 0);
        // Weight 1 here and on the column splits the row's width between the two.
        p.weight = 1;
        timeView.setGravity(Gravity.CENTER_VERTICAL);
        timeView.setLayoutParams(p);
        addView(timeView);

        p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        p.setMargins(0, 0, 0, 0);
        p.weight = 1;

        // date and detail column
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);

        // date view
        dateView = new TextView(context, null, android.R.attr.textAppearanceSmall);
        dateView.setId(11214212);
        dateView.setTypeface(FontUtil.getTypeface(0));
        dateView.setTextColor(secondaryTextColor);
        dateView.setPadding(0, 0, 0, 0);
        LayoutParams lpr = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpr.setMargins(0, 0, 0, 0);
        dateView.setLayoutParams(lpr);
        column.addView(dateView);

        // detail view
        detailView = new TextView(context, null, android.R.attr.textAppearanceSmall);
        detailView.setId(11214213);
        detailView.setTypeface(FontUtil.getTypeface(0));
        detailView.setTextColor(tertiaryTextColor);
        // One line with an ending ellipsis keeps long descriptions from making the row taller.
        detailView.setSingleLine();
        detailView.setEllipsize(TextUtils.TruncateAt.END);
        detailView.setPadding(0, 0, 0, 0);
        lpr = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpr.setMargins(0, 0, 0, 0);
        detailView.setLayoutParams(lpr);
        column.addView(detailView);

        p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        p.setMargins(ScreenUtils.dpToPixels(18), 0, 0, 0);
        p.weight = 1;
        column.setLayoutParams(p);
        addView(column);

        // set the properties of this layout
        setClickable(true);
        // Only DOWN, UP and CANCEL change colours; other events, such as moves, leave the current
        // colours in place. Returning false every time lets the view's own touch handling run, so
        // clicks still fire.
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int color;
                if (MotionEvent.ACTION_DOWN == event.getAction())
                {
                    timeView.setTextColor(pressedPrimaryTextColor);
                    dateView.setTextColor(pressedSecondaryTextColor);
                    detailView.setTextColor(pressedTertiaryTextColor);
                    color = pressedBackgroundColor;
                }
                else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction())
                {
                    timeView.setTextColor(primaryTextColor);
                    dateView.setTextColor(secondaryTextColor);
                    detailView.setTextColor(tertiaryTextColor);
                    color = backgroundColor;
                }
                else
                {
                    return false;
                }

                v.setBackgroundColor(color);
                return false;
            }
        });

        setBackgroundColor(backgroundColor);
    }

    /**
     * Keeps the alpha byte and subtracts the RGB part from white. Example: 0xFF202020 becomes
     * 0xFF000000 | (0xFFFFFF - 0x202020) = 0xFFDFDFDF.
     */
    public static int invertColor(int color)
    {
        int alpha = color & 0xFF000000;
        int rgb = 0x00FFFFFF - (color & 0x00FFFFFF);
        return alpha | rgb;
    }

    /**
     * Must be called before getIndex or getCamera return anything other than 0. The event name
     * comes from the type alone, and the detail from the type plus the label.
     */
    public void bind(REvent event, int position)
    {
        index = position;
        cameraId = event.getCamera();

        String eventName = EventDescriptions.getEventName(event.getType());
        timeView.setText(eventName);

        Date dateTime = TimeConverter.toJavaDateTime(event.getDateTime());
        // The date uses the context's locale date format and the time uses TimeFormatter on the
        // millisecond value; the two are joined with two spaces.
        final String date = DateFormat.getDateFormat(getContext()).format(dateTime);
        final String time = TimeFormatter.getInstance().formatTime(event.getDateTime().getTime());
        dateView.setText(date + "  " + time);

        String eventDescription = EventDescriptions.getEventName(event.getType(), event.getLabel());
        detailView.setText(eventDescription);
    }

    public int getCamera()
    {
        return cameraId;
    }

    public int getIndex()
    {
        return index;
    }
}
