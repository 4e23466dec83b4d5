/*
 * Turns an incoming Android Intent into input the app can use, in two ways. importIntentData
 * copies the data the intent points to into a private app file named "Setup.import." plus the OEM
 * app id, reading either through the ContentResolver or from a plain file path, and returns that
 * file name or an empty string; isInAppDataDir guards the file-path branch. isSiteIntent reads the
 * intent's uri as a site link whose scheme must match the OEM short name, and hands its host,
 * port, path and query to the shared TemporalSiteInfo instance.
 */
package com.zennenor.android.rasmobile.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.OemHelper.OemChecks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IntentImporter {
	private static final String	TAG = "g";

	/**
	 * Logs the intent's fields first, then returns "" for a null intent or a missing data uri. The
	 * returned name is relative to the app's private files directory used by openFileOutput, so it
	 * can be reopened with Context.openFileInput.
	 */
	public static String importIntentData(Context context, Intent intent) {
		if(intent != null) {
			Log.i(TAG, "action = " + intent.getAction());
			Log.i(TAG, "category = " + intent.getCategories());
			Log.i(TAG, "scheme = " + intent.getScheme());
			Log.i(TAG, "type = " + intent.getType());
			Log.i(TAG, "uri as encoded = " + intent.getDataString());
			if(intent.getData() != null) {
				Log.i(TAG, "data.host = " + intent.getData().getHost());
				Log.i(TAG, "data.path = " + intent.getData().getPath());
				for(String _part : intent.getData().getPathSegments()) {
					Log.i(TAG, "data.path segments = " + _part);
				}
			}
		}

		if(intent == null) return "";
		Uri uri = intent.getData();
		if(uri == null) return "";

		// Either a content scheme or an octet-stream type on a non-file uri sends the data through
		// the ContentResolver instead of a direct file path.
		boolean isEmailIntent = false;
		// 1st try
		String  scheme = intent.getScheme();
		if(scheme != null && scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
			isEmailIntent = true;
		}
		// 2nd try
		if(intent.getType() != null && intent.getType().compareTo("application/octet-stream") == 0
				&& !ContentResolver.SCHEME_FILE.equals(scheme)) {
			isEmailIntent = true;
		}

		String	uriGiven = "";
		if(isEmailIntent) {
			// need to copy from content://
			try {
				InputStream inputStream = context.getContentResolver().openInputStream(uri);
				if(inputStream == null) {
					Log.e(TAG, "cannot access attachment");

				} else {

					String uriName = "Setup.import." + OemChecks.getOemAppId();
					// MODE_PRIVATE replaces any earlier import with the same name, so only the
					// latest imported data is kept.
					FileOutputStream fileOutputStream = context.openFileOutput(uriName, Context.MODE_PRIVATE);
					byte[] buff = new byte[1024];
					int cnt;
					// read returns -1 at end of stream, which ends the loop. Each pass writes only
					// the cnt bytes actually read; for example, a 2500-byte attachment goes out as
					// 1024, 1024 and 452.
					while ((cnt = inputStream.read(buff)) > 0) {
						fileOutputStream.write(buff, 0, cnt);
					}
					fileOutputStream.close();
					inputStream.close();

					// The name is assigned only after the copy finishes, so a null stream or an
					// exception in this branch leaves the result as "".
					uriGiven = uriName;
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			// The decoded path is used so that escaped characters match the name on disk.
			String filePath = uri.getPath();

			// Paths that resolve inside the app's own data directory are refused with "" before
			// any file is opened.
			if(isInAppDataDir(context, filePath)) {
				Log.e(TAG, "cannot access attachment");
				return "";
			}

			uriGiven = "Setup.import." + OemChecks.getOemAppId();
			// copy
			try {
				InputStream inputStream = new FileInputStream(filePath);
				FileOutputStream fileOutputStream = context.openFileOutput(uriGiven, Context.MODE_PRIVATE);
				byte[] buff = new byte[1024];
				int cnt;
				while ((cnt = inputStream.read(buff)) > 0) {
					fileOutputStream.write(buff, 0, cnt);
				}
				fileOutputStream.close();
				inputStream.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Log.i(TAG, "Given uri is = " + uriGiven);
		return uriGiven;
	}

	private static boolean isInAppDataDir(Context context, String filePath) {
		try {
			// getCanonicalPath resolves ".." segments and symbolic links, so a path such as
			// /sdcard/../data/data/pkg/files/x is compared in its resolved form.
			String path = new File(filePath).getCanonicalPath();
			String[] dirs = { context.getApplicationInfo().dataDir, context.getFilesDir().getParent() };
			for(String dir : dirs) {
				if(dir == null) continue;
				String base = new File(dir).getCanonicalPath();
				// The separator is appended before the prefix test so that a sibling such as
				// /data/data/pkg2 is not taken as inside /data/data/pkg, while the base directory
				// itself still matches through equals.
				if(path.equals(base) || path.startsWith(base + File.separator)) return true;
			}
		} catch (IOException e) {
			// If a path cannot be canonicalised, the file is treated as inside the data directory,
			// so importIntentData refuses it.
			return true;
		}
		return false;
	}

	/**
	 * @param intent an intent from android
	 * @return true if the site info carried by the intent's uri was accepted
	 */
	public static boolean isSiteIntent(Intent intent) {
		if(intent == null) return false;
		Uri	intentUri = intent.getData();

		if(intentUri == null) {
			Log.v(TAG, "Oops, Uri data is null!!!!");
			return false;
		}

		String		gotScheme = intentUri.getScheme();

		String		gotHost, gotPath, gotQuery;
		int			gotPort;

		String	oemScheme = OemChecks.getOemShortName();
		// A missing scheme or an empty OEM short name rejects the uri. The later comparison is
		// exact and case-sensitive: a uri with scheme abc is accepted only when getOemShortName
		// returns exactly abc.
		if(gotScheme == null || gotScheme.length() == 0) return false;
		boolean	hasScheme = oemScheme.length() != 0;
		if(hasScheme == false) return false;

		if(oemScheme.compareTo(gotScheme) != 0) return false;

		// if null, it becomes -1
		gotHost = intentUri.getHost();
		gotPort = intentUri.getPort();
		gotPath = intentUri.getPath();
		gotQuery = intentUri.getQuery();

		Log.v(TAG, "  scheme = " + gotScheme);
		Log.v(TAG, "  host = " + gotHost);
		Log.v(TAG, "  path = " + gotPath);
		Log.v(TAG, "  port = " + gotPort);
		Log.v(TAG, "  query = " + gotQuery);

		// A non-empty query selects parseTypedUrl, which also receives the query; a null or empty
		// query uses parseUrl with host, port and path only. The parser's boolean result is
		// returned unchanged.
		if(!(gotQuery == null || gotQuery.isEmpty()))
			return TemporalSiteInfo.getInstance().parseTypedUrl(gotHost, gotPort, gotPath, gotQuery);
		else
			return TemporalSiteInfo.getInstance().parseUrl(gotHost, gotPort, gotPath);
	}	// End of 'isSiteIntent'

}
