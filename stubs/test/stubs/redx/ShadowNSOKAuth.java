// Stand-in for the NSOK sign-in server that libREDX_jni asks (NSOKAuth): any id and password sign
// in and get the recorders of the Recorders model, unless the model sets an error code.
package stubs.redx;

import com.zennenor.android.redx.RNSOKDeviceInfo;
import com.zennenor.android.redx.RNSOKTotalInfo;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.nsok.NSOKAuth;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(value = NSOKAuth.class, isInAndroidSdk = false)
public class ShadowNSOKAuth {
    @Implementation
    protected long create() {
        return Worker.PEERS.getAndIncrement();
    }

    @Implementation
    protected RNSOKTotalInfo nativeSendRequestCert(RString id, RString password) {
        if (Recorders.nsokError != 0) {
            return new RNSOKTotalInfo(new RNSOKDeviceInfo[0], 0, Recorders.nsokError);
        }
        List<Recorders.Recorder> all = Recorders.all();
        RNSOKDeviceInfo[] devices = new RNSOKDeviceInfo[all.size()];
        for (int i = 0; i < devices.length; i++) {
            Recorders.Recorder r = all.get(i);
            RNSOKDeviceInfo d = new RNSOKDeviceInfo();
            d._name = Recorders.rs(r.name);
            d._id = Recorders.rs(r.user);
            d._password = Recorders.rs(r.password);
            d._isUseFEN = !r.fen.isEmpty();
            d._ipAddress = Recorders.rs(d._isUseFEN ? r.fen : r.address);
            d._watchPort = r.ports[1];
            d._token = Recorders.rs("");
            d._company = Recorders.rs("");
            d._version = Recorders.rs("");
            devices[i] = d;
        }
        return new RNSOKTotalInfo(devices, Recorders.nsokUserLevel, 0);
    }
}
