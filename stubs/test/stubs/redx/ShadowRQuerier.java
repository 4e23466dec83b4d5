// Stand-in for the FEN name server that libREDX_jni queries (RQuerier): answers from the FEN names
// and addresses of the Recorders model.
package stubs.redx;

import com.zennenor.android.redx.RQueryResult;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.util.RQuerier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = RQuerier.class, isInAndroidSdk = false)
public class ShadowRQuerier {
    /** result 0 with the recorder's address and watch port, or 201 (no such name) */
    @Implementation
    protected static RQueryResult query(RString url) {
        RQueryResult result = new RQueryResult();
        Recorders.Recorder r = Recorders.find(1, url.toString(), 0);
        if (r == null) {
            ReflectionHelpers.setField(result, "_result", 201);
            return result;
        }
        ReflectionHelpers.setField(result, "_name", Recorders.rs(r.fen));
        ReflectionHelpers.setField(result, "_ipAddress", new RString[] {Recorders.rs(r.address), Recorders.rs(r.address)});
        int[] ports = new int[10];
        ports[1] = r.ports[1];
        ReflectionHelpers.setField(result, "_port", ports);
        ReflectionHelpers.setField(result, "_macAddress", r.mac.clone());
        return result;
    }

    /** Whether a recorder answers at that address and port. */
    @Implementation
    protected static boolean check(RString url, int port) {
        return Recorders.find(0, url.toString(), port) != null;
    }
}
