/*
 * Static helpers that run a 500 ms fade combined with a slide on a view. Neither helper changes
 * the view's visibility, and without fill-after the view returns to its normal look when the
 * animation ends.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class ViewAnimations {

	public static void fadeTranslate(View view, float alpha1, float alpha2, float x1, float x2, float y1, float y2) {
		// Passing false lets each child animation keep its own interpolator.
		AnimationSet animSet = new AnimationSet(false);
		AlphaAnimation alphaAnim = new AlphaAnimation(alpha1, alpha2);
		// Offsets are fractions of the view's own size, so an x2 of 0.5 ends half a view width to
		// the right.
		TranslateAnimation transAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, x1,
				Animation.RELATIVE_TO_SELF, x2,
				Animation.RELATIVE_TO_SELF, y1,
				Animation.RELATIVE_TO_SELF, y2);
		animSet.addAnimation(alphaAnim);
		animSet.addAnimation(transAnim);
		animSet.setDuration(500);

		view.startAnimation(animSet);
	}

	public static void fadeSlideX(View view, boolean invisibleToVisible, int width) {
		// Used as a fraction of the view width, so a width of 1 slides by exactly one view width.
		float step = 1.0f * width;
		float a1, a2, x1, x2, y1, y2;

		if(invisibleToVisible) {
			a1 = 0.0f;
			a2 = 1.0f;
			x1 = step;
			x2 = 0.0f;
			y1 = 0.0f;
			y2 = 0.0f;
		} else {
			a1 = 1.0f;
			a2 = 0.0f;
			x1 = 0.0f;
			x2 = step;
			y1 = 0.0f;
			y2 = 0.0f;
		}
		fadeTranslate(view, a1, a2, x1, x2, y1, y2);
	}

	public static void fadeSlideY(View view, boolean invisibleToVisible, int height) {
		float step = 1.0f * height;
		float alpha = 1.0f;
		float a1, a2, x1, x2, y1, y2;

		// A GONE view gets a target alpha of 0, so it stays transparent throughout.
		if(view.getVisibility() == View.GONE) {
			alpha = 0.0f;
		}

		if(invisibleToVisible) {
			a1 = 0.0f;
			a2 = alpha;
			x1 = 0.0f;
			x2 = 0.0f;
			// Showing slides the view down from one step above into place; hiding reverses the
			// slide.
			y1 = -step;
			y2 = 0.0f;
		} else {
			a1 = alpha;
			a2 = 0.0f;
			x1 = 0.0f;
			x2 = 0.0f;
			y1 = 0.0f;
			y2 = -step;
		}

		fadeTranslate(view, a1, a2, x1, x2, y1, y2);
	}
}
