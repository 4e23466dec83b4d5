/*
 * Builds the login screen in code, fills it from saved credentials, and logs in to the server when
 * the login button is tapped, or right away when auto-login was saved. onCreate loads
 * CredentialStore, builds the LoginFormView and wires its listeners. login() copies the form into
 * LoginManager, runs the blocking login on a worker thread, then returns to the UI thread to open
 * SiteListActivity or show an error dialog. Credentials go into the store only on success or on
 * the skip-login ID, and the store is saved in onDestroy. The hidden tap counters are activity
 * fields that the inner form changes.
 */
package com.zennenor.android.rasmobile.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.FeatureFlags;
import com.zennenor.android.rasmobile.data.CredentialStore;
import com.zennenor.android.rasmobile.redx.LoginManager;
import com.zennenor.android.rasmobile.redx.LoginManager.LoginResult;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.redx.RNSOKTotalInfo;
import com.matrixnetwork.android.matrixvideo.R;

public class NSOKLoginActivity extends MessageBaseActivity {
	
	@Override
	public void handleMessage(int what, Bundle data) {
		
	}

	@Override
	protected int getHeaderBackgroundRes() {
		// No header background resource is given, and createHeaderView returns null, so this
		// screen sets up no header view of its own.
		return 0;
	}

	@Override
	protected ViewGroup createHeaderView() {
		return null;
	}

	@Override
	public void initHeader() {
		
	}

	@Override
	protected void unsubscribeAll() {
		
	}

	/**
	 * Inner, non-static form view, so it reaches the activity's tap counters directly; onCreate
	 * and login() touch its fields only through the public setters and getters at the end.
	 */
	class LoginFormView extends LinearLayout {
		/**
		 * Row view ids are assigned in the constructor before any row is built, because each row
		 * sets its id and the final fields are then found by these same ids.
		 */
		int idFieldId;
		int passwordFieldId;
		int autoLoginId;
		int loginButtonId;
		int privacyButtonId;
		
		final EditText idField;
		final EditText passwordField;
		final Button autoLoginCheckBox;
		final Button loginButton;
		final Button privacyButton;
		/**
		 * Initialised at declaration, so it already exists when the constructor's createInputField
		 * calls attach it to both text fields.
		 */
		final TextWatcher textWatcher = new LoginTextWatcher();
		
		/**
		 * Stacks, on white: a top-right back image, a centred logo 24 dp lower, the ID, password
		 * and auto-login rows 72 dp below that, and the login and privacy buttons 88 dp further
		 * down.
		 */
		public LoginFormView(Context context) {
			super(context);
			
			setBackgroundColor(0);
			setBackgroundColor(Color.WHITE);
			setOrientation(VERTICAL);
			
			LinearLayout backLayout = new LinearLayout(context);
			backLayout.setOrientation(VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			backLayout.setGravity(Gravity.TOP|Gravity.RIGHT);
			backLayout.setLayoutParams(lp);
			addView(backLayout);
			
			
			ImageView backImageView = new ImageView(context);
			backImageView.setBackgroundResource(R.drawable.login_back);
			backImageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			backImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Counts taps on the back image; the logo handler reads it together with
					// logoTapCount.
					backTapCount++;
				}
			});
			
