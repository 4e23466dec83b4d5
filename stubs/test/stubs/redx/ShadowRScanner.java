// Stand-in for libREDX_jni's device scanner (RScanner): finds recorders of the Recorders model by
// address, by FEN name or on the LAN, and checks a login against them.
package stubs.redx;

import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RScanInfo;
import com.zennenor.android.redx.scanner.RScanner;
import com.zennenor.android.redx.scanner.RScannerListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.function.Consumer;

@Implements(value = RScanner.class, isInAndroidSdk = false)
public class ShadowRScanner {
    @RealObject
    private RScanner real;
    private final Worker worker = new Worker("RScanner");
    private final List<ScheduledFuture<?>> pending = new CopyOnWriteArrayList<>();

    private void deliver(Consumer<RScannerListener> call) {
        pending.add(worker.later(() -> {
            RScannerListener l = ReflectionHelpers.getField(real, "_listener");
            if (l != null) {
                call.accept(l);
            }
        }));
    }

    @Implementation
    protected long create() {
        return Worker.PEERS.getAndIncrement();
    }

    @Implementation
    protected void destroy(long peer) {
        worker.stop();
    }

    /** Type 0 scans an address, 1 a FEN name, 2 the LAN; an unknown address or name finishes with
     * the not-found reason, a LAN scan with the number of devices. */
    @Implementation
    protected void nativeScan(RScanInfo scanInfo) {
        int type = ReflectionHelpers.getField(scanInfo, "_scanType");
        String address = ReflectionHelpers.getField(scanInfo, "_address").toString();
        int port = ReflectionHelpers.getField(scanInfo, "_port");
        deliver(l -> {
            List<RDeviceInfo> found = new ArrayList<>();
            if (type == 2) {
                for (Recorders.Recorder r : Recorders.all()) {
                    if (r.lan) {
                        Recorders.reached(r);
                        found.add(Recorders.deviceInfo(r, type, r.address));
                    }
                }
            } else {
                Recorders.Recorder r = Recorders.reached(Recorders.find(type, address, port));
                if (r != null) {
                    found.add(Recorders.deviceInfo(r, type, address));
                }
            }
            l.onScanProgress(found.size(), found.size());
            for (int i = 0; i < found.size(); i++) {
                l.onDeviceScanned(i, found.get(i));
            }
            l.onScanFinished(0, type == 2 ? found.size() : (found.isEmpty() ? Recorders.notFoundReason : 0));
        });
    }

    @Implementation
    protected void nativeAuthenticate(RDeviceInfo deviceInfo) {
        deliver(l -> {
            int[] ports = ReflectionHelpers.getField(deviceInfo, "_port");
            Recorders.Recorder r = Recorders.reached(Recorders.find(deviceInfo.getAddressType(), deviceInfo.getAddress().toString(), ports[1]));
            int reason = Recorders.connectError(r, ReflectionHelpers.getField(deviceInfo, "_userId").toString(),
                    ReflectionHelpers.getField(deviceInfo, "_password").toString());
            ReflectionHelpers.setField(deviceInfo, "_authenticated", reason == 0);
            ReflectionHelpers.setField(deviceInfo, "_authFailReason", reason);
            l.onDeviceAuthenticated(reason == 0, deviceInfo);
        });
    }

    @Implementation
    protected void nativeCancel() {
        for (ScheduledFuture<?> f : pending) {
            Worker.cancel(f);
        }
        pending.clear();
        deliver(l -> l.onScanFinished(0, 0));
    }
}
