// Stand-in for the push server behind the native SDK's RPush: it keeps the server address and
// every registration it is sent, and answers success (1).
package stubs.redx;

import com.zennenor.android.redx.RPushDevice;
import com.zennenor.android.redx.push.RPush;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(value = RPush.class, isInAndroidSdk = false)
public class ShadowRPush {
	/** One entry per call: the call's name, then its text arguments. */
	public static final List<List<String>> registrations = Collections.synchronizedList(new ArrayList<List<String>>());
	public static volatile String serverAddress = "";
	public static volatile int serverPort = 0;

	@Implementation
	protected long create() {
		return 1;
	}

	@Implementation
	protected void destroy(long peer) {
	}

	@Implementation
	protected void nativeSetPushManageServer(String address, int port) {
		serverAddress = address;
		serverPort = port;
	}

	@Implementation
	protected int nativeRegisterPushService(String ipAddress, String id, String name, byte[] macAddress,
			boolean isAndroid, String idID) {
		registrations.add(Arrays.asList("service", ipAddress, id, name, String.valueOf(isAndroid), idID));
		return 1;
	}

	@Implementation
	protected int nativeRegisterPushOnDeviceList(String ipAddress, String id, String name, RPushDevice[] devices) {
		registrations.add(Arrays.asList("devices", ipAddress, id, name, String.valueOf(devices.length)));
		return 1;
	}

	@Implementation
	protected int nativeRegisterDeviceToken(String ipAddress, String id, String deviceToken, String osType) {
		registrations.add(Arrays.asList("token", ipAddress, id, deviceToken, osType));
		return 1;
	}
}
