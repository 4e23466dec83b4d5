/*
 * Holds one pending site, taken from a link or from an existing SiteInfo, turns it into a
 * temporary SiteInfo by running a device scan, and builds such links from a SiteInfo. A link's
 * path picks the mode, and its query carries the FEN name, the track ID and a base64
 * user:password. parseUrl and parseTypedUrl fill a TemporalSiteData that the getters read, and the
 * getters return fixed defaults while none is set. fetchSiteInfo scans with that data on the
 * calling thread and keeps the result as currentSite until clear.
 */
package com.zennenor.android.rasmobile.data;

import com.zennenor.android.rasmobile.OemHelper.OemChecks;
import com.zennenor.android.rasmobile.util.ByteUtils;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RScanInfo;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.scanner.RScanner;
import com.zennenor.android.redx.scanner.RScannerListener;

import java.util.Arrays;

public final class TemporalSiteInfo {
	private static final String TAG = "TemporalSiteInfo";

	/**
	 * Constant names must match the query keys exactly, since valueOf maps keys to them; renaming
	 * one changes the link format that is accepted.
	 */
	private static enum QueryKey {name, trackID, basic_auth, encrypt_auth, userid};
	/**
	 * Path segments for parseTypedUrl: w gives WATCH, s gives SEARCH, register gives REGISTER.
	 */
	private static enum PathType {w, s, register}

	public static enum Mode {EMPTY, WATCH, SEARCH, REGISTER};

	/**
	 * These defaults are what remains when a link omits a field; parseUrl and setPendingSite leave
	 * mode at WATCH.
	 */
	private static class TemporalSiteData {
		public Mode mode = Mode.WATCH;
		public String name = "";
		public int port = 10088;
		/**
		 * When hasName is true, name and port hold the FEN server and host holds the site's FEN
		 * name; otherwise host and securePort address the device directly.
		 */
		public boolean hasName = false;
		public String host = "";
		public int securePort = 8016;
		public String userId = "";
		public String password = "";
		public boolean encrypted = false;
		public int trackId = 0;
		/**
		 * -1 when the link had no trackID, 0 when it had one.
		 */
		public int scanIndex = -1;
		public String displayName = "";
	}
	/**
	 * pendingSite is replaced whole by each parse or setPendingSite; currentSite holds the last
	 * fetchSiteInfo result.
	 */
	private TemporalSiteData pendingSite;
	private SiteInfo currentSite;

	private static final class SingletonHolder {
		private static final TemporalSiteInfo INSTANCE = new TemporalSiteInfo();
	}

	public static final TemporalSiteInfo getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private TemporalSiteInfo() {}

	public static String buildUrl(SiteInfo site) {
		String baseUrl;
		String userId = site.getUserId();
		String password = site.getPassword();
		String host = site.getAddress();
		int port = site.getPort();

		String encoded = String.format("%s:%s", userId, password);
		// A null target makes the call return only the encoded length, which sizes the buffer for
		// the second call.
		int base64Length = ByteUtils.encodeBase64(null, encoded.getBytes());
		byte[] base64Bytes = new byte[base64Length];
		ByteUtils.encodeBase64(base64Bytes, encoded.getBytes());
		byte[] base64BytesTrimmed = new byte[base64Length];
		System.arraycopy(base64Bytes, 0, base64BytesTrimmed, 0, base64Length);

		String encodedPassword = new String(base64BytesTrimmed);

		// A FEN site's link names the FEN server in host:port and the site's FEN name in name=.
		baseUrl = String.format("%s://%s:%d/", OemChecks.getOemShortName(),
				site.isUsedVrns() ? AppSettings.getInstance().getDvrnsAddress() : host,
				site.isUsedVrns() ? AppSettings.getInstance().getDvrnsPort() : port);

		StringBuilder strQuery = new StringBuilder();
		strQuery.append(baseUrl);

		if (site.isUsedVrns()) {
			strQuery.append(String.format("%s=%s", QueryKey.name.name(), host));
			strQuery.append("&");
		}

		strQuery.append(String.format("%s=%d", QueryKey.trackID.name(),
				0));
		strQuery.append("&");

		strQuery.append(String.format("%s=%s", QueryKey.basic_auth.name(),
				encodedPassword));
		return strQuery.toString();
	}

