/*
 * A settings screen for the password lock with a turn-on/turn-off item, a change item shown only
 * while the lock is on, and a warning text. If the lock is on when the screen opens, it first
 * starts the unlock screen and finishes unless that screen returns 5. Turning the lock off happens
 * here directly. Turning it on or changing it starts PasswordLockResetActivity with LOCK_MODE 0 or
 * 1, and a result of 5 saves the settings that screen updated and relabels the items.
 */
package com.zennenor.android.rasmobile.activity.password;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.activity.BaseActivity;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.activity.widget.TitleLabelLayout;
import com.zennenor.android.rasmobile.activity.listitem.TextItem;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class PasswordLockSettingsActivity extends BaseActivity implements View.OnClickListener {

	private TextItem  toggleButton = null;                                 // on/off button
	private TextItem  changeButton = null;                                 // change button

	/**
	 * A static flag shared by every instance. It is set when a reset screen is launched and
	 * cleared when its result arrives, when the lock is turned off directly, or when this activity
	 * is destroyed.
	 */
	private static class BusyGuard{
		private static Boolean busy = false;

		public static boolean isBusy(){
			return busy;
		}
		public static synchronized void markBusy(){
			synchronized(busy){
				busy = true;
			}
		}

		public static synchronized void markIdle(){
			synchronized(busy){
				busy = false;
			}
		}
	}

	private View createSeparator() {
		final View seprator = new View(this);
		// Standard OEM builds use a 2-pixel drawable divider; all others use a 1-pixel grey line.
		if(OemHelper.OemFamilyChecks.isStandardOem()) {
			seprator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 2));
			seprator.setBackgroundResource(R.drawable.mint_list_divider);
		} else {
			seprator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
			seprator.setBackgroundColor(Color.rgb(0xCA, 0xCA, 0xCA));
		}
		return seprator;
	}

	@Override
	protected int getHeaderBackgroundRes() {
		return R.drawable.common_title_addedit;
	}

	@Override
	protected ViewGroup createHeaderView() {
		final TitleLabelLayout title = new TitleLabelLayout(this);
		title.setId(11210100);
		title.setText(getString(R.string.RS_PASSWORD_LOCK));
		return title;
	}

	/**
	 * Reads the lock setting each time it runs, so it reflects changes made by the reset screen or
	 * by onClick.
	 */
	public void initHeader() {
		if (AppSettings.getInstance().isUsePasswordLock()) {
			this.toggleButton.getText().setText(getString(R.string.RS_PASSWORD_LOCK_TURN_OFF));
			this.changeButton.setVisibility(View.VISIBLE);
		} else {
			this.toggleButton.getText().setText(getString(R.string.RS_PASSWORD_LOCK_TURN_ON));
			this.changeButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 11217111:
			case 11217112:
			case 11217113:
				// The flag is cleared for every result, cancel included, so the items can be
				// tapped again.
				BusyGuard.markIdle();
				// 5 is the state PasswordLockResetActivity reports on success, after it has
				// already changed AppSettings, so only saving and relabelling remain.
				if (resultCode == 5) {
					AppSettings.getInstance().saveSettings(this);
					initHeader();
				}
				break;
			default:
				// Request 11217114 is the unlock screen started in onCreate; any result other than
				// 5, such as a cancel with the go-back option, closes this screen.
				if (requestCode == 11217114 && resultCode != 5) {
					// unlock was not completed
					finish();
				}
		}
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == 11217111) { // toggle
			// Returns while a reset screen is pending, so a double tap starts only one.
			if(BusyGuard.isBusy()) return;
			BusyGuard.markBusy();

			if (AppSettings.getInstance().isUsePasswordLock()) {
				// Turning the lock off asks for no password here because the unlock screen already
				// ran when this activity was created.
				AppSettings.getInstance().setUsePasswordLock(false);
				AppSettings.getInstance().setPassword("");
				AppSettings.getInstance().saveSettings(this);
				initHeader();
				BusyGuard.markIdle();
			} else {
				final Intent intent = new Intent(PasswordLockSettingsActivity.this, PasswordLockResetActivity.class);
				intent.putExtra("LOCK_MODE", 0);
				startActivityForResult(intent, 11217111);
			}
		} else if (view.getId() == 11217112) {
			// The change item acts only while the lock is on; otherwise initHeader hides it.
			if (AppSettings.getInstance().isUsePasswordLock()) {
				if(BusyGuard.isBusy()) return;
				BusyGuard.markBusy();
				final Intent intent = new Intent(PasswordLockSettingsActivity.this, PasswordLockResetActivity.class);
				intent.putExtra("LOCK_MODE", 1);
				startActivityForResult(intent, 11217112);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final LinearLayout topLayer = new LinearLayout(this);
		topLayer.setOrientation(LinearLayout.VERTICAL);
		topLayer.setBackgroundColor(Color.TRANSPARENT);
		topLayer.setBackgroundColor(ColorResolver.getColor(11212000));
		setContentView(topLayer);

		this.toggleButton = new TextItem(this);
		this.toggleButton.setId(11217111);
		this.toggleButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.toggleButton.getText().setText(getString(R.string.RS_PASSWORD_LOCK_TURN_ON));
		this.toggleButton.setOnClickListener(this);
		topLayer.addView(this.toggleButton);
		topLayer.addView(createSeparator());

		this.changeButton = new TextItem(this);
		this.changeButton.setId(11217112);
		this.changeButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.changeButton.getText().setText(getString(R.string.RS_PASSWORD_LOCK_CHANGE));
		this.changeButton.setOnClickListener(this);
		topLayer.addView(this.changeButton);
		topLayer.addView(createSeparator());

		final TextView warningText = new TextView(this);
		warningText.setId(11217115);
		warningText.setTypeface(FontUtil.getTypeface(0));
		warningText.setGravity(Gravity.CENTER_VERTICAL);
		warningText.setTextColor(ColorResolver.getColor(11217115));
		warningText.setText(R.string.RS_PASSWORD_LOCK_IMPORTANT);
		warningText.setPadding(ScreenUtils.dpToPixels(16), ScreenUtils.dpToPixels(8), ScreenUtils.dpToPixels(16), 0);
		topLayer.addView(warningText);

		initHeader();
		// With the lock on, the unlock screen is started with the go-back option, so cancelling it
		// returns here and onActivityResult finishes this screen.
		if (AppSettings.getInstance().isUsePasswordLock()) {
			final Intent intent = new Intent(PasswordLockSettingsActivity.this, PasswordLockUnlockActivity.class);
			intent.putExtra("LOCK_MODE", 3);
			intent.putExtra("LOCK_OPTION_ENABLE_GO_BACK_TO_THE_LAST_ACTIVITY_IF_CANCELED", true);
			startActivityForResult(intent, 11217114);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static flag so that a screen destroyed while a launch is pending does not
		// block a new instance.
		BusyGuard.markIdle();
	}
}
