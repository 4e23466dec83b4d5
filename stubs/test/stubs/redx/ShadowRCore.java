// Stand-in for the native SDK's process-wide settings (RCore): keeps what is set and returns it.
// NAT type, connection type and the recorder support flags are answers of the network and the
// recorders, so tests and the recorder stand-ins set them: 2FA support turns on once a recorder
// with it has been reached (Recorders.reached), and Recorders.reset() turns it off.
package stubs.redx;

import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.core.RCore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = RCore.class, isInAndroidSdk = false)
public class ShadowRCore {
	public static volatile int natType = 2;
	public static volatile int localNatType = 2;
	public static volatile int lastConnectionType = 1;
	public static volatile boolean support2FA = false;
	public static volatile boolean supportDualTrack = false;

	public int imageFormat = 2;
	public int imageWidth = 0;
	public int imageHeight = 0;
	public boolean fenStarted = false;
	public String dvrnsAddress = "";
	public int dvrnsPort = 0;
	public String clientDeviceId = "";
	public int oem = 0;
	public boolean lowNetwork = false;
	public int codePage = 0;
	public boolean dewarping = false;
	public int decodedBufferSize = 0;
	public int decodedBufferPoolSize = 0;

	public static void reset() {
		natType = 2;
		localNatType = 2;
		lastConnectionType = 1;
		support2FA = false;
		supportDualTrack = false;
	}

	@Implementation
	protected long create() {
		return 1;
	}

	@Implementation
	protected void destroy(long peer) {
	}

	@Implementation
	protected void nativeStartupFenClientManager() {
		fenStarted = true;
	}

	@Implementation
	protected void nativeCleanupFenClientManager() {
		fenStarted = false;
	}

	@Implementation
	protected boolean nativeIsFenClientManagerStarted() {
		return fenStarted;
	}

	@Implementation
	protected void nativeSetDewarpingEnable(boolean enable) {
		dewarping = enable;
	}

	@Implementation
	protected void nativeSetLowNetwork(boolean low) {
		lowNetwork = low;
	}

	@Implementation
	protected void nativeSetImageFormat(int codec) {
		imageFormat = codec;
	}

	@Implementation
	protected int nativeGetImageFormat() {
		return imageFormat;
	}

	@Implementation
	protected void nativeSetImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	@Implementation
	protected RSize nativeGetImageSize() {
		return new RSize(imageWidth, imageHeight);
	}

	@Implementation
	protected void nativeSetClientDeviceId(String id) {
		clientDeviceId = id;
	}

	@Implementation
	protected void nativeSetDvrnsServer(String address, int port) {
		dvrnsAddress = address;
		dvrnsPort = port;
	}

	@Implementation
	protected void nativeSetDefaultCharSet(int codepage) {
		codePage = codepage;
	}

	@Implementation
	protected void nativeSetOEM(int oem) {
		this.oem = oem;
	}

	@Implementation
	protected void nativeSetDecodedBufferSize(int size) {
		decodedBufferSize = size;
	}

	@Implementation
	protected void nativeSetDecodedBufferPoolSize(int count) {
		decodedBufferPoolSize = count;
	}

	@Implementation
	protected int nativeGetEventFromUnknownPushEvent(int unknownValue) {
		return unknownValue;
	}

	@Implementation
	protected int nativeGetLastConnectionType() {
		return lastConnectionType;
	}

	@Implementation
	protected int nativeGetNatType() {
		return natType;
	}

	@Implementation
	protected int nativeGetLocalNatType(String serverAddress) {
		return localNatType;
	}

	@Implementation
	protected boolean nativeIsNVRSupport2FA() {
		return support2FA;
	}

	@Implementation
	protected boolean nativeIsNVRSupportDualTrackRecording() {
		return supportDualTrack;
	}
}