	/**
	 * Copies only the direct-connection fields: mode stays WATCH, encrypted false, trackId 0 and
	 * scanIndex -1, and the address and port go to host and securePort even for a FEN site. Always
	 * returns true.
	 */
	public boolean setPendingSite(SiteInfo site) {
		TemporalSiteData pendingSite = new TemporalSiteData();

		pendingSite.hasName = site.isUsedVrns();
		pendingSite.host = site.getAddress();
		pendingSite.securePort = site.getPort();
		pendingSite.userId = site.getUserId();
		pendingSite.password = site.getPassword();

		this.pendingSite = pendingSite;
		return true;
	}

	/**
	 * Reads the query as key=value pairs split on '&'; unknown keys and parts without '=' are
	 * skipped, and a later duplicate key overwrites an earlier one. Always returns true, but a
	 * non-numeric trackID throws NumberFormatException.
	 */
	public boolean parseUrl(String host, int port, String query) {
		String queryNoSlash = query;
		// A lone / is kept and then matches no key.
		if (1 < queryNoSlash.length() && '/' == queryNoSlash.charAt(0)) {
			queryNoSlash = queryNoSlash.substring(1);
		}
		String[] queryParts = queryNoSlash.split("&");

		String siteName = "";
		
		boolean encrypted = false;
		String encodedPassword = "";
		int trackId = -1;
		
		for (String part : queryParts) {

			int eqPn = part.indexOf("=");
			if (0 <= eqPn) {
				String key = part.substring(0, eqPn);
				String value = part.substring(eqPn + 1);

				QueryKey qk;
				try {
					qk = QueryKey.valueOf(key);
				} catch (IllegalArgumentException e) {
					continue;
				} catch (NullPointerException e) {
					continue;
				}

				switch (qk) {
				case name:
					siteName = value;
					break;
				case trackID:
					trackId = Integer.parseInt(value);
					break;
				case basic_auth:
					encodedPassword = value;
					encrypted = false;
					break;
				case encrypt_auth:
					encodedPassword = value;
					encrypted = true;
					break;
				default:
					break;
				}

			}

		}

		byte[] base64Bytes = encodedPassword.getBytes();
		byte[] plainBytes = new byte[ByteUtils.decodeBase64(null, base64Bytes)];
		// The first decodeBase64 call, with null, sizes the buffer; the second fills it and
		// returns how many bytes it wrote, which trims the copy.
		byte[] plainTrimmed = Arrays.copyOfRange(plainBytes, 0, ByteUtils.decodeBase64(plainBytes, base64Bytes));

		String plainPassword = new String(plainTrimmed);

		// Only the first two ':'-separated parts are used, so u:p:q gives user u and password p.
		String[] passwordParts = plainPassword.split(":");

		String userId = "";
		String password = "";
		if (1 <= passwordParts.length) {
			userId = passwordParts[0];
		}
		if (2 <= passwordParts.length) {
			password = passwordParts[1];
		}

		TemporalSiteData pendingSite = new TemporalSiteData();
		// Without name=, host and port address the device; with it, they address the FEN server
		// and name= is the site.
		if (siteName.isEmpty()) {
			pendingSite.hasName = false;

			pendingSite.host = host;
			pendingSite.securePort = port;

			pendingSite.host = host;
			pendingSite.displayName = host;

		} else {
			pendingSite.hasName = true;

			pendingSite.name = host;
			pendingSite.port = port;

			pendingSite.host = siteName;
			pendingSite.displayName = siteName;
		}
		pendingSite.userId = userId;
		pendingSite.password = password;
		pendingSite.encrypted = encrypted;

		// trackID=3 gives trackId 3 and scanIndex 0; with no trackID, trackId is 0 and scanIndex
		// -1.
		pendingSite.trackId = (-1 == trackId) ? 0 : trackId;
		pendingSite.scanIndex = (-1 == trackId) ? -1 : 0;

		this.pendingSite = pendingSite;

		return true;
	}
	
