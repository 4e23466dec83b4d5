/*
 * Builds a settings screen entirely in code, as a vertical stack of sections inside a scroll view,
 * and keeps its rows in step with the AppSettings singleton. Each section is a vertical
 * LinearLayout of a header row, value, action or toggle rows and separators, made by the small
 * create helpers; onCreate builds every section, then hides some according to OEM checks and to
 * the state of hidden-command matchers. onResume loads settings and refreshValues copies them into
 * the rows; toggles and dialogs write changes back at once, and onPause and onDestroy save them.
 * The server address dialog also serves as the entry point for hidden commands. A static busy flag
 * stops a double tap from launching a child screen or an export twice until a result comes back.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.FeatureFlags;
import com.zennenor.android.rasmobile.FeatureFlags.Actions;
import com.zennenor.android.rasmobile.OemHelper.OemChecks;
import com.zennenor.android.rasmobile.OemHelper.OemFamilyChecks;
import com.zennenor.android.rasmobile.OemHelper.OemStrings;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.activity.command.CommandMatcher;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager.DialogProvider;
import com.zennenor.android.rasmobile.activity.listitem.CheckableItem;
import com.zennenor.android.rasmobile.activity.listitem.DualTextItem;
import com.zennenor.android.rasmobile.activity.listitem.HeaderItem;
import com.zennenor.android.rasmobile.activity.listitem.TextItem;
import com.zennenor.android.rasmobile.activity.listitem.TwoLineItem;
import com.zennenor.android.rasmobile.activity.password.PasswordLockSettingsActivity;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.widget.MainScreenLayout;
import com.zennenor.android.rasmobile.activity.widget.TitleLabelLayout;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.AppSettings.SettingsListener;
import com.zennenor.android.rasmobile.data.CredentialStore;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteListJsonCodec;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.push.PushManager;
import com.zennenor.android.rasmobile.redx.LoginManager;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator.TwoFactorMode;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.LocaleHelper;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.redx.CodePage;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.PingUtil;
import com.matrixnetwork.android.matrixvideo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Rows made by createActionItem and createValueItem send taps here with this as their listener,
 * and onClick picks the action by view id. The same ids are reused as request codes, so
 * onActivityResult can tell which child screen returned.
 */
public class SettingsActivity extends BaseActivity implements OnClickListener, SettingsListener {
	/**
	 * Log tag used by the port dialog and the permission callback.
	 */
	private final static String logTag = SettingsActivity.class.getSimpleName();
	
	/**
	 * Static busy flag that all instances of this activity share. A guarded action checks isBusy,
	 * returns at once if it is set, and otherwise calls acquire before starting the child activity
	 * or export. The flag is cleared in onActivityResult, at the start of onCreate, in onDestroy
	 * and on every export failure path. A second tap that arrives while a child screen is opening
	 * is therefore dropped.
	 */
	private static class ClickGuard {
		/**
		 * Starts false when the class loads. It is static, so a value left by an earlier instance
		 * of the activity carries over until onCreate clears it.
		 */
		private static Boolean busy = false;
		
		public static boolean isBusy() {
			return busy;
		}
		
		/**
		 * Callers test isBusy first and only then call this. Both run from click handlers or from
		 * the permission callback, on the UI thread.
		 */
		public synchronized static void acquire() {
			synchronized (busy) {
				busy = true;
			}
		}
		
		/**
		 * Called for every returning request code, including ones whose launch never set the flag,
		 * so an unguarded child screen returning also clears it.
		 */
		public synchronized static void release() {
			synchronized (busy) {
				busy = false;
			}
		}
	};
	
	/**
	 * Built once, when the class loads, from the external storage root. shareSettingsFile appends
	 * "." and the OEM app id, exportAndOpenSettings appends a fixed suffix, and onActivityResult
	 * looks at the bare path.
	 */
	private final static String setupFilePath = Environment.getExternalStorageDirectory().getPath() + "/Setup";
	
	/**
	 * The toggle rows are assigned by their build methods during onCreate and read by
	 * refreshValues and onClick. refreshValues dereferences them without null checks, so it must
	 * not run before onCreate has built the sections.
	 */
	CheckableItem vibrateToggle = null;
	CheckableItem soundToggle = null;
	CheckableItem cellularDataToggle = null;
	CheckableItem bandwidthLimitToggle = null;
	CheckableItem reverseGestureToggle = null;
	CheckableItem spareToggle = null;
	/**
	 * Two-text rows with a label on the left and the current value on the right. refreshValues and
	 * updatePasswordLockItem rewrite the right-hand text.
	 */
	DualTextItem passwordLockItem = null;
	DualTextItem autoLogoutItem = null;
	DualTextItem streamPriorityItem = null;
	
	/**
	 * Sections are kept as fields so the command runnables registered in onCreate, and
	 * refreshValues, can change their visibility after the layout exists. They stay null until
	 * onCreate builds them, which is why the runnables check for null.
	 */
	LinearLayout blankSection = null;
	LinearLayout serverSection = null;
	LinearLayout fenQuerierSection = null;
	LinearLayout natDiscoverySection = null;
	LinearLayout viewSection = null;
	LinearLayout pushServerSection = null;
	LinearLayout notificationSection = null;
	LinearLayout networkSection = null;
	LinearLayout ptzSection = null;
	LinearLayout backupSection = null;
	LinearLayout passwordSection = null;
	LinearLayout aboutSection = null;
	LinearLayout etcSection = null;
	LinearLayout autoLogoutSection = null;
	LinearLayout globalBackupSection = null;
	LinearLayout streamSection = null;
	
	@Override
	protected int getHeaderBackgroundRes() {
		return R.drawable.common_title_addedit;
	}
	
	@Override
	protected ViewGroup createHeaderView() {
		TitleLabelLayout layout = new TitleLabelLayout(this);
		layout.setId(R.id.title);
		layout.setText(getString(R.string.RS_SETTINGS));
		return layout;
	}
	
	/**
	 * Goes through scheduleRefresh instead of calling refreshValues directly, so the rows are
	 * filled on a later pass of the UI thread's message queue.
	 */
	@Override
	public void initHeader() {
		scheduleRefresh();
	}
	
	/**
	 * Separators are 2 px high with the divider drawable when the standard OEM check passes, and
	 * otherwise 1 px of solid light grey rgb(202, 202, 202). The heights are raw pixels, not dp,
	 * so they don't scale with screen density.
	 */
	private View createSeparator(){
		View separatorView = new View(this);
		if (OemFamilyChecks.isStandardOem()) {
	        separatorView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
	        separatorView.setBackgroundResource(R.drawable.mint_list_divider);
		} else {
	        separatorView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
	
	        int color = Color.rgb(202, 202, 202);
	        separatorView.setBackgroundColor(color);
		}

        return separatorView;
	}
	
	/**
	 * Shows ON or OFF from AppSettings' password lock flag. It runs once when the password section
	 * is built and again whenever PasswordLockSettingsActivity returns.
	 */
	public void updatePasswordLockItem() {
		passwordLockItem.getRightText().setText(getString(AppSettings.getInstance().isUsePasswordLock() ? R.string.RS_ON : R.string.RS_OFF));
	}
	
	/**
	 * Header row whose background and text colors come from ColorResolver keys. It has no click
	 * listener unless the caller adds one, as the notification and network sections do.
	 */
	private HeaderItem createLabelItem(int id, String text) {
		HeaderItem layout;
		layout = new HeaderItem(this);
		layout.setId(id);
		layout.setBackgroundColor(ColorResolver.getColor(11212100));
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.getText().setTextColor(ColorResolver.getColor(11212110));
        layout.getText().setText(text);
        layout.setVisibility(View.VISIBLE);
        return layout;
	}
	
	/**
	 * Single-text row whose taps go to onClick, where the id picks the action.
	 */
	private TextItem createActionItem(int id, String text) {
		TextItem item = null;
		item = new TextItem(this);
		item.setId(id);
        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        item.getText().setText(text);
        item.setOnClickListener(this);
        return item;
	}
	
	/**
	 * Text1 holds the label; text2 holds the value, which refreshValues or the caller fills in.
	 * The listener is passed in, although every caller in this class passes this.
	 */
	private TwoLineItem createValueItem(int id, String text, OnClickListener clickListener) {
		TwoLineItem item = new TwoLineItem(this);
		item.setId(id);
        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        item.getText1().setText(text);
        item.setOnClickListener(clickListener);
        return item;
	}
	
	/**
	 * Toggle rows start unchecked, and refreshValues later sets their real state. The listener
	 * writes to AppSettings on every change. The 66 dp minimum height is converted to pixels for
	 * the current screen.
	 */
	private CheckableItem createToggleItem(int id, String text, CheckableItem.OnCheckChangeListener checkChangeListener) {
		CheckableItem item = new CheckableItem(this, false, checkChangeListener, android.R.attr.textAppearanceLarge);
		item.setId(id);
		item.setText(text);
		item.setMinimumHeight(ScreenUtils.dpToPixels(66));
		item.setGravity(Gravity.CENTER_VERTICAL);
		return item;
	}
	