			backLayout.addView(backImageView);

			
			LinearLayout logoLayout = new LinearLayout(context);
			backLayout.setOrientation(VERTICAL);
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, ScreenUtils.dpToPixels(24), 0, 0);
			logoLayout.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			logoLayout.setLayoutParams(lp);
			addView(logoLayout);
			
			
			ImageView logoImageView = new ImageView(context);
			logoImageView.setBackgroundResource(R.drawable.login_logo);
			logoLayout.addView(logoImageView);
			logoImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					logoTapCount++;
					
					// ten taps on both the back image and the logo switch to the debug server
					if(backTapCount >= 10 && logoTapCount >= 10) {
						// If the flag is already on, only a notice is shown, and the flag is never
						// turned off here.
						if(!FeatureFlags.debugOverlayEnabled) {
							FeatureFlags.debugOverlayEnabled = true;
							Toast.makeText(getBaseContext(), "디버그 서버 : http://webtest.acme.example:18080/web/AcmeWebService.jws", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getBaseContext(), "디버그 서버로 동작 중 입니다.", Toast.LENGTH_LONG).show();
						}
						// Both counters reset after either branch, so another ten taps on each
						// image are needed to trigger again.
						logoTapCount = 0;
						backTapCount = 0;
					}
				}
			});

			LinearLayout formLayout = new LinearLayout(context);
			formLayout.setOrientation(VERTICAL);
			lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
			lp.setMargins(0, ScreenUtils.dpToPixels(72), 0, 0);
			formLayout.setLayoutParams(lp);
			addView(formLayout);

			// generateViewId exists only from API 17. Older devices get fixed ids instead;
			// findViewById below returns the first match, so these five must stay distinct.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				idFieldId = View.generateViewId();
				passwordFieldId = View.generateViewId();
				autoLoginId = View.generateViewId();
				loginButtonId = View.generateViewId();
				privacyButtonId = View.generateViewId();
			}
			else {
				idFieldId = 100000;
				passwordFieldId = 100001;
				loginButtonId = 100002;
				autoLoginId = 100003;
				privacyButtonId = 100004;
			}
			formLayout.addView(createIdRow(context, idFieldId));

			LinearLayout separator = new LinearLayout(context);
			separator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPixels(1)));
			separator.setBackgroundColor(Color.rgb(0xCC, 0xCC, 0xCC));
			formLayout.addView(separator);
			formLayout.addView(createPasswordRow(context, passwordFieldId));
			
			separator = new LinearLayout(context);
			separator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPixels(1)));
			separator.setBackgroundColor(Color.rgb(0xCC, 0xCC, 0xCC));
			formLayout.addView(separator);
			formLayout.addView(createAutoLoginRow(context, autoLoginId));
			
			// Looked up only after the rows are added to formLayout, which is already a child of
			// this view; looking them up earlier would give null.
			idField = (EditText)findViewById(idFieldId);
			passwordField = (EditText)findViewById(passwordFieldId);
			autoLoginCheckBox = (Button)findViewById(autoLoginId);
			
			LinearLayout buttonLayout = new LinearLayout(context);
			buttonLayout.setOrientation(VERTICAL);
			lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
			lp.setMargins(0, ScreenUtils.dpToPixels(88), 0, 0);
			buttonLayout.setLayoutParams(lp);
			addView(buttonLayout);
			buttonLayout.addView(createLoginButtonRow(context, loginButtonId));
			buttonLayout.addView(createPrivacyButtonRow(context, privacyButtonId));
			// loginButton is assigned last, so the text watcher must not fire before this point;
			// the constructor itself never sets any field text.
			loginButton = (Button)findViewById(loginButtonId);
			privacyButton = (Button)findViewById(privacyButtonId);
		}

		private final View createIdRow(Context context, int editId) {
			return createInputField(context, editId, false);
		}
		
		private final View createPasswordRow(Context context, int editId) {
			return createInputField(context, editId, true);
		}
		
		/**
		 * Builds one transparent single-line row. With forPassword it masks the input, turns off
		 * the full-screen extract editor and replaces the ID hint with a password hint.
		 */
		private final View createInputField(Context context, int editId, boolean forPassword) {
			LinearLayout layout = new LinearLayout(context);
			layout.setBackgroundColor(Color.TRANSPARENT);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;

			EditText idEdit = new EditText(context);
			idEdit.setId(editId);
			idEdit.setTextColor(Color.BLACK);
			idEdit.setSingleLine();
			idEdit.setBackgroundColor(Color.TRANSPARENT);
			idEdit.setTextColor(Color.rgb(0x5D, 0x5D, 0x5D));
			idEdit.setHint("ID");
			if(forPassword) {
				idEdit.setTransformationMethod(new PasswordTransformationMethod());
				idEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				idEdit.setHint("Password");
			}
			idEdit.setLayoutParams(lp);
			idEdit.addTextChangedListener(textWatcher);
			
			layout.addView(idEdit);
			
			return layout;
		}
		
		class LoginTextWatcher implements TextWatcher {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Recomputed on every edit of either field: the button is enabled only when both
				// are non-empty, so ID "abc" with an empty password disables it. setUserId and
				// setPassword in onCreate also trigger this.
				loginButton.setEnabled(!idField.getText().toString().isEmpty() && !passwordField.getText().toString().isEmpty());
			}
		}
		
		
		private final View createLoginButtonRow(Context context, int loginButtonId) {			
			final Button loginButton = new Button(context);
			loginButton.setId(loginButtonId);
			loginButton.setBackgroundResource(R.drawable.nsok_login_btn);
			// The first matching state set wins. A disabled button matches only the last entry,
			// because a plain Button is not checkable, so the login text is white in every state.
			loginButton.setTextColor(new ColorStateList(new int[][]{
					new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
					new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
					new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},
					new int[]{android.R.attr.state_enabled},
					new int[]{-android.R.attr.state_checkable},
				},
				new int[]{
					Color.rgb(0xFF, 0xFF, 0xFF),
					Color.rgb(0xFF, 0xFF, 0xFF),
					Color.rgb(0xFF, 0xFF, 0xFF),
					Color.WHITE,
					Color.WHITE,
				}));
			loginButton.setText(R.string.nsok_log_in);
			loginButton.setGravity(Gravity.CENTER);
			loginButton.setPadding(0, 0, 0, 0);
			loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			loginButton.setLayoutParams(lp);
			
			LinearLayout layout = new LinearLayout(context);
			layout.setBackgroundColor(Color.TRANSPARENT);
			layout.addView(loginButton);
			
			return layout;
		}
		
		private final View createPrivacyButtonRow(Context context, int privacyButtonId) {			
			final Button privacyButton = new Button(context);
			privacyButton.setId(privacyButtonId);
			privacyButton.setBackgroundResource(R.drawable.nsok_login_pribtn);
			// Same state order as the login button: enabled text that is focused, pressed or
			// selected uses the orange shade; plain enabled and disabled text is black.
			privacyButton.setTextColor(new ColorStateList(new int[][]{
					new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
					new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
					new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},
					new int[]{android.R.attr.state_enabled},
					new int[]{-android.R.attr.state_checkable},
				},
				new int[]{
					Color.rgb(0xDE, 0x5A, 0x00),
					Color.rgb(0xDE, 0x5A, 0x00),
					Color.rgb(0xDE, 0x5A, 0x00),
					Color.BLACK,
					Color.BLACK,
				}));
			privacyButton.setText("개인정보방침");
			privacyButton.setGravity(Gravity.CENTER);
			privacyButton.setPadding(0, 0, 0, 0);
			privacyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			privacyButton.setLayoutParams(lp);
			
			LinearLayout layout = new LinearLayout(context);
			layout.setBackgroundColor(Color.TRANSPARENT);
			layout.addView(privacyButton);
			
			return layout;
		}
		
		
		/**
		 * The auto-login toggle is a plain Button whose selected state acts as the check mark. The
		 * label sits 150 dp from the left edge, followed by a 42 dp square button.
		 */
		private final View createAutoLoginRow(Context context, int autoLoginId) {
			LinearLayout layout = new LinearLayout(context);
			layout.setBackgroundColor(Color.TRANSPARENT);
			layout.setOrientation(HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
			lp.setMargins(ScreenUtils.dpToPixels(150), 0, 0, 0);
			
			TextView textView = new TextView(context);
			textView.setText("자동로그인");
			textView.setTextColor(Color.rgb(0, 0, 0));
			
			textView.setLayoutParams(lp);
			layout.addView(textView);
			
			
			final Button checkBox = new Button(context);
			checkBox.setId(autoLoginId);
			checkBox.setBackgroundResource(R.drawable.nsok_login_checkbox);
			checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flips the selection on each tap; isAutoLogin and setAutoLogin read and write
					// this same state.
					checkBox.setSelected(!checkBox.isSelected());
				}
			});
			
			lp = new LinearLayout.LayoutParams(ScreenUtils.dpToPixels(42), ScreenUtils.dpToPixels(42));
			lp.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
			checkBox.setLayoutParams(lp);
			layout.addView(checkBox);
			
			return layout;
		}
		
		public String getUserId() {
			return idField.getText().toString();
		}
		
		public void setLoginListener(View.OnClickListener l) {
			loginButton.setOnClickListener(l);
		}

		public void setUserId(String userId) {
			idField.setText(userId);
		}

		public void setAutoLogin(boolean autoLogin) {
			autoLoginCheckBox.setSelected(autoLogin);
		}

		public String getPassword() {
			return passwordField.getText().toString();
		}

		public void setPrivacyListener(View.OnClickListener l) {
			privacyButton.setOnClickListener(l);
		}

		public void setPassword(String password) {
			passwordField.setText(password);
		}

		public boolean isAutoLogin() {
			return autoLoginCheckBox.isSelected();
		}
	}
	
	/**
	 * Maps a login result to its message string. SUCCESS and any value not listed fall through to
	 * RS_NSOK_ERROR_1003.
	 */
	private static final int toErrorMessageId(LoginResult result) {
		switch(result) {
		case LOGIN_FAILED:
			return R.string.RS_NSOK_ERROR_1;
		case CONTRACT_TERMINATED:
			return R.string.RS_NSOK_ERROR_2;
		case NO_IP:
			return R.string.RS_NSOK_ERROR_3;
		case PASSWORD_EXPIRED:
			return R.string.RS_NSOK_ERROR_7;
		case SERVER_DB_FAILED:
			return R.string.RS_NSOK_ERROR_98;
		case UNKOWN:
			return R.string.RS_NSOK_ERROR_99;
		case FAILED_MANY_TIMES:
			return R.string.RS_NSOK_ERROR_6;
		case LOGIN_TOO_MANY_TIMES:
			return R.string.RS_NSOK_ERROR_8;
		case ENCRYPT_FAILED:
			return R.string.RS_NSOK_ERROR_1001;
		case DECRYPT_FAILED:
			return R.string.RS_NSOK_ERROR_1002;
		}
		return R.string.RS_NSOK_ERROR_1003;
	}
	
	// user ID that skips the server login
    public static String skipLoginKey = "##loginSkip##";
    
	private NSOKLoginActivity.LoginFormView loginForm;
    private ProgressDialog progressDialog;
    /**
     * Counters for the hidden debug switch; only the form's back-image and logo listeners change
     * them.
     */
    private int backTapCount = 0;  
    private int logoTapCount = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setBarsVisible(false);
			
		CredentialStore.getInstance().load(this);
		// The store must be loaded before its credentials are read; the form is prefilled from
		// this snapshot.
		final CredentialStore.Credentials c = CredentialStore.getInstance().getCredentials();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.RS_CONNECTING));
		// Not cancelable, so the user cannot dismiss it while a login runs. The login result hides
		// it, and onStop dismisses it.
		progressDialog.setCancelable(false);

		loginForm = new LoginFormView(this);
		loginForm.setUserId(c.userId);
		// The password and check mark are restored only when auto-login was saved; otherwise only
		// the ID is filled in.
		if(c.autoLogin) {
			loginForm.setPassword(c.password);
			loginForm.setAutoLogin(c.autoLogin);
		}
		
		loginForm.setLoginListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(loginForm.getWindowToken(), 0);
				
				progressDialog.show();
				
				// login() runs on the main thread 500 ms after the keyboard is hidden and the
				// progress dialog is shown.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						login();
					}
				}, 500L);
			}
		});
		
		loginForm.setPrivacyListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the privacy page in whatever app handles a view intent for this link.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://home.acme.example/mobile/member/contentCourse.do")); 
				startActivity(intent);
			}
		});
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout group = new RelativeLayout(this);
		group.setBackgroundColor(Color.rgb(255, 255, 255));
		
		group.addView(loginForm, lp);
		setContentView(group);
		
		// With auto-login saved, the same delayed login starts without any tap, using the password
		// restored above.
		if(c.autoLogin) {
			progressDialog.show();
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					login();
				}
			}, 500L);
		}
	}

	// saves the entered credentials and logs in to the server
	private void login() {
		
		// A fresh record: autoLogin and password are set only when the box is ticked, so unticking
		// it drops the saved password once this record is stored.
		final CredentialStore.Credentials c = new CredentialStore.Credentials();
		
		c.userId = loginForm.getUserId();
		if(loginForm.isAutoLogin()) {
			c.autoLogin = true;
			c.password = loginForm.getPassword();
		}
		
		// LoginManager gets the ID and password even on the skip-login path below.
		LoginManager.getInstance().setUserId(loginForm.getUserId());
		LoginManager.getInstance().setPassword(loginForm.getPassword());
		
		// The comparison ignores case, so the skip ID in any letter case skips the server and goes
		// straight to the site list, after storing the credentials.
		if(loginForm.getUserId().equalsIgnoreCase(skipLoginKey)) {
			CredentialStore.getInstance().setCredentials(c);
			startActivity(new Intent(this, SiteListActivity.class));
			finish();
			return;
		}
		
		// LoginManager.login() blocks, so it runs on its own thread; all dialog and activity work
		// is handed back to the UI thread.
		new Thread(new Runnable() {			
			@Override
			public void run() {

				final boolean loginSucceeded = LoginManager.getInstance().login();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// A false return shows a fixed failure dialog and leaves the stored
						// credentials unchanged.
						if (!loginSucceeded) {
							progressDialog.hide();
							AlertDialog.Builder ab = new AlertDialog.Builder(NSOKLoginActivity.this);
							ab.setTitle("로그인 실패");
							ab.setMessage("사용자의 ID, 비밀번호가 올바르지 않습니다. \nAcme고객센터 : 1500-0000");
							ab.setPositiveButton(R.string.RS_OK, null);
							ab.show();
							return;
						}

						// Stored before the error code is checked, so a login that returns an
						// error code still keeps the entered credentials.
						CredentialStore.getInstance().setCredentials(c);
						progressDialog.hide();
						RNSOKTotalInfo totalInfo = LoginManager.getInstance().getTotalInfo();
						
						// Only an error code equal to SUCCESS's code opens the site list. Any
						// other code is turned into a LoginResult and shown through
						// toErrorMessageId.
						if(LoginResult.SUCCESS.errorCode() == totalInfo.getErrorCode()) {
							startActivity(new Intent(NSOKLoginActivity.this, SiteListActivity.class));
							finish();
							return;
						}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(NSOKLoginActivity.this);
						builder.setTitle(R.string.RS_DISCONNECTED);
						builder.setMessage(toErrorMessageId(LoginResult.fromErrorCode(totalInfo.getErrorCode())));
						builder.setPositiveButton(R.string.RS_OK, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				});
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The credential store is saved here, so values set by login() persist once finish() leads
		// to this callback.
		CredentialStore.getInstance().save(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Removes the progress dialog whenever the screen stops, for example after opening the
		// privacy page or the site list.
		progressDialog.dismiss();
	}
	
	@Override
	public void onBackPressed() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before the default back handling runs.
		imm.hideSoftInputFromWindow(loginForm.getWindowToken(), 0);
		super.onBackPressed();
	}
}