	/**
	 * Works like parseUrl, except that the path chooses the mode and a userid= parameter can
	 * replace the user taken from the auth value. Returns false when the path, after dropping one
	 * leading slash, is not exactly w, s or register. Unlike parseUrl, no leading slash is removed
	 * from the query.
	 */
	public boolean parseTypedUrl(String host, int port, String path, String query) {
		PathType pathType;
		Mode mode;
		String pathNoSlash = path;
		if (1 < pathNoSlash.length() && '/' == pathNoSlash.charAt(0)) {
			pathNoSlash = pathNoSlash.substring(1);
		}
		try {
			pathType = PathType.valueOf(pathNoSlash);

			switch (pathType) {
			case w:
				mode = Mode.WATCH;
				break;
			case s:
				mode = Mode.SEARCH;
				break;
			case register:
				mode = Mode.REGISTER;
				break;
			default:
				return false;
			}

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			return false;
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			return false;
		}
		
		String[] queryParts = query.split("&");

		String siteName = "";
		
		boolean encrypted = false;
		String encodedPassword = "";
		int trackId = -1;
		
		String nsokUserId = "";
		
		for (String part : queryParts) {
			
			int eqPn = part.indexOf("=");
			if (0 <= eqPn) {
				String key = part.substring(0, eqPn);
				String value = part.substring(eqPn + 1);

				QueryKey qk;
				try {
					qk = QueryKey.valueOf(key);
				} catch (IllegalArgumentException e) {
					continue;
				} catch (NullPointerException e) {
					continue;
				}

				switch (qk) {
				case name:
					siteName = value;
					break;
				case trackID:
					trackId = Integer.parseInt(value);
					break;
				case basic_auth:
					encodedPassword = value;
					encrypted = false;
					break;
				case encrypt_auth:
					encodedPassword = value;
					encrypted = true;
					break;
				case userid:
					nsokUserId = value;
					break;
				default:
					break;
				}

			}
			
		}

		byte[] base64Bytes = encodedPassword.getBytes();
		byte[] plainBytes = new byte[ByteUtils.decodeBase64(null, base64Bytes)];
		byte[] plainTrimmed = Arrays.copyOfRange(plainBytes, 0, ByteUtils.decodeBase64(plainBytes, base64Bytes));
		
		String plainPassword = new String(plainTrimmed);
		
		String[] passwordParts = plainPassword.split(":");

		String userId = "";
		String password = "";
		if (1 <= passwordParts.length) {
			userId = passwordParts[0];
		}
		if (2 <= passwordParts.length) {
			password = passwordParts[1];
		}

		// An explicit userid parameter overrides the one from the auth value.
		if (0 != nsokUserId.length()) {
			userId = nsokUserId;
		}
		
		TemporalSiteData pendingSite = new TemporalSiteData();


		pendingSite.mode = mode;
		if (siteName.isEmpty()) {
			pendingSite.hasName = false;

			pendingSite.host = host;
			pendingSite.securePort = port;

			pendingSite.host = host;
			pendingSite.displayName = host;

		} else {
			pendingSite.hasName = true;

			pendingSite.name = host;
			pendingSite.port = port;

			pendingSite.host = siteName;
			pendingSite.displayName = siteName;
		}
		pendingSite.userId = userId;
		pendingSite.password = password;
		pendingSite.encrypted = encrypted;

		pendingSite.trackId = (-1 == trackId) ? 0 : trackId;
		pendingSite.scanIndex = (-1 == trackId) ? -1 : 0;

		this.pendingSite = pendingSite;

		return true;
	}

	
	public Mode getMode () {
		if (pendingSite == null) {
			return Mode.EMPTY;
		}
		return pendingSite.mode;
	}

	public String getSiteName () {
		if (pendingSite == null) {
			return "";
		}
		return pendingSite.name;
	}

	/**
	 * Without a pending site this returns 10088, and getSecurePort returns 8016, matching
	 * TemporalSiteData's defaults.
	 */
	public int getPort () {
		if (pendingSite == null) {
			return 10088;
		}
		return pendingSite.port;
	}

	/**
	 * Returns hasName, which is true when the link named a FEN site.
	 */
	public boolean isEncrypted () {
		if (pendingSite == null) {
			return false;
		}
		return pendingSite.hasName;
	}
	
	public String getHost () {
		if (pendingSite == null) {
			return "";
		}
		return pendingSite.host;
	}
	
	public int getSecurePort () {
		if (pendingSite == null) {
			return 8016;
		}
		return pendingSite.securePort;
	}
	
	public String getUserId () {
		if (pendingSite == null) {
			return "";
		}
		return pendingSite.userId;
	}
	
