// Stand-in for loading the native SDK library (libREDX_jni), which can't be had: loading is a no-op,
// and the shadows in this folder play the library.
package stubs.redx;

import com.zennenor.android.redx.NativeLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeLibrary.class, isInAndroidSdk = false)
public class ShadowNativeLibrary {

	@Implementation
	protected static void loadNativeLibrary() {
	}
}
