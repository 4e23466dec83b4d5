// Stand-in for the Android support library's FileProvider (not on Maven Central). Files under the
// roots named in the provider's android.support.FILE_PROVIDER_PATHS meta-data (external-path,
// files-path, cache-path) get content://<authority>/<name>/<relative path> URIs, and openFile
// opens them again.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
	private static final String META_DATA = "android.support.FILE_PROVIDER_PATHS";

	public static Uri getUriForFile(Context context, String authority, File file) {
		String path = canonical(file);
		for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
			String rootPath = canonical(root.getValue());
			if (path.equals(rootPath) || path.startsWith(rootPath + "/")) {
				String relative = path.substring(rootPath.length()).replaceFirst("^/", "");
				return new Uri.Builder().scheme("content").authority(authority)
						.appendPath(root.getKey()).appendEncodedPath(Uri.encode(relative, "/")).build();
			}
		}
		throw new IllegalArgumentException("Failed to find configured root that contains " + path);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File root = roots(getContext(), uri.getAuthority()).get(uri.getPathSegments().get(0));
		if (root == null) {
			throw new FileNotFoundException(uri.toString());
		}
		String relative = uri.getPath().substring(uri.getPathSegments().get(0).length() + 2);
		return ParcelFileDescriptor.open(new File(root, relative), ParcelFileDescriptor.parseMode(mode));
	}

	private static Map<String, File> roots(Context context, String authority) {
		Map<String, File> roots = new LinkedHashMap<String, File>();
		ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
		if (info == null) {
			throw new IllegalArgumentException("No provider for " + authority);
		}
		try (XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), META_DATA)) {
			while (parser != null && parser.next() != XmlResourceParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlResourceParser.START_TAG) {
					continue;
				}
				File base = null;
				if ("external-path".equals(parser.getName())) {
					base = Environment.getExternalStorageDirectory();
				} else if ("files-path".equals(parser.getName())) {
					base = context.getFilesDir();
				} else if ("cache-path".equals(parser.getName())) {
					base = context.getCacheDir();
				}
				// Only these three tags are read; the support library also takes root-path,
				// external-files-path and external-cache-path.
				if (base != null) {
					String path = parser.getAttributeValue(null, "path");
					roots.put(parser.getAttributeValue(null, "name"), path == null ? base : new File(base, path));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed to parse " + META_DATA, e);
		}
		return roots;
	}

	private static String canonical(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			return file.getAbsolutePath();
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The support library answers with a cursor holding display name and size; this stub gives
		// null.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		// The support library gives a MIME type from the file extension; this stub gives null.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The support library deletes the file here; this stub deletes nothing and gives 0.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
