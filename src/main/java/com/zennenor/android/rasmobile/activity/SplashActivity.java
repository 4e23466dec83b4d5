/*
 * Shows an OEM-configured splash screen, asks for the app's runtime permissions one at a time, and
 * then starts the launcher activity with a record of how the app was started. onCreate builds the
 * view from the per-OEM splash config, then runs one task that gathers the required permissions
 * not yet granted and another that works through that shared list from the front. Each step either
 * shows a rationale dialog or requests the permission, then stops; the dialog's OK button or
 * onRequestPermissionsResult runs the next step. Once the list is empty, the launch task reads the
 * incoming intent, waits on a background thread and starts the launcher.
 */
package com.zennenor.android.rasmobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.util.IntentImporter;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity
{
	/**
	 * Both statics are set in onCreate. instance is the Context for the launch Intent built on the
	 * worker thread, and splashConfig is read by createContentView and by the wait loop, so
	 * neither may run before onCreate.
	 */
	protected static SplashActivity instance;
	protected static OemHelper.SplashConfig splashConfig;
	/**
	 * Filled by collectPermissionsTask and drained from index 0 by requestNextPermissionTask. Both
	 * run through runOnUiThread or UI callbacks, so the list is only touched on the main thread.
	 */
	private List<PermissionRequest> pendingPermissions = new ArrayList<>();
	private static final String TAG = SplashActivity.class.getSimpleName();

	/**** Request Permission ****/
	enum PermissionRequest {
		/**
		 * Request codes 100 and 101 are the values matched in onRequestPermissionsResult. stringId
		 * is the message shown in the rationale dialog.
		 */
		RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, 100, R.string.RS_ANDROID_PERMISSION_RECORD_AUDIO_MSG, true),
		WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, 101, R.string.RS_ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE_MSG, true),
		;

		public boolean isRequired() {
			return _required;
		}

		PermissionRequest(String permission, int requestCode, int stringId, boolean required) {
			_permission = permission;
			_requestCode = requestCode;
			_stringId = stringId;
			_required = required;
		}

		public String permission() {
			return _permission;
		}

		public int requestCode() {
			return _requestCode;
		}

		public int stringId() {
			return _stringId;
		}

		private final String _permission;
		private final int _requestCode;
		private final int _stringId;
		private final boolean _required;
	}

	/*
	 * Return true when the splash is ready.
	 */
	private static boolean isSplashReady()
	{
		// Always true, so the splash wait ends only when the time runs out.
		return true;
	}

	/**
	 * Adds entries in enum declaration order, so RECORD_AUDIO is handled before
	 * WRITE_EXTERNAL_STORAGE. It must run before requestNextPermissionTask, and onCreate runs it
	 * first.
	 */
	private Runnable collectPermissionsTask = new Runnable() {
		@Override
		public void run()
		{
			// populate pending permissions.
			for( PermissionRequest request : PermissionRequest.values() )
				if( request.isRequired() )
					if(ContextCompat.checkSelfPermission(SplashActivity.this, request.permission()) != PackageManager.PERMISSION_GRANTED)
						pendingPermissions.add(request);
		}
	};

	private Runnable requestNextPermissionTask = new Runnable() {
		@Override
		public void run()
		{
			if( !pendingPermissions.isEmpty() )
			{
				// handle next permission request.
				PermissionRequest request = pendingPermissions.get(0);
				if (request == null) return;

				// The entry is removed before it is asked for, so the next run moves on to the
				// following permission. Each permission gets one attempt, and a denial does not
				// cause it to be requested again.
				pendingPermissions.remove(0);

				// prepare dialog
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashActivity.this);
				alertDialog.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
				alertDialog.setMessage(request.stringId());
				// OK goes on with the next pending permission.
				alertDialog.setPositiveButton(R.string.RS_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The permission whose rationale was shown is not requested after OK; the
						// task simply moves to the next entry.
						runOnUiThread(requestNextPermissionTask);
					}
				});

				// not granted yet: stop here, a requested permission continues in onRequestPermissionsResult.
				if( !checkAndRequestPermission(request.permission(), request.requestCode(), alertDialog.create()) )
					return;

				// Reached only when the permission is already granted, for example if it was
				// granted after the list was built, so the task continues at once.
				runOnUiThread(requestNextPermissionTask);
			}
			else
			{
				// everything's set, so goto main.
				runOnUiThread(startMainTask);
			}
		}
	};

	// check runtime permission
	boolean checkAndRequestPermission(String permission, int requestCode, final AlertDialog alertDialog)
	{
		// Returns true only when the permission is already granted. Both false branches mean the
		// caller must wait for a dialog click or a result callback. The rationale branch only
		// shows the dialog and never calls requestPermissions.
		if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
		{
			if( ActivityCompat.shouldShowRequestPermissionRationale(this, permission) )
			{
				Log.i(TAG, "ActivityCompat.shouldShowRequestPermissionRationale");
				alertDialog.show();
				return false;
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[] {permission}, requestCode);
				Log.i(TAG, "requestPermission");
				return false;
			}
		}
		else
		{
			Log.i(TAG, "checkSelfPermission Permission granted");
			// permission granted.
			return true;
		}
	}

	/*
	 * Launches the app's main activity.
	 */
	private Runnable startMainTask = new Runnable()
	{
		@Override
		public void run()
		{
			Intent intent = getIntent();
			final String exportPath = IntentImporter.importIntentData(SplashActivity.this, intent);
			final boolean fromSiteRegistration = IntentImporter.isSiteIntent(intent);
			// Clears the data URI on the activity's intent once its data has been passed to
			// importIntentData.
			getIntent().setData(null);
			final Bundle extras = intent.getExtras();

			// 1: import setup, 2: site registration, 0: not specified
			final int startType;
			// exportPath must be non-null. For example, a non-empty export path from a non-site
			// intent gives 1, and a site intent gives 2 even when exportPath is non-empty.
			// Anything else gives 0.
			if (exportPath.length() > 0 && !fromSiteRegistration)
				startType = 1;
			else if (fromSiteRegistration)
				startType = 2;
			else
				startType = 0;

			// The wait runs off the UI thread so the splash keeps drawing while the app waits.
			new Thread() {
				@Override
				public void run()
				{
					try
					{
						// Wait at least three seconds and until the splash is ready.
						if( SplashActivity.splashConfig.enabled )
						{
							int dt = 0;
							// Each pass adds 100 ms, so an enabled splash loops 30 times, about
							// three seconds. A disabled splash skips the wait entirely.
							while( dt < 3000 || !SplashActivity.isSplashReady() )
							{
								dt += 100;
								Thread.yield();
								Thread.sleep(100);
							}
						}
					}
					catch(Exception e)
					{
						// interrupted while waiting: start the app anyway.
					}
					finally
					{
						// Inside finally, so the launch happens whether the wait completes or
						// throws.
						final Intent intent = new Intent(SplashActivity.instance, BaseActivity.getLauncherClass());
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.putExtra("START_TYPE", startType);

						switch(startType)
						{
						case 1:
							intent.putExtra("EXPORT_SETUP_PATH", exportPath);
							break;
						case 2:
							// When not already in REGISTER mode, site info is fetched in the
							// background. If the fetch fails, START_TYPE is overwritten with 0.
							// The return skips the launch below, so the task's result callback
							// becomes the only place that starts the activity.
							if (TemporalSiteInfo.getInstance().getMode() != TemporalSiteInfo.Mode.REGISTER)
							{
								new AsyncTask<String, Void, Boolean>()
								{
									protected Boolean fetchInBackground(String... params)
									{
										return TemporalSiteInfo.getInstance().fetchSiteInfo();
									}

									protected void onResult(Boolean success)
									{
										super.onPostExecute(success);
										if (!success)
											intent.putExtra("START_TYPE", 0);
										SplashActivity.this.startActivity(intent);
										SplashActivity.this.finish();
									}

									@Override
									protected Boolean doInBackground(String... params)
									{
										return fetchInBackground(params);
									}

									@Override
									protected void onPostExecute(Boolean result) { onResult(result); }
								}.execute();

								return;
							}
							// In REGISTER mode the launch goes ahead directly with START_TYPE 2.
							break;
						default:
							// Only start type 0 forwards the original extras to the launcher.
							if (extras != null)
								intent.putExtras(extras);
						}

						// finish removes the splash from the back stack, so Back from the launcher
						// does not return to it.
						SplashActivity.this.startActivity(intent);
						SplashActivity.this.finish();
					}
				}
			}.start();
		}
	};

	/*
	 * Builds the splash content view.
	 */
	private RelativeLayout createContentView()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		RelativeLayout view = new RelativeLayout(this);
		view.setLayoutParams(params);

		// When the splash is enabled, the branch order decides the layout: the NSOK UI, then the
		// JSS OEM, then the generic image and text.
		if (splashConfig.enabled)
		{
			view.setBackgroundColor(splashConfig.backgroundColor);

			if( OemHelper.OemFamilyChecks.isNsokOemUi() )
			{
				ImageView imageBack = new ImageView(this);
				imageBack.setImageResource(R.drawable.nsok_splash_back); // Reference by id
				params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				imageBack.setLayoutParams(params);
				view.addView(imageBack);

				ImageView image = new ImageView(this);
				image.setImageResource(R.drawable.nsok_splash_logo); // Reference by id
				params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				image.setLayoutParams(params);
				view.addView(image);
			}
			else if( AppInfo.getOemId() == OemId.OEM_ID_JSS )
			{
				ImageView image = new ImageView(this);
				image.setImageResource(splashConfig.imageResId); // Reference by id
				params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				view.addView(image, params);
			}
			else
			{
				// The generic layout adds an image only when a resource id is configured.
				if (splashConfig.imageResId > 0)
				{
					ImageView image = new ImageView(this);
					image.setImageResource(splashConfig.imageResId); // Reference by id
					params = new RelativeLayout.LayoutParams(splashConfig.imageHeight, splashConfig.imageWidth);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					view.addView(image, params);
				}

				if( splashConfig.fullScreen )
				{
					TextView text = new TextView(this);
					text.setText(splashConfig.textResId);
					text.setTextColor(splashConfig.textColor);
					text.setTypeface(FontUtil.getTypeface(0));
					text.setBackgroundColor(Color.TRANSPARENT);

					DisplayMetrics metrics = getResources().getDisplayMetrics();
					params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					// Sets a 10 dp bottom margin; for example, a display density of 2.0 gives 20
					// pixels.
					params.setMargins(0, 0, 0, (int)(10.f * metrics.density));

					view.addView(text, params);
				}
			}
		}
		else
		{
			// A disabled splash shows a transparent view with no image or text.
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Closes the other activities on the app's stack so the launcher starts fresh after the
		// splash.
		BaseActivity.ActivityStack.finishAll();
		instance = this;
		// Must be set before createContentView and before the launch thread reads
		// splashConfig.enabled.
		splashConfig = OemHelper.SplashConfig.forOem();
		setRequestedOrientation(splashConfig.orientation);
		setContentView(createContentView());
		// onCreate runs on the main thread, where runOnUiThread executes at once, so the list is
		// complete before the first request is handled.
		runOnUiThread(collectPermissionsTask);
		runOnUiThread(requestNextPermissionTask);
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored on the splash screen.
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		Log.i(TAG, "onRequestPermissionsResult");

		// Handles permission results and request the next permission.
		if( requestCode == PermissionRequest.WRITE_EXTERNAL_STORAGE.requestCode() ||
			requestCode == PermissionRequest.RECORD_AUDIO.requestCode() )
		{
			// Results are only logged, and the next permission is handled either way, so a denial
			// never blocks the launch.
			if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
				Log.i(TAG, "onRequestPermissionsResult granted");
			else if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED )
				Log.i(TAG, "onRequestPermissionsResult denied");

			runOnUiThread(requestNextPermissionTask);
		}
	}
}
