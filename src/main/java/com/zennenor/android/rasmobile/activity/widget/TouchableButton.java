/*
 * A composite button with an image on the left and single-line text to its right. Both children,
 * along with the container, react to a custom touched drawable state. Touch handling works only
 * once a TouchableListener is set: a press sets touched and calls onTouchPressed, and a release or
 * cancel clears it and calls onTouchReleased. setTouched refreshes the drawable state of the
 * container and both children, so state-list drawables can show the pressed look.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class TouchableButton extends RelativeLayout {

	private static final String TAG = "p";

	public interface TouchableListener {
		public void onTouchReleased();
		public void onTouchPressed();
	}
	/**
	 * The extra drawable state that is merged in while touched is true.
	 */
	private static final int[] STATE_TOUCHED = new int[] { R.attr.state_touched };

	private ImageView imageView;
	private TextView textView;
	private TouchableListener touchListener = null;
	/**
	 * Shared by the container and the anonymous child views, whose drawable-state overrides read
	 * it directly.
	 */
	private boolean touched = false;

	public TouchableButton(Context context) {
		super (context);

		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.addRule(ALIGN_LEFT);
		lParams.addRule(CENTER_VERTICAL);

		imageView = new ImageView(context) {

			@Override
			public int[] onCreateDrawableState(int extraSpace) {
				if (touched) {
					// One extra slot is reserved so mergeDrawableStates has room for
					// STATE_TOUCHED.
					final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
					mergeDrawableStates(drawableState, STATE_TOUCHED);
					return drawableState;
				}

				return super.onCreateDrawableState(extraSpace);
			}

		};
		imageView.setId(50); // referenced by the text view's RIGHT_OF rule
		imageView.setLayoutParams(lParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(lParams);
		addView(imageView);

		RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the text to the right of the image; with ALIGN_PARENT_RIGHT, it extends up to the
		// container's right edge.
		tParams.addRule(RIGHT_OF, 50);
		tParams.addRule(ALIGN_PARENT_RIGHT);
		tParams.addRule(CENTER_VERTICAL);

		textView = new TextView(context) {

			@Override
			public int[] onCreateDrawableState(int extraSpace) {
				if (touched) {
					final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
					mergeDrawableStates(drawableState, STATE_TOUCHED);
					return drawableState;
				}
				return super.onCreateDrawableState(extraSpace);
			}

		};
		textView.setTypeface(FontUtil.getTypeface(0));
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine();
		textView.setLayoutParams(tParams);
		// Caps the text at 100 dp wide on one line.
		textView.setMaxWidth(ScreenUtils.dpToPixels(100));

		addView(textView);
	}

	public final ImageView getImageView() {
		return imageView;
	}

	public final TextView getTextView() {
		return textView;
	}

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (touched) {
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_TOUCHED);
            return drawableState;
        }

        return super.onCreateDrawableState(extraSpace);
    }

	@Override
	public boolean onInterceptHoverEvent(MotionEvent event) {
		return super.onInterceptHoverEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener the press is declined, so the rest of the gesture is not delivered
		// here and the touched state never appears.
		if (touchListener==null) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setTouched(true);
				touchListener.onTouchPressed();
				// Returning true on down keeps the following move and up events coming to this
				// view.
				return true;
			// Cancel ends the gesture like a lift, so touched is never left set.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				setTouched(false);
				touchListener.onTouchReleased();
				return true;
			default:
				break;
		}
		return false;
	}

	/**
	 * Left empty, so outside touch listeners are dropped and touches go only through onTouchEvent
	 * and the TouchableListener.
	 */
	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
	}

	public void setOnTouchableButtonListener(TouchableListener listener) {
		this.touchListener = listener;
	}

	public void setTouched(boolean t) {
		// Skips the refresh when the state is unchanged, as with repeated calls passing true.
		if (touched != t) {
			touched = t;
			refreshDrawableState();
			textView.refreshDrawableState();
			imageView.refreshDrawableState();
		}
	}
}
