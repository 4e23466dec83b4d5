/*
 * A full-screen password prompt driven by subclasses. onCreate builds a white screen with a logo,
 * a message, a masked input and a Done/Cancel bar, and the two buttons call onPasswordSubmitted
 * and onCancelPressed. Subclasses read the typed text through initHeader and call updateTexts,
 * which shows the texts for a lock mode and state and clears the input. The back key does nothing,
 * onResume toggles the soft keyboard after a delay, and onPause hides it. The view fields are set
 * only in onCreate, so updateTexts and initHeader must not run before it.
 */
package com.zennenor.android.rasmobile.activity.password;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.BaseActivity;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.activity.widget.TitleLabelLayout;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PasswordLockBaseActivity extends BaseActivity {

	/**
	 * These views are built in onCreate and kept for updateTexts, initHeader and onPause.
	 */
	private ImageView    lockLogo     = null;
	private TextView     messageView  = null;
	private EditText     passwordInput = null;
	private Button       doneButton    = null;
	private Button       cancelButton  = null;

	/**
	 * Sets messages on the screen's labels as appropriate for given lock mode and state
	 */
	public void updateTexts(int lockMode, int state) {
		// States 2 and 4 vibrate as well as change the texts; every other state only changes the
		// texts.
		if ((state == 2) || (state == 4)) {
			vibrate();
		}
		((TitleLabelLayout) getContentContainer()).setText(PasswordFlow.getStepMessage(this, lockMode, state, 0));
		// Message index 1 fills the message line and index 3 the Done label; index 0 went to the
		// header just above.
		messageView.setText(PasswordFlow.getStepMessage(this, lockMode, state, 1));
		doneButton.setText(PasswordFlow.getStepMessage(this, lockMode, state, 3));
		// Clearing both the hint and the text makes each new step start with an empty field.
		passwordInput.setHint("");
		passwordInput.setText("");
	}

	protected void vibrate() {
		final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(300);
	}

	/**
	 * Called from the Done button's click listener, which is set up in onCreate.
	 */
	protected abstract void onPasswordSubmitted();

	/**
	 * Called from the Cancel button; because the back key is ignored, this is the screen's cancel
	 * path.
	 */
	protected abstract void onCancelPressed();

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard only once onCreate has created the input field.
		if (passwordInput != null) {
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The task runs once, 300 ms after resume, on the Timer's own thread rather than the UI
		// thread; toggleSoftInput shows the keyboard when it is hidden and otherwise hides it,
		// subject to HIDE_IMPLICIT_ONLY.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			}
		}, 300);
	}

	@Override
	protected int getHeaderBackgroundRes() {
		return R.drawable.common_title_addedit;
	}

	@Override
	protected ViewGroup createHeaderView() {
		final TitleLabelLayout title = new TitleLabelLayout(this);
		title.setId(11210100);
		return title;
	}

	/**
	 * Returns the text now typed in the password field, which subclasses hand to
	 * PasswordFlow.onPasswordEntered.
	 */
	protected String initHeader(){
		return passwordInput.getText().toString();
	}

	/**
	 * With no super call, the back key neither finishes nor leaves this screen, so the user has to
	 * use Done or Cancel.
	 */
	@Override
	public void onBackPressed() {
		// blocked on purpose
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On devices that are not large-screen the screen stays in portrait; large screens may
		// rotate.
		if (!DeviceUtils.isLargeScreen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.setManageSession(false);

		final RelativeLayout topLayer = new RelativeLayout(this);
		setContentView(topLayer);
		topLayer.setBackgroundColor(Color.WHITE);

		// password input area
		this.passwordInput = new EditText(this);
		// The id has to be set here, before the message view's ABOVE rule reads it, which is why
		// the input is built first.
		this.passwordInput.setId(11217013);
		this.passwordInput.setBackgroundResource(R.drawable.mint_editbox_background);
		this.passwordInput.setTypeface(FontUtil.getTypeface(1));
		this.passwordInput.setTextColor(ColorResolver.getColor(11217013));
		this.passwordInput.setSingleLine();
		this.passwordInput.setTransformationMethod(new PasswordTransformationMethod()); // mask typed text
		this.passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) }); // allow up to 16 chars
		{
			final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			// The field has 20 dp side margins and is centred in the screen, and the other views
			// stack upward from it.
			layout.setMargins(ScreenUtils.dpToPixels(20), 0, ScreenUtils.dpToPixels(20), 0);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT);
			topLayer.addView(this.passwordInput, layout);
		}

		// password message area
		this.messageView = new TextView(this);
		this.messageView.setId(11217012);
		this.messageView.setTypeface(FontUtil.getTypeface(1));
		this.messageView.setTextColor(ColorResolver.getColor(11217012));
		this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.getTextSize(11212311));
		this.messageView.setGravity(Gravity.CENTER);
		{
			final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layout.setMargins(0, 0, 0, ScreenUtils.dpToPixels(20));
			layout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			// Puts the message just above the input, with a 20 dp bottom margin between them.
			layout.addRule(RelativeLayout.ABOVE, this.passwordInput.getId());
			topLayer.addView(this.messageView, layout);
		}

		// The logo displayed on the screen
		this.lockLogo = new ImageView(this);
		this.lockLogo.setId(11217011);
		this.lockLogo.setImageResource(R.drawable.common_user_lock_logo);
		{
			final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layout.setMargins(0, 0, 0, ScreenUtils.dpToPixels(20));
			layout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			// Stacks the logo above the message, so the message must already have its id when this
			// line runs.
			layout.addRule(RelativeLayout.ABOVE, this.messageView.getId());
			topLayer.addView(this.lockLogo, layout);
		}

		// create bar for buttons
		final LinearLayout buttonBar = new LinearLayout(this);
		buttonBar.setBackgroundResource(android.R.drawable.bottom_bar);
		buttonBar.setPadding(ScreenUtils.dpToPixels(4), ScreenUtils.dpToPixels(5), ScreenUtils.dpToPixels(4),
				ScreenUtils.dpToPixels(1));
		{
			final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			// The button bar is pinned to the bottom, apart from the centred stack.
			layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			topLayer.addView(buttonBar, layout);
		}

		// create buttons

		this.doneButton = new Button(this);
		this.doneButton.setId(11217014);
		this.doneButton.setText(getString(R.string.RS_DONE));
		this.doneButton.setClickable(true);
		this.doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPasswordSubmitted();
			}
		});
		// Weight 1 on both buttons splits the bar's width evenly between Done and Cancel.
		buttonBar.addView(this.doneButton, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1f));

		this.cancelButton = new Button(this);
		this.cancelButton.setId(11217015);
		this.cancelButton.setText(getString(R.string.RS_CANCEL));
		this.cancelButton.setClickable(true);
		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancelPressed();
			}
		});
		buttonBar.addView(this.cancelButton, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1f));
	}
}