	/**
	 * Copies the current AppSettings values into the rows. It runs from onResume and through
	 * scheduleRefresh. Rows looked up with findViewById are null-checked, because some of them
	 * (recipient phone number, device name) are only added to the layout under OEM conditions.
	 */
	private void refreshValues() {
		String address = AppSettings.getInstance().getDvrnsAddress();
		int port = AppSettings.getInstance().getDvrnsPort();
		
		// The server address and port rows are only updated under this OEM family check. For other
		// families they keep whatever text they had, even when a hidden command reveals the
		// section.
		if (OemFamilyChecks.isNotSiemensSktKtNsok()) {
			TwoLineItem item = (TwoLineItem) findViewById(R.id.server_address);
			if (item != null)
				item.getText2().setText(address);
			
			TwoLineItem portItem = (TwoLineItem) findViewById(R.id.server_port);
			if (portItem != null)
				portItem.getText2().setText(Integer.toString(port));
		}
		
		vibrateToggle.setChecked(AppSettings.getInstance().isUsePushVibrate());
		soundToggle.setChecked(AppSettings.getInstance().isUsePushSound());
		cellularDataToggle.setChecked(AppSettings.getInstance().isUseCellularData());
		bandwidthLimitToggle.setChecked(AppSettings.getInstance().isUseLowNetwork());
		
		reverseGestureToggle.setChecked(AppSettings.getInstance().isUsePtzReverseGesture());
		
		// The same interval-to-label mapping as buildAutoLogoutSection: 0 is disabled and 1, 5 or
		// 10 are minutes. For example, a stored 5 shows RS_MINUTE_5. Any other stored value leaves
		// the previous text in place.
		switch(AppSettings.getInstance().getTimeInterval()){
		case 0:
			autoLogoutItem.getRightText().setText(getString(R.string.RS_DISABLED));
			break;
		case 1:
			autoLogoutItem.getRightText().setText(getString(R.string.RS_MINUTE_1));
			break;
		case 5:
			autoLogoutItem.getRightText().setText(getString(R.string.RS_MINUTE_5));
			break;
			
		case 10:
			autoLogoutItem.getRightText().setText(getString(R.string.RS_MINUTE_10));
			break;
		}

		// 0 shows the main stream and 1 the sub stream; any other value leaves the text as it was.
		switch(AppSettings.getInstance().getUseSecondStream()) {
		case 0:
			streamPriorityItem.getRightText().setText(getString(R.string.RS_MAIN_STREAM));
			break;
			
		case 1:
			streamPriorityItem.getRightText().setText(getString(R.string.RS_SUB_STREAM));
			break;
		}
		
		// update push address
		if (OemChecks.isSdk8PlusOemGroup()) {
			// The displayed push host is read from PushManager's OEM info, not from AppSettings.
			String pushAddress = PushManager.getInstance().getOemInfo().getPushHost();
			TwoLineItem itemPushAddress = (TwoLineItem)findViewById(R.id.push_server_address);
			if (itemPushAddress != null) {
					itemPushAddress.getText2().setText(pushAddress);
			}
		}
		
		// update recipient phone number
		if (OemChecks.isIdisKoreaSdk8()) {
			String phoneNumber = AppSettings.getInstance().getPhoneNumber();
			TwoLineItem itemPhoneNumber = (TwoLineItem)findViewById(R.id.recipient_phone_number);
			if (itemPhoneNumber != null) {
				itemPhoneNumber.getText2().setText(phoneNumber);
			}
		}
		
		// The encoding row belongs to the view section, which onCreate always hides, but it is
		// still updated whenever it exists.
		TwoLineItem itemEncoding = (TwoLineItem)findViewById(R.id.encoding);
		if (itemEncoding != null) {
			CodePage codePage = LocaleHelper.getCurrentCodePage();
			String codePageName = LocaleHelper.getCodePageName(codePage);
			itemEncoding.getText2().setText(codePageName);
		}
		
		if (OemChecks.hasDataSession()) {
			String deviceName = AppSettings.getInstance().getDeviceName();
			TwoLineItem itemDeviceName = (TwoLineItem) findViewById(R.id.device_name);
			if (itemDeviceName != null) {
					itemDeviceName.getText2().setText(deviceName);
			}
		}
		
		// This only ever shows the stream section. onCreate hides it for non-legacy OEMs, and
		// nothing here hides it again.
		if (OemChecks.isLegacyOem()) {
			streamSection.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Every build method follows the same pattern: a vertical layout with background 0 (fully
	 * transparent, so the screen color shows through), then a header, then rows, each followed by
	 * a separator. This section's header and action row have empty text, and onCreate hides it
	 * unless isNeverEnabled returns true.
	 */
	private LinearLayout buildBlankSection() {
		LinearLayout layout = new LinearLayout(this); 
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);
		
		layout.addView(createLabelItem(R.id.blank_settings, ""));
		layout.addView(createSeparator());
		layout.addView(createActionItem(R.id.operation_instruction, ""));
		layout.addView(createSeparator());
		
		return layout;
	}
	
	/**
	 * The header prefixes the OEM display name. Both rows open edit dialogs in onClick. onCreate
	 * hides this section for some OEM families unless the RunnableAction matcher has already
	 * matched.
	 */
	private LinearLayout buildServerSection() {
		LinearLayout layout = new LinearLayout(this); 
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);
		
		layout.addView(createLabelItem(R.id.server_settings,  OemStrings.getOemDisplayName() + " " + getString(R.string.RS_SERVER)));
		layout.addView(createSeparator());
		layout.addView(createValueItem(R.id.server_address, getString(R.string.RS_ADDRESS), this));
		layout.addView(createSeparator());
		layout.addView(createValueItem(R.id.server_port, getString(R.string.RS_PORT), this));
		layout.addView(createSeparator());
		
		return layout;
	}
	
	/**
	 * Holds only a row that opens FenQuerierActivity. onCreate hides it until the QueryAction
	 * matcher matches, and the registered runnable shows it afterwards.
	 */
	private LinearLayout buildFenQuerierSection() {
		LinearLayout layout = new LinearLayout(this); 
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);
		
		layout.addView(createActionItem(R.id.rar_fenquerier, "FEN Querier"));
		layout.addView(createSeparator());
		
