/*
 * Robolectric test that opens the notice screen directly, after turning the password lock off, and
 * drives its check box and its two buttons. The first button starts an https link in a viewing
 * activity and the second closes the screen.
 */
package com.zennenor.android.rasmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.zennenor.android.rasmobile.Screens;
import com.zennenor.android.rasmobile.activity.NoticeImageActivity;
import com.zennenor.android.rasmobile.activity.widget.CheckBoxButton;
import com.zennenor.android.rasmobile.data.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeImageTest {

	@Test
	public void noticeStartedDirectlyOpensItsLinkAndClosesOnOk() {
		Application app = RuntimeEnvironment.getApplication();
		AppSettings.getInstance().setUsePasswordLock(false);
		NoticeImageActivity notice = Robolectric.buildActivity(NoticeImageActivity.class, new Intent(app, NoticeImageActivity.class)).setup().get();
		assertTrue(Screens.texts(notice).contains(app.getString(com.matrixnetwork.android.matrixvideo.R.string.RS_OK)));

		CheckBoxButton box = TwoFactorTest.find(notice.getWindow().getDecorView(), CheckBoxButton.class);
		box.performClick();
		assertTrue(box.isChecked());
		// The button row is found by its numeric view id. As the clicks below show, child 0 opens
		// the link and child 1 is OK, which finishes the screen.
		ViewGroup buttons = notice.findViewById(15880112);
		buttons.getChildAt(0).performClick();
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https", link.getData().getScheme());

		buttons.getChildAt(1).performClick();
		assertTrue(notice.isFinishing());
	}
}