	public String getPassword () {
		if (pendingSite == null) {
			return "";
		}
		return pendingSite.password;
	}
	
	/**
	 * Returns the encrypted flag, which is true when the password came from encrypt_auth.
	 */
	public boolean isAuthenticated () {
		if (pendingSite == null) {
			return false;
		}
		return pendingSite.encrypted;
	}
	
	public int getTrackId () {
		if (pendingSite == null) {
			return 0;
		}
		return pendingSite.trackId;
	}
	
	public int getScanIndex () {
		if (pendingSite == null) {
			return -1;
		}
		return pendingSite.scanIndex;
	}
	
	public String getDisplayName () {
		if (pendingSite == null) {
			return "";
		}
		return pendingSite.displayName;
	}
	
	public SiteInfo getCurrentSite() {
		return currentSite;
	}

	/**
	 * Drops both states; the getters then return their defaults and getCurrentSite returns null.
	 */
	public void clear() {
		this.pendingSite = null;
		this.currentSite = null;
	}
	
	/**
	 * Runs a blocking scan on the calling thread. If a device is found, it names the SiteInfo
	 * ##TEMPORARY## and copies the pending address, credentials, FEN flag and track ID onto it. An
	 * exception, or no device found, leaves currentSite null and returns false.
	 */
	public boolean fetchSiteInfo () {
		
		if (pendingSite == null) {
			return false;
		}
		SiteInfo site = null;
		
		RScannerHolder scanHolder;
		
		// A new holder is needed on every call, since scan releases its scanner.
		scanHolder = new RScannerHolder();
		
		try {
			site = SiteInfo.fromDeviceInfo(scanHolder.scan(pendingSite));
			if (null != site) {
				site.setName("##TEMPORARY##");
				site.setAddress(pendingSite.host);
				site.setUserId(pendingSite.userId);
				site.setPassword(pendingSite.password);
				site.setPasswordEncrypted(pendingSite.encrypted);
				site.setUsedVrns(pendingSite.hasName);
				site.setReserved(pendingSite.trackId);
			}
			currentSite = site;
		} catch (Exception ex) {
			currentSite = null;
		}
		
		return (null != currentSite);
	}
	
	/**
	 * Turns the listener-based RScanner into one blocking call: scan sets a flag, starts the scan
	 * and sleeps until onScanFinished clears the flag, while onDeviceScanned records the device.
	 */
	private static class RScannerHolder implements RScannerListener {
		/**
		 * volatile so that a write made on the listener's thread is seen by the polling loop.
		 */
		public volatile boolean scanning = false;
		public RScanner scanner = null;
		/**
		 * If several devices are reported, the last one wins.
		 */
		public RDeviceInfo foundDevice = null;
		
		public RScannerHolder() {
			scanner = new RScanner();
			scanner.setListener(this);
		}

		public RDeviceInfo scan (TemporalSiteData pendingSite) {
			if (pendingSite.hasName) {
				// For a FEN site the FEN server is handed to the core before scanning; the scan
				// info then gets 1 with the site name, or 0 with the device address.
				RCore.getInstance().setDvrnsServer(pendingSite.name, pendingSite.port);
			}
			
			RScanInfo info = new RScanInfo();
			info.setScanInfo(pendingSite.hasName ? 1 : 0, pendingSite.host, pendingSite.securePort);
			
			// Set before scan() starts, so an early onScanFinished still ends the loop.
			scanning = true;

			scanner.scan(info);

			// Blocks until onScanFinished clears the flag.
			while (scanning) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException ex) {
					// An interrupt does not end the wait; only onScanFinished does.
					ex.printStackTrace();
				}
			}
			
			// The listener is removed and the scanner released after each scan, so a holder can
			// scan only once.
			scanner.setListener(null);
			scanner.release();
			scanner = null;

			return foundDevice;
		}

		@Override
		public void onScanProgress(int curAddress, int endAddress) {
		}

		@Override
		public void onDeviceScanned(int curAddress, RDeviceInfo deviceInfo) {
			
			foundDevice = deviceInfo;
		}

		@Override
		public void onDeviceAuthenticated(boolean isSucceeded, RDeviceInfo deviceInfo) {
		}

		@Override
		public void onScanFinished(int arg0, int arg1) {
			scanning = false;
		}
	}
}