		return layout;
	}
	
	/**
	 * Holds only a row that opens NatDiscoveryActivity. It is revealed through the HowAmIAction
	 * matcher in the same way.
	 */
	private LinearLayout buildNatDiscoverySection() {
		LinearLayout layout = new LinearLayout(this); 
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);

		layout.addView(createActionItem(R.id.rar_nat_discovery, "NAT Discovery"));
		layout.addView(createSeparator());

		return layout;
	}
	
	/**
	 * onCreate always hides this section, so the encoding dialog is only reachable once something
	 * makes the section visible again.
	 */
	private LinearLayout buildViewSection() {
		LinearLayout layout = new LinearLayout(this); 
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);
		
		layout.addView(createLabelItem(R.id.rar_view, getString(R.string.RS_VIEW)));
		layout.addView(createSeparator());
		layout.addView(createValueItem(R.id.encoding, getString(R.string.RS_CHARACTER_ENCODING), this));
		layout.addView(createSeparator());
		
		return layout;
	}
	
	/**
	 * onCreate hides this section and reveals it only if the CallbackAction matcher has matched; a
	 * header tap in the notification section can satisfy that matcher.
	 */
	private LinearLayout buildPushServerSection() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);
		
		layout.addView(createLabelItem(R.id.rar_push_server, "Push Server"));
		layout.addView(createSeparator());
		layout.addView(createValueItem(R.id.push_server_address, getString(R.string.RS_ADDRESS), this));
		layout.addView(createSeparator());
		
		return layout;
	}
	
	/**
	 * Each toggle writes its AppSettings flag as soon as its check state changes, with no
	 * confirmation step.
	 */
	private LinearLayout buildNotificationSection() {
		vibrateToggle = createToggleItem(R.id.notification_vibrate, getString(R.string.RS_VIBRATE), new CheckableItem.OnCheckChangeListener() {
			public void onCheckChanged(boolean isChecked) {
				AppSettings.getInstance().setUsePushVibrate(isChecked);
			}
		});
		
		soundToggle = createToggleItem(R.id.notification_sound, getString(R.string.RS_SOUND), new CheckableItem.OnCheckChangeListener() {
			public void onCheckChanged(boolean isChecked) {
				AppSettings.getInstance().setUsePushSound(isChecked);
			}
		});
		
		HeaderItem headerItem = createLabelItem(R.id.notification_header, getString(R.string.RS_PUSH_MESSAGES));
		headerItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the header is reported to the CallbackAction matcher. The runnable
				// registered for it in onCreate makes pushServerSection visible once that matcher
				// fires.
				CommandMatcher.getInstance().trigger(Actions.CallbackAction.CLASS_NAME);				
			}
		});
		
		LinearLayout layout = new LinearLayout(this); 
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);
		
		layout.addView(headerItem);
		// The recipient phone row is only added under the OEM check that refreshValues also uses
		// for it. Its separator comes first, so every row stays preceded by a separator either
		// way.
		if (OemChecks.isIdisKoreaSdk8()) {
			layout.addView(createSeparator());
			layout.addView(createValueItem(R.id.recipient_phone_number, getString(R.string.RS_EDIT_RECIPIENT_PHONE_NUMBER), this));
		}
		layout.addView(createSeparator());
		layout.addView(vibrateToggle);
		layout.addView(createSeparator());
		layout.addView(soundToggle);
		layout.addView(createSeparator());
		
		return layout;
	}
	
	private LinearLayout buildNetworkSection() {
		cellularDataToggle = createToggleItem(R.id.network_cellular_data, getString(R.string.RS_CELLULAR_DATA), new CheckableItem.OnCheckChangeListener() {
			public void onCheckChanged(boolean isChecked) {
				AppSettings.getInstance().setUseCellularData(isChecked);
			}
		});
		// Besides saving the flag, the bandwidth toggle pushes it to RCore straight away, so the
		// core picks up the change without waiting for settings to be reloaded.
		bandwidthLimitToggle = createToggleItem(R.id.network_bandwidth_limit, getString(R.string.RS_BANDWIDTH_LIMIT), new CheckableItem.OnCheckChangeListener() {
			public void onCheckChanged(boolean isChecked) {
				AppSettings.getInstance().setUseLowNetwork(isChecked);
				RCore.getInstance().setLowNetwork(isChecked);
			}
		});
		
		LinearLayout layout = new LinearLayout(this); 
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);

		HeaderItem headerItem = createLabelItem(R.id.rar_network, getString(R.string.RS_NETWORK));
		// The header gets a click listener only for the OEM families whose server section onCreate
		// hides. Tapping it feeds the RunnableAction matcher, whose runnable shows that section.
		if (!OemFamilyChecks.isNotSiemensSktKtNsok()) {
			headerItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommandMatcher.getInstance().trigger(Actions.RunnableAction.CLASS_NAME);
				}
			});
		}
		layout.addView(headerItem);
		layout.addView(createSeparator());
		layout.addView(cellularDataToggle);
		layout.addView(createSeparator());
		layout.addView(bandwidthLimitToggle);
		layout.addView(createSeparator());
		
		return layout;
	}
	
	private LinearLayout buildPtzSection() {
		// Reverse-gesture toggle; it saves straight to AppSettings like the other toggles.
		reverseGestureToggle = createToggleItem(R.id.ptz_reverse_gesture, getString(R.string.RS_REVERSE), new CheckableItem.OnCheckChangeListener() {
			public void onCheckChanged(boolean isChecked) {
				AppSettings.getInstance().setUsePtzReverseGesture(isChecked);
			}
		});
		LinearLayout layout = new LinearLayout(this); 
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);

		layout.addView(createLabelItem(R.id.ptz_gesture, getString(R.string.RS_PTZ_GESTURE)));
		layout.addView(createSeparator());
		layout.addView(reverseGestureToggle);
		layout.addView(createSeparator());

		return layout;
	}
	
	private LinearLayout buildAutoLogoutSection(){
		
		// Starts empty, so a stored interval other than 0, 1, 5 or 10 shows a blank value when the
		// section is first built.
		String statusText = "";
		switch(AppSettings.getInstance().getTimeInterval()){
		case 0:
			statusText = getString(R.string.RS_DISABLED);
			break;
		case 1:
			statusText = getString(R.string.RS_MINUTE_1);
			break;
		case 5:
			statusText = getString(R.string.RS_MINUTE_5);
			break;
			
		case 10:
			statusText = getString(R.string.RS_MINUTE_10);
			break;
		}
			
		LinearLayout layout = new LinearLayout(this); 
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);
		layout.addView(createLabelItem(R.id.auto_logout_label, getString(R.string.RS_AUTOLOGOUT)));
		layout.addView(createSeparator());
		
		// Its id, auto_logout_header, sends taps to the picker dialog in onClick. onCreate keeps
		// this section only for one OEM family.
		autoLogoutItem = new DualTextItem(this);
		autoLogoutItem.setId(R.id.auto_logout_header);
		autoLogoutItem.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		autoLogoutItem.getLeftText().setText(getString(R.string.RS_AUTOLOGOUT));
		autoLogoutItem.getRightText().setText(statusText);
		autoLogoutItem.getRightText().setTextColor(ColorResolver.getColor(11218125));
		autoLogoutItem.setOnClickListener(this);
		layout.addView(autoLogoutItem);
		layout.addView(createSeparator());
		return layout; 
	}
	
	private LinearLayout buildPasswordSection() {
		LinearLayout layout = new LinearLayout(this); 
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);
		
		layout.addView(createLabelItem(R.id.password_label, getString(R.string.RS_PASSWORD_LOCK)));
		layout.addView(createSeparator());
		
		passwordLockItem = new DualTextItem(this);
		passwordLockItem.setId(R.id.password_lock);
		passwordLockItem.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		passwordLockItem.getLeftText().setText(R.string.RS_PASSWORD_LOCK);
		// This placeholder ON is overwritten by updatePasswordLockItem at the end of the method.
		// That call has to come after passwordLockItem is assigned, or it would dereference null.
		passwordLockItem.getRightText().setText(R.string.RS_ON);
		passwordLockItem.getRightText().setTextColor(ColorResolver.getColor(11218103));
		passwordLockItem.setOnClickListener(this);
		layout.addView(passwordLockItem);
		layout.addView(createSeparator());
		updatePasswordLockItem();
	
		return layout;
	}
	
	/**
	 * onCreate always hides this section. Its action row leads to exportAndOpenSettings, and its
	 * labels are a fixed prefix joined to localized strings.
	 */
	private LinearLayout buildGlobalBackupSection(){
		LinearLayout layout = new LinearLayout(this); 
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);
		layout.addView(createLabelItem(R.id.backup, "ACME CLOUD " + getString(R.string.RS_BACKUP)));
		layout.addView(createSeparator());
		layout.addView(createActionItem(R.id.global_export_settings, "ACME CLOUD으로 " + getString(R.string.RS_EXPORT_SETTINGS)));
		layout.addView(createSeparator());
		
		return layout;
	}
	
	/**
	 * Its export row leads to shareSettingsFile once write permission is available. onCreate hides
	 * the section for one OEM family.
	 */
	private LinearLayout buildBackupSection() {
		LinearLayout layout = new LinearLayout(this); 
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);
		
		layout.addView(createLabelItem(R.id.backup, getString(R.string.RS_BACKUP)));
		layout.addView(createSeparator());
		layout.addView(createActionItem(R.id.export_settings, getString(R.string.RS_EXPORT_SETTINGS)));
		layout.addView(createSeparator());
		
		return layout;
	}
	
	private LinearLayout buildStreamSection() {
		
		// Same mapping as refreshValues: 0 is the main stream and 1 the sub stream, and any other
		// value gives an empty label.
		String stream = "";
		switch(AppSettings.getInstance().getUseSecondStream()){
		case 0:
			stream = getString(R.string.RS_MAIN_STREAM);
			break;
		case 1:
			stream = getString(R.string.RS_SUB_STREAM);
			break;
		}
			
		LinearLayout layout = new LinearLayout(this); 
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);
		layout.addView(createLabelItem(R.id.stream, getString(R.string.RS_DUAL_STREAM_PLAYBACK)));
		layout.addView(createSeparator());
		
		// Its id, stream_header, sends taps to the stream picker dialog. The section stays visible
		// only for legacy OEMs.
		streamPriorityItem = new DualTextItem(this);
		streamPriorityItem.setId(R.id.stream_header);
		streamPriorityItem.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		streamPriorityItem.getLeftText().setText(getString(R.string.RS_PRIORITY));
		streamPriorityItem.getRightText().setText(stream);
		streamPriorityItem.getRightText().setTextColor(ColorResolver.getColor(11218132));
		streamPriorityItem.setOnClickListener(this);
		layout.addView(streamPriorityItem);
		layout.addView(createSeparator());
		return layout; 
	}
	
	private LinearLayout buildAboutSection() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);
		// The header formats RS_ABOUT with the app name.
		layout.addView(createLabelItem(R.id.about, String.format(getString(R.string.RS_ABOUT), AppInfo.getAppName())));
		layout.addView(createSeparator());
		// The device name row appears only when the OEM has a data session, and it is prefilled
		// here so it shows a value before the first refresh.
		if (OemChecks.hasDataSession()) {
			TwoLineItem item = createValueItem(R.id.device_name, getString(R.string.RS_DEVICE_NAME), this);
			item.getText2().setText(AppSettings.getInstance().getDeviceName());
			layout.addView(item);
			layout.addView(createSeparator());
		}
		if (OemFamilyChecks.isNotKtForLayout()) {
			layout.addView(createActionItem(R.id.copyright, getString(R.string.RS_COPYRIGHT)));
			layout.addView(createSeparator());
		}
		if (OemFamilyChecks.isNotKtForMenu()) {
			layout.addView(createActionItem(R.id.eula, getString(R.string.RS_EULA)));
			layout.addView(createSeparator());
		}
		// The open-source licenses row is always present. Its separator comes from the optional
		// logout block, or from the closing separator when that block is absent.
		layout.addView(createActionItem(R.id.open_source_licenses, getString(R.string.RS_OPEN_SOURCE_LICENSES)));
		
		if(OemChecks.isNsokOem()){
			layout.addView(createActionItem(R.id.nsok_logout, getString(R.string.nsok_log_out)));
			layout.addView(createSeparator());
		}
		layout.addView(createSeparator());
		return layout; 
	}
	
	/**
	 * The labels are hard-coded in English. onCreate keeps this section when the OEM supports FEN
	 * or the ScannerAction matcher has matched.
	 */
	private LinearLayout buildEtcSection() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setBackgroundColor(0);
		layout.addView(createLabelItem(R.id.etc, "Etc."));
		layout.addView(createSeparator());
		layout.addView(createActionItem(R.id.install_bonjour, "Install Bonjour Browser"));
		layout.addView(createSeparator());
		layout.addView(createActionItem(R.id.rar_local_scanner, "Local Scanner"));
		layout.addView(createSeparator());
		
		return layout; 
	}
	
	/**
	 * The background thread only posts refreshRunnable to handler, so refreshValues itself still
	 * runs on the thread that owns handler, which is the UI thread. The raised priority only
	 * affects how soon the post happens.
	 */
	public void scheduleRefresh() {
        Thread thread = new Thread() {
        	@Override
			public void run() {
				handler.post(refreshRunnable);
			}
        };
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
	}
	
	/**
	 * Created while the activity is being constructed, so it is bound to the main thread's looper.
	 */
	final Handler handler = new Handler();
	final Runnable refreshRunnable = new Runnable() {
		public void run() {
			refreshValues();
		}
	};

	/**
	 * Request codes are the ids of the rows that launched the child screens. A returning password
	 * lock screen updates the ON/OFF text, and the busy flag is cleared whichever screen returned.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == R.id.export_settings) {
			File settingsFile = new File(setupFilePath);
			settingsFile.exists();
		} else if (requestCode == R.id.password_lock) {
			updatePasswordLockItem();
		}
		ClickGuard.release();
	}
	
	// Feeds the input to the hidden command matchers; returns true if it was taken as a command.
	private boolean handleHiddenCommand(String input) {
		// Each block below feeds the input to one matcher, but only while that matcher has not yet
		// matched; once matched, later inputs skip it. matched turns true only when a matcher
		// becomes matched during this call, or when one of the literal commands further down is
		// recognized. The matcher state lives in the CommandMatcher singleton, and onCreate reads
		// it back, so a match survives leaving and re-entering the screen.
		boolean matched = false;
		if (!CommandMatcher.getInstance().isMatched(Actions.QueryAction.CLASS_NAME)) {
			CommandMatcher.getInstance().onInput(Actions.QueryAction.CLASS_NAME, input);
			if (CommandMatcher.getInstance().isMatched(Actions.QueryAction.CLASS_NAME)) {
				matched = true;
			}
		}
		if (!CommandMatcher.getInstance().isMatched(Actions.ScannerAction.CLASS_NAME)) {
			CommandMatcher.getInstance().onInput(Actions.ScannerAction.CLASS_NAME, input);
			if (CommandMatcher.getInstance().isMatched(Actions.ScannerAction.CLASS_NAME)) {
				matched = true;
			}
		}
		if (!CommandMatcher.getInstance().isMatched(Actions.HowAmIAction.CLASS_NAME)) {
			CommandMatcher.getInstance().onInput(Actions.HowAmIAction.CLASS_NAME, input);
			if (CommandMatcher.getInstance().isMatched(Actions.HowAmIAction.CLASS_NAME)) {
				matched = true;
			}
		}
		if (!CommandMatcher.getInstance().isMatched(Actions.IpsAction.CLASS_NAME)) {
			CommandMatcher.getInstance().onInput(Actions.IpsAction.CLASS_NAME, input);
			if (CommandMatcher.getInstance().isMatched(Actions.IpsAction.CLASS_NAME)) {
				matched = true;
			}
		}
		if (!CommandMatcher.getInstance().isMatched(Actions.MultiChannelSearchAction.CLASS_NAME)) {
			CommandMatcher.getInstance().onInput(Actions.MultiChannelSearchAction.CLASS_NAME, input);
			if (CommandMatcher.getInstance().isMatched(Actions.MultiChannelSearchAction.CLASS_NAME)) {
				matched = true;
			}
		}
		if (!CommandMatcher.getInstance().isMatched(Actions.MultiCameraWatchAction.CLASS_NAME)) {
			CommandMatcher.getInstance().onInput(Actions.MultiCameraWatchAction.CLASS_NAME, input);
			if (CommandMatcher.getInstance().isMatched(Actions.MultiCameraWatchAction.CLASS_NAME)) {
				matched = true;
			}
		}
		if (!CommandMatcher.getInstance().isMatched(Actions.MultiDeviceWatchAction.CLASS_NAME)) {
			CommandMatcher.getInstance().onInput(Actions.MultiDeviceWatchAction.CLASS_NAME, input);
			if (CommandMatcher.getInstance().isMatched(Actions.MultiDeviceWatchAction.CLASS_NAME)) {
				matched = true;
			}
		}
		if (!CommandMatcher.getInstance().isMatched(Actions.PimpMyRedAction.CLASS_NAME)) {
			CommandMatcher.getInstance().onInput(Actions.PimpMyRedAction.CLASS_NAME, input);
			if (CommandMatcher.getInstance().isMatched(Actions.PimpMyRedAction.CLASS_NAME)) {
				// This matcher is reset right after it matches, so the command can be entered
				// again later, for example with a different argument. The other matchers stay
				// matched.
				CommandMatcher.getInstance().reset(Actions.PimpMyRedAction.CLASS_NAME);
				matched = true;
			}
		}
		if (!CommandMatcher.getInstance().isMatched(Actions.UriSchemeAction.CLASS_NAME)) {
			CommandMatcher.getInstance().onInput(Actions.UriSchemeAction.CLASS_NAME, input);
			if (CommandMatcher.getInstance().isMatched(Actions.UriSchemeAction.CLASS_NAME)) {
				matched = true;
			}
			
		}
		if (!CommandMatcher.getInstance().isMatched(Actions.FenConnectionAction.CLASS_NAME)) {
			CommandMatcher.getInstance().onInput(Actions.FenConnectionAction.CLASS_NAME, input);
			if (CommandMatcher.getInstance().isMatched(Actions.FenConnectionAction.CLASS_NAME)) {
				matched = true;
			}
		}
		
		String pingCommand = "ping;";
		// "ping;<address>": pings the address in the background and shows the result
		if (input.startsWith(pingCommand)) {
			final String address = input.substring(pingCommand.length());
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					new AsyncTask() {
						@Override
						protected Object doInBackground(Object[] param) {
							return !address.isEmpty() && PingUtil.ping(address);
						}
						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							Toast.makeText(SettingsActivity.this, String.format("ping %s : %s", address, (Boolean)result ? "success" : "failure"), Toast.LENGTH_SHORT).show();
						}
					}.execute(new String[0]);
				}
			};
			// The runnable fires after 500 ms on the UI thread, where it creates and starts the
			// AsyncTask. The ping runs in the background and the toast is shown in onPostExecute,
			// back on the UI thread.
			handler.postDelayed(runnable, 500);
			matched = true;
		}
		
		String reset2faCommand = "reset 2fa";
		// Compares the whole input, ignoring case, so "RESET 2FA" matches but a trailing space
		// does not. Every registered site is set back to the Register two-factor state and marked
		// as not supporting it, and the registry is then saved with this activity as the context.
		if (reset2faCommand.equalsIgnoreCase(input)) {
			List<SiteInfo> allSites = SiteRegistry.getInstance().getAllSites();
			for (SiteInfo site: allSites) {
				site.setTfaStatus(TwoFactorMode.Register.value());
				site.setSupportTfa(false);
			}
			SiteRegistry.getInstance().save(this);
			matched = true;
		}
		
		return matched;
	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		int requestCode;
		
		switch (view.getId()) {
		case R.id.operation_instruction:
			if (ClickGuard.isBusy()) {
				return;
			}
			
			ClickGuard.acquire();
			
			intent = new Intent(this, HowToUseActivity.class);
			requestCode = R.id.operation_instruction;
			startActivityForResult(intent, requestCode);
			break;
		// This launch is unguarded, but the result it returns still clears the busy flag in
		// onActivityResult.
		case R.id.rar_fenquerier:
			intent = new Intent(this, FenQuerierActivity.class);
			requestCode = R.id.rar_fenquerier;
			startActivityForResult(intent, requestCode);
			break;
		case R.id.rar_nat_discovery:
			intent = new Intent(this, NatDiscoveryActivity.class);
			requestCode = R.id.rar_nat_discovery;
			startActivityForResult(intent, requestCode);
			break;
		case R.id.server_address:
			// The container and the EditText are built before the provider, and createDialog only
			// wraps them in an AlertDialog. The field starts with the stored address.
			final LinearLayout container1;
			container1 = new LinearLayout(SettingsActivity.this);
			container1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			final EditText input1 = new EditText(SettingsActivity.this);
			input1.setSingleLine();
		    input1.setText(AppSettings.getInstance().getDvrnsAddress());
		    
		    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    input1.setLayoutParams(params1);
		    // The margins are set on the same params object the EditText already holds, so they
		    // take effect at layout: 6 dp on the left and right, none on top and bottom.
		    params1.setMargins(ScreenUtils.dpToPixels(6), ScreenUtils.dpToPixels(0), ScreenUtils.dpToPixels(6), ScreenUtils.dpToPixels(0));
			
			container1.addView(input1);
		    
		    DialogManager.getInstance().show(new DialogProvider() {
				
				@Override
				public Dialog createDialog() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle(OemStrings.getEditFenAddressText());
					builder.setView(container1);
					
					// Set up the buttons
					builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        String dvrnsAddress = input1.getText().toString();
					        
					        // 값이 없다면 기본값이 설정되도록 처리 
					        if (dvrnsAddress.isEmpty()) {
					        	dvrnsAddress = getString(R.string.APP_DVRNS_ADDRESS);
					        }
					        
					        // The entered text is tried as a hidden command first and saved as the
					        // address only if nothing recognized it. For example, entering "reset
					        // 2fa" resets every site and leaves the address unchanged. Empty input
					        // has already been replaced by the default address, so the default is
					        // also passed through the matchers.
					        if (!handleHiddenCommand(dvrnsAddress)) {
					        	AppSettings.getInstance().setDvrnsAddress(dvrnsAddress);
					        }
					        // The keyboard is hidden 400 ms later from a Timer thread, after the
					        // dialog has been dismissed.
					        new Timer().schedule(new TimerTask() {
					            @Override
					            public void run() {
					                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					                imm.hideSoftInputFromWindow(input1.getWindowToken(), 0);
					            }
					        }, 400);
					        dialog.dismiss();
					    }
					});
					
					builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        new Timer().schedule(new TimerTask() {
					            @Override
					            public void run() {
					                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					                imm.hideSoftInputFromWindow(input1.getWindowToken(), 0);
					            }
					        }, 400);
					        dialog.dismiss();
					    }
					});
					
				    // Scheduled when the dialog is built, so the keyboard is asked to show 300 ms
				    // later, once the dialog has had time to appear.
				    new Timer().schedule(new TimerTask() {
			            @Override
			            public void run() {
			                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			                if(imm != null) {
			                    imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
			                }
			            }
			        }, 300);
					return builder.create();
				}
			});
			
			break;
		case R.id.server_port:
			final LinearLayout container;
			container = new LinearLayout(SettingsActivity.this);
			container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			final EditText input = new EditText(SettingsActivity.this);
			// The numeric input type limits the on-screen keyboard, but the text is still parsed
			// and range-checked on OK.
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setSingleLine();
		    input.setText(Integer.toString(AppSettings.getInstance().getDvrnsPort()));
		    
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    input.setLayoutParams(params);
		    params.setMargins(ScreenUtils.dpToPixels(6), ScreenUtils.dpToPixels(0), ScreenUtils.dpToPixels(6), ScreenUtils.dpToPixels(0));
			
			container.addView(input);
		    
		    DialogManager.getInstance().show(new DialogProvider() {
				
				@Override
				public Dialog createDialog() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle(OemStrings.getEditFenPortText());
					builder.setView(container);
					
					// Set up the buttons
					builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        String dvrnsPort = input.getText().toString();
					      
					        // 값이 없다면 기본값이 설정되도록 처리 
					        if (dvrnsPort.isEmpty()) {
					        	dvrnsPort = getString(R.string.APP_DVRNS_PORT);
					        }
					        
					        // -1 marks text that could not be parsed. Only values from 1 to 65535
					        // are saved. For example, "8080" is saved, "70000" parses but is
					        // dropped, and "99999999999" overflows int, throws, is logged and is
					        // dropped too. In every case the dialog still closes.
					        int portValue = -1;
					        try {
					        	portValue = Integer.parseInt(dvrnsPort);
					        } catch (NumberFormatException e) {
					        	Log.w(logTag, "invalid port: " + dvrnsPort);
					        }
					        if (portValue >= 1 && portValue <= 65535) {
					        	AppSettings.getInstance().setDvrnsPort(portValue);
					        }
					        
					        new Timer().schedule(new TimerTask() {
					            @Override
					            public void run() {
					                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					            }
					        }, 400);
					        dialog.dismiss();
					    }
					});
					
					builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        new Timer().schedule(new TimerTask() {
					            @Override
					            public void run() {
					                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					            }
					        }, 400);
					        dialog.dismiss();
					    }
					});
					
				    new Timer().schedule(new TimerTask() {
			            @Override
			            public void run() {
			                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			                if(imm != null) {
			                    imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
			                }
			            }
			        }, 300);
					return builder.create();
				}
			});
			
			break;
		case R.id.notification_vibrate:
			// Flips the stored flag and the toggle's state together, so the row and AppSettings
			// stay in step.
			boolean enableVibrate = vibrateToggle.getChecked();
			enableVibrate = !enableVibrate;
			AppSettings.getInstance().setUsePushVibrate(enableVibrate);
			vibrateToggle.setChecked(enableVibrate);
			break;
			
		case R.id.notification_sound:
			boolean enableSound = soundToggle.getChecked();
			enableSound = !enableSound;
			AppSettings.getInstance().setUsePushSound(enableSound);
			soundToggle.setChecked(enableSound);
			break;
			
		case R.id.recipient_phone_number:
			// The phone number is saved exactly as typed, empty text included, and refreshValues
			// shows it on the next refresh.
			final LinearLayout container2;
			container2 = new LinearLayout(SettingsActivity.this);
			container2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			final EditText input2 = new EditText(SettingsActivity.this);
			input2.setText(AppSettings.getInstance().getPhoneNumber());
			input2.setInputType(InputType.TYPE_CLASS_NUMBER);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    input2.setLayoutParams(params2);
		    params2.setMargins(ScreenUtils.dpToPixels(6), ScreenUtils.dpToPixels(0), ScreenUtils.dpToPixels(6), ScreenUtils.dpToPixels(0));
			container2.addView(input2);

			DialogManager.getInstance().show(new DialogProvider() {
				
				@Override
				public Dialog createDialog() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle(getString(R.string.RS_EDIT_RECIPIENT_PHONE_NUMBER));
					builder.setView(container2);
					
					// Set up the buttons
					builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	String phoneNumber = input2.getText().toString();
					        
					        AppSettings.getInstance().setPhoneNumber(phoneNumber);
					        new Timer().schedule(new TimerTask() {
					            @Override
					            public void run() {
					                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					                imm.hideSoftInputFromWindow(input2.getWindowToken(), 0);
					            }
					        }, 400);
					        dialog.dismiss();
					    }
					});
					
					builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        new Timer().schedule(new TimerTask() {
					            @Override
					            public void run() {
					                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					                imm.hideSoftInputFromWindow(input2.getWindowToken(), 0);
					            }
					        }, 400);
					        dialog.dismiss();
					    }

					});
					
					new Timer().schedule(new TimerTask() {
			            @Override
			            public void run() {
			                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			                if(imm != null) {
			                    imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
			                }
			            }
			        }, 300);

					return builder.create();
				}
			});

			break;
			
		case R.id.encoding:
			DialogManager.getInstance().show(new DialogProvider() {
				
				@Override
				public Dialog createDialog() {
					// The list positions are CodePage indexes. The dialog opens with the current
					// code page checked, and picking an entry saves it through
					// fromIndex(item).toCodePage() and closes the dialog without any OK step. The
					// row text updates on the next refreshValues.
					String[] list = LocaleHelper.getCodePageNames();
					
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle(getString(R.string.RS_CHARACTER_ENCODING));
					builder.setSingleChoiceItems(list, LocaleHelper.getCurrentCodePage().toIndex(), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int item) {
			            	CodePage codePage = CodePage.fromIndex(item);
			            	AppSettings.getInstance().setCodePage(codePage.toCodePage());
			            	dialog.dismiss();
			            }
			        });
					
					builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					    }
					});
					return builder.create();
					
				}
			});

			break;
			
		case R.id.device_name:
			// The device name is saved as typed, with no trimming and no empty check.
			final LinearLayout containerName;
			containerName = new LinearLayout(SettingsActivity.this);
			containerName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			final EditText inputName = new EditText(SettingsActivity.this);
			inputName.setText(AppSettings.getInstance().getDeviceName());
			inputName.setInputType(EditorInfo.TYPE_CLASS_TEXT);
			
			LinearLayout.LayoutParams paramsName = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			inputName.setLayoutParams(paramsName);
			paramsName.setMargins(ScreenUtils.dpToPixels(6), ScreenUtils.dpToPixels(0), ScreenUtils.dpToPixels(6), ScreenUtils.dpToPixels(0));
			
			containerName.addView(inputName);
		    
		    DialogManager.getInstance().show(new DialogProvider() {
				
				@Override
				public Dialog createDialog() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle(getString(R.string.RS_DEVICE_NAME));
					builder.setView(containerName);
					
					// Set up the buttons
					builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        String deviceName = inputName.getText().toString();
					        AppSettings.getInstance().setDeviceName(deviceName);
					        
					        new Timer().schedule(new TimerTask() {
					            @Override
					            public void run() {
					                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					                imm.hideSoftInputFromWindow(inputName.getWindowToken(), 0);
					            }
					        }, 400);
					        dialog.dismiss();
					    }
					});
					
					builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        new Timer().schedule(new TimerTask() {
					            @Override
					            public void run() {
					                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					                imm.hideSoftInputFromWindow(inputName.getWindowToken(), 0);
					            }
					        }, 400);
					        dialog.dismiss();
					    }
					});
					
				    new Timer().schedule(new TimerTask() {
			            @Override
			            public void run() {
			                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			                if(imm != null) {
			                    imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
			                }
			            }
			        }, 300);
					return builder.create();
				}
			});
			
			break;
			
		case R.id.push_server_address:
			final LinearLayout containerPush;
			containerPush = new LinearLayout(SettingsActivity.this);
			containerPush.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			final EditText inputPush = new EditText(SettingsActivity.this);
			// The field starts from PushManager's current host. OK saves the text through
			// AppSettings.setPushAddress, while the row itself keeps reading PushManager in
			// refreshValues.
			inputPush.setText(PushManager.getInstance().getOemInfo().getPushHost());
			
			LinearLayout.LayoutParams paramsPush = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			inputPush.setLayoutParams(paramsPush);
			paramsPush.setMargins(ScreenUtils.dpToPixels(6), ScreenUtils.dpToPixels(0), ScreenUtils.dpToPixels(6), ScreenUtils.dpToPixels(0));
			
			containerPush.addView(inputPush);
		    
		    DialogManager.getInstance().show(new DialogProvider() {
				
				@Override
				public Dialog createDialog() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle("Edit push address");
					builder.setView(containerPush);
					
					// Set up the buttons
					builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	String pushAddress = inputPush.getText().toString();
					        AppSettings.getInstance().setPushAddress(pushAddress);
					        
					        new Timer().schedule(new TimerTask() {
					            @Override
					            public void run() {
					                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					                imm.hideSoftInputFromWindow(inputPush.getWindowToken(), 0);
					            }
					        }, 400);
					        dialog.dismiss();
					    }
					});
					
					builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        new Timer().schedule(new TimerTask() {
					            @Override
					            public void run() {
					                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					                imm.hideSoftInputFromWindow(inputPush.getWindowToken(), 0);
					            }
					        }, 400);
					        dialog.dismiss();
					    }

					});
					
					new Timer().schedule(new TimerTask() {
			            @Override
			            public void run() {
			                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			                if(imm != null) {
			                    imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
			                }
			            }
			        }, 300);

					return builder.create();
				}
			});

			break;
			
		case R.id.auto_logout_header:
			LinearLayout.LayoutParams numPicerParams= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			numPicerParams.gravity =Gravity.CENTER_VERTICAL;
			
			// Picker positions 0 to 3 show the labels disabled, 1, 5 and 10 minutes. The stored
			// minutes map onto positions (1→1, 5→2, 10→3, and anything else to 0), and blocking
			// descendant focus keeps the picker's text field from opening a keyboard. This dialog
			// is built and shown directly rather than through DialogManager.
			final NumberPicker numPicker = new NumberPicker(this);
			numPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			numPicker.setMinValue(0);
			numPicker.setMaxValue (3);
			
			switch(AppSettings.getInstance().getTimeInterval()){
			case 1:
				numPicker.setValue(1);
				break;
			case 5:
				numPicker.setValue(2);
				break;
				
			case 10:
				numPicker.setValue(3);
				break;
			default:
				numPicker.setValue(0);
				break;
			}
			numPicker.setDisplayedValues(new String[]{getString(R.string.RS_DISABLED), getString(R.string.RS_MINUTE_1),getString(R.string.RS_MINUTE_5), getString(R.string.RS_MINUTE_10)});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(numPicker);
			builder.setTitle(getString(R.string.RS_AUTOLOGOUT_SETUP_MESSAGE));
			builder.setPositiveButton(R.string.RS_OK, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Maps the position back to minutes. For example, position 2 saves 5 and
					// position 3 saves 10. Only AppSettings changes here; the row text is
					// rewritten by the next refreshValues.
					int interval = 1;
					if (numPicker.getValue() == 0){
						interval = 0;
					}
					else if(numPicker.getValue() == 1){
						interval = 1;
					}
					else if(numPicker.getValue() == 2){
						interval = 5;
					}
					else if(numPicker.getValue() == 3){
						interval = 10;
					}
					else {
						interval = 0;
					}
					AppSettings.getInstance().setTimeInterval(interval);
				}
			});
			builder.setNegativeButton(R.string.RS_CANCEL, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
			
		case R.id.password_lock:
			if (ClickGuard.isBusy()) {
				return;
			}
			
			ClickGuard.acquire();
			
			// Guarded launch; when this screen returns, onActivityResult refreshes the ON/OFF
			// text.
			intent = new Intent(this, PasswordLockSettingsActivity.class);
			requestCode = R.id.password_lock;
			startActivityForResult(intent, requestCode);
			break;
			
		case R.id.export_settings:
			// requestPermission receives the permission, the export_settings request code and a
			// denial dialog. When it returns true the file is shared at once; otherwise a grant
			// arriving later through onRequestPermissionsResult with the same code calls
			// shareSettingsFile.
			AlertDialog.Builder permissionAlertDialog = new AlertDialog.Builder(this);
			permissionAlertDialog.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
			permissionAlertDialog.setMessage(R.string.RS_ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE_MSG);
			permissionAlertDialog.setPositiveButton(R.string.RS_OK, null);
			if (requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,R.id.export_settings,permissionAlertDialog.create())) {
				shareSettingsFile();
			}
			break;
		case R.id.global_export_settings:
			AlertDialog.Builder permissionAlertDialog1 = new AlertDialog.Builder(this);
			permissionAlertDialog1.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
			permissionAlertDialog1.setMessage(R.string.RS_ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE_MSG);
			permissionAlertDialog1.setPositiveButton(R.string.RS_OK, null);
			// Uses the export_settings request code as well, so a grant delivered later is handled
			// by the export_settings branch of onRequestPermissionsResult, which calls
			// shareSettingsFile.
			if (requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,R.id.export_settings,permissionAlertDialog1.create())) {
				exportAndOpenSettings();
			}
			break;
		case R.id.copyright:
			DialogManager.getInstance().show(new DialogProvider() {
				
				@Override
				public Dialog createDialog() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle(getString(R.string.RS_COPYRIGHT));
					final MainScreenLayout mainScreenLayout = new MainScreenLayout(SettingsActivity.this);
					builder.setView(mainScreenLayout);
					builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	dialog.dismiss();
					    }
					});
					return builder.create();
				}
			});
			break;
			
		case R.id.eula:
			if (ClickGuard.isBusy()) {
				return;
			}
			
			ClickGuard.acquire();
			
			intent = new Intent(this, EndUserLicenseAgreementActivity.class);
			requestCode = R.id.eula;
			startActivityForResult(intent, requestCode);
			break;
		case R.id.open_source_licenses:
			if (ClickGuard.isBusy()) {
				return;
			}
			
			ClickGuard.acquire();
			
			intent = new Intent(this, OpenSourceLicensesActivity.class);
			requestCode = R.id.open_source_licenses;
			startActivityForResult(intent, requestCode);
			break;
		case R.id.nsok_logout:
			DialogManager.getInstance().show(new DialogProvider() {
				
				@Override
				public Dialog createDialog() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle(R.string.nsok_log_out);
					builder.setMessage(R.string.nsok_log_out_msg);
					
					builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	dialog.dismiss();
					    	// The saved password is cleared and auto-login turned off, and the
					    	// credentials are saved before LoginManager logs out. RESULT_OK is set
					    	// before finish so the calling screen can react to the logout.
					    	CredentialStore.Credentials credentials = CredentialStore.getInstance().getCredentials();
					    	credentials.password = "";
							credentials.autoLogin = false;
							CredentialStore.getInstance().setCredentials(credentials);
							CredentialStore.getInstance().save(SettingsActivity.this);
							LoginManager.getInstance().logout();
							
							setResult(RESULT_OK);
							
					        finish();
					    }
					});
					
					builder.setNegativeButton(R.string.RS_CANCEL, new  DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	dialog.dismiss();
					    }
					});
					return builder.create();
				}
			});
			break;

		case R.id.install_bonjour:
			String bonjourUrl;
			// Opens the store listing through the market: scheme. If no installed app handles it,
			// the exception is swallowed and the tap does nothing.
			bonjourUrl = String.format("market://details?id=%s", "com.grokkt.android.bonjour");
			Intent bonjourIntent = new Intent(Intent.ACTION_VIEW);
			bonjourIntent.setData(Uri.parse(bonjourUrl));
			
			try {
				startActivity(bonjourIntent);
			} catch (ActivityNotFoundException e) {
				// No application can open the store page.
			}
			break;
			
		case R.id.rar_local_scanner:
				// Unguarded launch; its result still clears the busy flag.
				intent = new Intent(this, LocalScannerActivity.class);
				requestCode = R.id.rar_local_scanner;
				startActivityForResult(intent, requestCode);
			break;
			
		case R.id.stream_header:
	
			LinearLayout.LayoutParams numPicerParams1= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			numPicerParams1.gravity =Gravity.CENTER_VERTICAL;
			
			// Positions 0 and 1 are the main and sub streams; a stored 1 selects position 1, and
			// anything else selects 0.
			final NumberPicker streamPicker = new NumberPicker(this);
			streamPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			streamPicker.setMinValue(0);
			streamPicker.setMaxValue (1);

			
			switch(AppSettings.getInstance().getUseSecondStream()){
			case 1:
				streamPicker.setValue(1);
				break;
			default:
				streamPicker.setValue(0);
				break;
			}
			streamPicker.setDisplayedValues(new String[]{getString(R.string.RS_MAIN_STREAM), getString(R.string.RS_SUB_STREAM)});
			
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setView(streamPicker);
			builder1.setTitle(getString(R.string.RS_PRIORITY));
			builder1.setPositiveButton(R.string.RS_OK, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen position is saved directly as the stream value, 0 for main and 1
					// for sub.
					int stream = 0;
					if (streamPicker.getValue() == 0){
						stream = 0;
					}
					else if(streamPicker.getValue() == 1){
						stream = 1;
					}
					AppSettings.getInstance().setUseSecondStream(stream);
				}
			});
			builder1.setNegativeButton(R.string.RS_CANCEL, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog dialog1 = builder1.create();
			dialog1.show();
			break;

		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// Clears the busy flag first, because it is static and a previous instance may have left
		// it set. Screens that are not large are locked to portrait.
		super.onCreate(savedInstanceState);		
		
		ClickGuard.release();
		
		if (!DeviceUtils.isLargeScreen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Registers one matcher per hidden command. The first five runnables only show sections:
		// CallbackAction the push server section, RunnableAction the server section, QueryAction
		// the FEN querier, HowAmIAction NAT discovery and ScannerAction the etc section. They run
		// before the sections exist, hence the null checks.
		CommandMatcher.getInstance().register(Actions.CallbackAction.CLASS_NAME, Actions.CallbackAction.createAction(new Runnable() {
			
			@Override
			public void run() {
				if (pushServerSection != null) {
					pushServerSection.setVisibility(View.VISIBLE);
				}
			}
		}));
		CommandMatcher.getInstance().register(Actions.RunnableAction.CLASS_NAME, Actions.RunnableAction.createAction(new Runnable() {
			
			@Override
			public void run() {
				if (serverSection != null) {
					serverSection.setVisibility(View.VISIBLE);
				}
			}
		}));
		CommandMatcher.getInstance().register(Actions.QueryAction.CLASS_NAME, Actions.QueryAction.createAction(new Runnable() {
			
			@Override
			public void run() {
				if (fenQuerierSection != null) {
					fenQuerierSection.setVisibility(View.VISIBLE);
				}
			}
		}));
		CommandMatcher.getInstance().register(Actions.HowAmIAction.CLASS_NAME, Actions.HowAmIAction.createAction(new Runnable() {
			
			@Override
			public void run() {
				if (natDiscoverySection != null) {
					natDiscoverySection.setVisibility(View.VISIBLE);
				}
			}
		}));
		CommandMatcher.getInstance().register(Actions.ScannerAction.CLASS_NAME, Actions.ScannerAction.createAction(new Runnable() {
			
			@Override
			public void run() {
				if (etcSection != null) {
					etcSection.setVisibility(View.VISIBLE);
				}
			}
		}));
		CommandMatcher.getInstance().register(Actions.IpsAction.CLASS_NAME, Actions.IpsAction.createAction(new Runnable() {
			@Override
			public void run() {
				String message;
				// The first run turns on the debug-sites and multi-site flags; later runs only
				// toast that they are already on.
				if (!FeatureFlags.debugSitesEnabled) {
					message = "IPS Checker is enabled";
					FeatureFlags.debugSitesEnabled = true;
					FeatureFlags.multiSiteEnabled = true;
				} else {
					message = "IPS Checker is already enabled";
				}
				Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();				
			}
		}));
		
		CommandMatcher.getInstance().register(Actions.FenConnectionAction.CLASS_NAME, Actions.FenConnectionAction.createAction(new Runnable() {	
			@Override
			public void run() {
				// Turns the playback feature flag on and never turns it off.
				if (FeatureFlags.playbackEnabled == false) {
					FeatureFlags.playbackEnabled = true;
				}				
			}
		}));
		
		// These matchers are registered with their shared ACTION instances instead of runnables
		// from this activity, so matching them changes no views on this screen.
		CommandMatcher.getInstance().register(Actions.MultiChannelSearchAction.CLASS_NAME, Actions.MultiChannelSearchAction.ACTION);
		CommandMatcher.getInstance().register(Actions.MultiCameraWatchAction.CLASS_NAME, Actions.MultiCameraWatchAction.ACTION);
		CommandMatcher.getInstance().register(Actions.MultiDeviceWatchAction.CLASS_NAME, Actions.MultiDeviceWatchAction.ACTION);
		
		CommandMatcher.getInstance().register(Actions.PimpMyRedAction.CLASS_NAME, Actions.PimpMyRedAction.createAction(new CommandMatcher.ArgumentCallback() {
			public void handleArguments(List<String> args) {
				// The first argument is compared against known names ignoring case, and with no
				// arguments or an unknown name the current OEM id is kept. For example, args
				// ["TYPE1"] selects OEM_ID_TYPE1. The resulting id is applied to RCore and its
				// name is shown in a toast.
				OemId oemId = AppInfo.getOemId();
				if (args != null && !args.isEmpty()) {
					String name = args.get(0);
					if (name.compareToIgnoreCase("type1") == 0) {
						oemId = OemId.OEM_ID_TYPE1;
					} else if (name.compareToIgnoreCase("kt") == 0) {
						oemId = OemId.OEM_ID_KT;
					} else if (name.compareToIgnoreCase("s1") == 0) {
						oemId = OemId.OEM_ID_S1;
					} else if (name.compareToIgnoreCase("siemens") == 0) {
						oemId = OemId.OEM_ID_SIEMENS;
					} else if (name.compareToIgnoreCase("revo") == 0) {
						oemId = OemId.OEM_ID_REVO;
					} else if (name.compareToIgnoreCase("speco") == 0) {
						oemId = OemId.OEM_ID_SPECO;
					} else if (name.compareToIgnoreCase("adt") == 0) {
						oemId = OemId.OEM_ID_ADT;
					} else if (name.compareToIgnoreCase("atv") == 0) {
						oemId = OemId.OEM_ID_ATV;
					} else if (name.compareToIgnoreCase("tis") == 0) {
						oemId = OemId.OEM_ID_TIS;
					}
				}
				RCore.getInstance().setOEM(oemId.toREDOEMID());
				Toast.makeText(SettingsActivity.this, oemId.name(), Toast.LENGTH_SHORT).show();				
			}
		}));
		
		CommandMatcher.getInstance().register(Actions.UriSchemeAction.CLASS_NAME, Actions.UriSchemeAction.ACTION);
		
		// The view tree is an outer vertical layout holding a ScrollView, which holds innerLayout.
		// Both outer views use the same ColorResolver background key.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(ColorResolver.getColor(11212000));
		
		ScrollView scrollView = new ScrollView(this);
		scrollView.setId(R.id.scroll_view);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		scrollView.setBackgroundColor(ColorResolver.getColor(11212000));
		layout.addView(scrollView);
		setContentView(layout);
		
		LinearLayout innerLayout = new LinearLayout(this);
		innerLayout.setId(R.id.inner_layout);
		// Uses FrameLayout params because ScrollView is a FrameLayout subclass and lays its single
		// child out by those params.
		innerLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(innerLayout);
				
		// Building the sections assigns the toggle and two-text row fields, so this must finish
		// before onResume calls refreshValues.
		blankSection = buildBlankSection();
    	serverSection = buildServerSection();
    	fenQuerierSection = buildFenQuerierSection();
    	natDiscoverySection = buildNatDiscoverySection();
    	viewSection = buildViewSection();
    	pushServerSection = buildPushServerSection();
    	notificationSection = buildNotificationSection();
    	networkSection = buildNetworkSection();
    	ptzSection = buildPtzSection();
    	autoLogoutSection = buildAutoLogoutSection();
    	backupSection = buildBackupSection();
    	passwordSection = buildPasswordSection();
    	aboutSection = buildAboutSection();
    	etcSection = buildEtcSection();
    	globalBackupSection = buildGlobalBackupSection();
    	streamSection = buildStreamSection();
    	
    	// Visibility rules follow. Each section starts visible and is hidden by an OEM check,
    	// unless a matcher that has already matched calls for it to stay shown.
    	if (!OemFamilyChecks.isNeverEnabled()) {
    		blankSection.setVisibility(View.GONE);
    	}
    	
    	if (!OemFamilyChecks.isNotSiemensSktKtNsok()) {
    		serverSection.setVisibility(View.GONE);
    		
    		// Matcher state persists in the singleton, so a section revealed during an earlier
    		// visit is shown again on re-entry.
    		if (CommandMatcher.getInstance().isMatched(Actions.RunnableAction.CLASS_NAME)) {
    			serverSection.setVisibility(View.VISIBLE);
    		}
    	}
    	
    	if (!CommandMatcher.getInstance().isMatched(Actions.QueryAction.CLASS_NAME)) {
    		fenQuerierSection.setVisibility(View.GONE);
    	}
    	
    	if (!CommandMatcher.getInstance().isMatched(Actions.HowAmIAction.CLASS_NAME)) {
    		natDiscoverySection.setVisibility(View.GONE);
    	}
    	
    	// Outside the SDK8-plus OEM group both the notification and push server sections are
    	// hidden. Inside it, the push server section is hidden anyway and comes back only once
    	// CallbackAction has matched.
    	if (!OemChecks.isSdk8PlusOemGroup()) {
    		notificationSection.setVisibility(View.GONE);
    		pushServerSection.setVisibility(View.GONE);
    	} else {
    		pushServerSection.setVisibility(View.GONE);
    		
    		if (CommandMatcher.getInstance().isMatched(Actions.CallbackAction.CLASS_NAME)) {
    			pushServerSection.setVisibility(View.VISIBLE);
    		}
    	}
    	
    	if (!OemFamilyChecks.isNotNsokOemUi()) {
    		backupSection.setVisibility(View.GONE);
    	}
    	
    	if (!OemFamilyChecks.isNotNsokOemQ()) {
    		passwordSection.setVisibility(View.GONE);
    	}
    	
    	// The empty branch leaves the etc section visible.
    	if (OemChecks.isFenSupport() || CommandMatcher.getInstance().isMatched(Actions.ScannerAction.CLASS_NAME)) {
    		
    	} else {
    		etcSection.setVisibility(View.GONE);
    	}
    	
    	if (!OemFamilyChecks.isNotNsokOemR()) {
    		ptzSection.setVisibility(View.GONE);
    	}
    	
    	if (!OemFamilyChecks.isApolloOem()) {
			autoLogoutSection.setVisibility(View.GONE);
		}
    	
    	if (!OemChecks.isLegacyOem()) {
    		streamSection.setVisibility(View.GONE);
    	}
    	
    	// These two sections are hidden for every OEM; only code that changes their visibility
    	// later could show them.
    	globalBackupSection.setVisibility(View.GONE);
    	viewSection.setVisibility(View.GONE);
    	
    	// The order of these calls sets the on-screen order, which differs from the build order:
    	// the global backup section sits right after backup, and stream comes before about.
    	innerLayout.addView(blankSection);
    	innerLayout.addView(serverSection);
    	innerLayout.addView(fenQuerierSection);
    	innerLayout.addView(natDiscoverySection);
    	innerLayout.addView(viewSection);
    	innerLayout.addView(pushServerSection);
    	innerLayout.addView(notificationSection);
    	innerLayout.addView(networkSection);
    	innerLayout.addView(ptzSection);
    	innerLayout.addView(autoLogoutSection);
    	innerLayout.addView(backupSection);
    	innerLayout.addView(globalBackupSection);
    	innerLayout.addView(passwordSection);
    	innerLayout.addView(streamSection);
    	innerLayout.addView(aboutSection);
    	innerLayout.addView(etcSection);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Settings are loaded before refreshValues, so the rows show persisted values, including
		// changes made in other screens.
		AppSettings.getInstance().loadSettings(this);
		AppSettings.getInstance().setListener(this);
		refreshValues();
	}
	
	@Override
	public void onPause() {
		// Saves every pending change, such as toggles or dialog edits, before the activity leaves
		// the foreground.
		AppSettings.getInstance().saveSettings(this);
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Clears the busy flag so a later instance is not blocked, even when a launched screen
		// never returned a result here. Settings are saved once more.
		ClickGuard.release();
		AppSettings.getInstance().saveSettings(this);
		super.onDestroy();
	}
	
	/**
	 * Serializes every registered site to JSON, writes it to the setup file and offers it through
	 * the share chooser. Any serialization or write failure shows RS_FILE_IO_FAILURE and clears
	 * the busy flag. On success the flag stays set until the chooser returns with the
	 * export_settings code.
	 */
	private void shareSettingsFile() {
		if (ClickGuard.isBusy()) {
			return;
		}
		ClickGuard.acquire();
		String jsonString = null;
		
		try {
			jsonString = SiteListJsonCodec.toJsonCurrent(SiteRegistry.getInstance().getAllSites());
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.RS_FILE_IO_FAILURE, Toast.LENGTH_SHORT).show();
			ClickGuard.release();
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.RS_FILE_IO_FAILURE, Toast.LENGTH_SHORT).show();
			ClickGuard.release();
			return;
		}
		
		// The file name is the setup path, a dot and the OEM app id, so an app id of X is written
		// to ".../Setup.X", replacing any earlier export.
		File settingsFile = new File(setupFilePath + "." + OemChecks.getOemAppId());
		
		try {
			FileOutputStream fileOs = new FileOutputStream(settingsFile);
			// getBytes uses the platform's default charset.
			fileOs.write(jsonString.getBytes());
			fileOs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.RS_FILE_IO_FAILURE, Toast.LENGTH_SHORT).show();
			ClickGuard.release();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.RS_FILE_IO_FAILURE, Toast.LENGTH_SHORT).show();
			ClickGuard.release();
			return;
		}
		
		// The authority is the package name plus ".provider", which has to match a FileProvider
		// declared for this package, or getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(getBaseContext(), this.getApplicationContext().getPackageName() + ".provider", settingsFile);

		Time time = new Time();
	    time.setToNow();
	    // format3339(false) gives a full date and time rather than just a date. The subject
	    // becomes "[" + app name + "] Setting, " followed by that timestamp, and the body is the
	    // timestamp alone.
	    String timeStamp = time.format3339(false);
	    String subject = "[" + getString(R.string.APP_NAME) +"] Setting, " + timeStamp;
	    

		Intent intent = new Intent(Intent.ACTION_SEND);
		// A single empty recipient, so the mail app leaves the To field for the user to fill in.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, timeStamp);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType(OemChecks.getContentType());
		// Started for a result with the export_settings code, so onActivityResult clears the busy
		// flag when the chooser flow returns.
		startActivityForResult(Intent.createChooser(intent, getString(R.string.RS_EXPORT_SETTINGS_CONFIRM)), R.id.export_settings);
	}

	/**
	 * Same as shareSettingsFile, except that it uses the global JSON form and a fixed file name,
	 * and opens the file with a VIEW intent of a custom MIME type, granting the receiver read
	 * access. It starts the receiver without waiting for a result and finishes this activity, so
	 * onDestroy is what clears the busy flag.
	 */
	private void exportAndOpenSettings() {
		if (ClickGuard.isBusy()) {
			return;
		}
		ClickGuard.acquire();
		String jsonString = null;

		try {
			jsonString = SiteListJsonCodec.toJsonGlobal(SiteRegistry.getInstance().getAllSites());
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.RS_FILE_IO_FAILURE, Toast.LENGTH_SHORT).show();
			ClickGuard.release();
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.RS_FILE_IO_FAILURE, Toast.LENGTH_SHORT).show();
			ClickGuard.release();
			return;
		}

		File settingsFile = new File(setupFilePath + ".idis");

		try {
			FileOutputStream fileOs = new FileOutputStream(settingsFile);
			fileOs.write(jsonString.getBytes());
			fileOs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.RS_FILE_IO_FAILURE, Toast.LENGTH_SHORT).show();
			ClickGuard.release();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.RS_FILE_IO_FAILURE, Toast.LENGTH_SHORT).show();
			ClickGuard.release();
			return;
		}

		Uri dataUri = FileProvider.getUriForFile(getBaseContext(), this.getApplicationContext().getPackageName() + ".provider", settingsFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(dataUri, "application/idis");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);

		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i(logTag, "onRequestPermissionsResult");
		
		// Only the export_settings request code is handled. A grant runs shareSettingsFile, a
		// denial is only logged, and an empty grantResults array (an interrupted request) is
		// ignored.
		if (requestCode == R.id.export_settings) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.i(logTag, "onRequestPermissionsResult granted");
				shareSettingsFile();
			} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
				Log.i(logTag, "onRequestPermissionsResult denied");
			}
		}
	}
	
}
