// Stand-in for libREDX_jni's live-watch client (RWatcher): connects to a recorder of the
// Recorders model and plays its part (status, blank frames, presets, audio, 2FA, commands).
package stubs.redx;

import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RPtzPreset;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.watcher.RWatcher;
import com.zennenor.android.redx.watcher.RWatcherListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.ScheduledFuture;

@Implements(value = RWatcher.class, isInAndroidSdk = false)
public class ShadowRWatcher {
    /** frame pump period: 5 frames a second per selected camera */
    static final long FRAME_MS = 200;

    @RealObject
    private RWatcher real;
    private Link<RWatcherListener> link;
    private volatile int basePane;
    private volatile boolean[] selected = new boolean[0];
    private ScheduledFuture<?> frames;
    private ScheduledFuture<?> audio;

    @Implementation
    protected long create() {
        link = new Link<>("RWatcher", real, RWatcherListener::onDisconnected);
        return Worker.PEERS.getAndIncrement();
    }

    @Implementation
    protected void destroy(long peer) {
        link.destroy();
    }

    @Implementation
    protected int nativeConnect(int deliveryType, RString address, int port, RString user, RString password,
            RString token, int connectMode, boolean unity, boolean passwordEncrypted) {
        return link.connect(deliveryType, address, port, user, password, () -> {
            selected = new boolean[0];
            RWatcherListener l = link.listener();
            if (l != null) {
                l.onConnected();
            }
            // the recorder sends its status after the login, as a callback of its own
            link.deliver(s -> s.onStatusLoaded(Recorders.status(link.recorder)));
        });
    }

    @Implementation
    protected synchronized void nativeDisconnect() {
        if (link.disconnect()) {
            Worker.cancel(frames);
            Worker.cancel(audio);
        }
    }

    @Implementation
    protected boolean nativeIsConnected() {
        return link.isConnected();
    }

    @Implementation
    protected boolean nativeIsConnecting() {
        return link.isConnecting();
    }

    @Implementation
    protected void nativeSetBasePaneIndex(int value) {
        basePane = value;
    }

    @Implementation
    protected int nativeGetBasePaneIndex() {
        return basePane;
    }

    @Implementation
    protected int nativeCameraCount() {
        return link.cameraCount();
    }

    @Implementation
    protected boolean nativeIsSupport(int value) {
        return link.isSupport(value);
    }

    /** Frames of the selected cameras that have video, with their raw camera index. */
    @Implementation
    protected synchronized boolean nativeSetCameraList(boolean[] array, int size) {
        if (!link.isConnected()) {
            return false;
        }
        selected = Arrays.copyOf(array, size);
        Worker.cancel(frames);
        frames = null;
        for (boolean on : selected) {
            if (on) {
                frames = link.worker.every(FRAME_MS, this::pumpFrames);
                break;
            }
        }
        return true;
    }

    private void pumpFrames() {
        Recorders.Recorder r = link.recorder;
        if (r.dropReason != 0 && link.close(r.dropReason)) {
            Worker.cancel(frames);
            Worker.cancel(audio);
            return;
        }
        boolean[] sel = selected;
        for (int i = 0; i < sel.length && i < r.cameras.length && link.isConnected(); i++) {
            int camState = i < r.states.length ? r.states[i] : 1;
            RWatcherListener l = link.listener();
            if (sel[i] && camState != 0 && camState != 2 && l != null) {
                Link.Frame f = link.frame(i);
                l.onFrameLoaded(i, Recorders.rs(r.cameras[i]), Recorders.dateTime(Recorders.now), f.address,
                        f.converted, f.original);
                ShadowRRenderer.frameShown(i, r.fisheye.contains(i));
            }
        }
    }

    @Implementation
    protected boolean nativeGetNetworkUsage(RNetworkUsage result) {
        int fps = 0;
        for (boolean on : selected) {
            fps += on ? (int) (1000 / FRAME_MS) : 0;
        }
        return link.networkUsage(result, fps);
    }

    @Implementation
    protected boolean nativeMovePTZ(int channel, int x, int y) {
        return link.command("movePTZ " + channel + " " + x + " " + y);
    }

    @Implementation
    protected boolean nativeUsePTZ(int index, int ptz, int zoomLevel) {
        return link.command("usePTZ " + index + " " + ptz + " " + zoomLevel);
    }

    /** Logged as "motion camera type method"; digital zoom (type 0) zooms in (method 1) or back (0) in the renderer. */
    @Implementation
    protected boolean nativeSetMotionCommand(int selectedIndex, RMotionCommand command) {
        int type = ReflectionHelpers.getField(command, "_type");
        int method = ReflectionHelpers.getField(command, "_method");
        if (!link.command("motion " + selectedIndex + " " + type + " " + method)) {
            return false;
        }
        if (type == 0) {
            ShadowRRenderer.renderStatus(selectedIndex, method == 1 ? 2 : 1);
        }
        return true;
    }

    @Implementation
    protected boolean nativeMovePTZPreset(int channel, int position) {
        return link.command("preset " + channel + " " + position);
    }

    @Implementation
    protected boolean nativeSetAlarmOut(int index, boolean bHit) {
        return link.command("alarmOut " + index + " " + bHit);
    }

    @Implementation
    protected boolean nativeSetBeepControl(boolean isOn) {
        return link.command("beep " + isOn);
    }

    @Implementation
    protected boolean nativeRequestPTZPresetList(int channel) {
        if (!link.isConnected()) {
            return false;
        }
        String[] names = link.recorder.presets;
        link.deliver(l -> {
            RPtzPreset[] list = new RPtzPreset[names.length];
            for (int i = 0; i < names.length; i++) {
                list[i] = new RPtzPreset();
                ReflectionHelpers.setField(list[i], "_index", i);
                ReflectionHelpers.setField(list[i], "_name", Recorders.rs(names[i]));
            }
            l.onReceivePtzPreset(channel, list);
        });
        return true;
    }

    @Implementation
    protected boolean nativeSendTwoFactorAuthenticationRegister(RString id, RString pw) {
        if (!link.command("tfaRegister " + id + " " + pw)) {
            return false;
        }
        int[] answer = link.recorder.tfaResult.clone();
        link.deliver(l -> l.onReceiveTwoFactorAuthenticationRegisterResult(answer[0], answer[1]));
        return true;
    }

    @Implementation
    protected boolean nativeSendTwoFactorAuthenticationVerification(RString id, RString code) {
        if (!link.command("tfaVerification " + id + " " + code)) {
            return false;
        }
        int[] answer = link.recorder.tfaResult.clone();
        link.deliver(l -> l.onReceiveTwoFactorAuthenticationVerificationResult(answer[0], answer[1]));
        return true;
    }

    /** 8 kHz, mono, 16 bit, 640-byte segments */
    private static RAudioFormat audioFormat() {
        RAudioFormat f = new RAudioFormat();
        f._sampling = 8000;
        f._channel = 1;
        f._bitsPerSample = 16;
        f._segment = 640;
        f._bitrate = 128000;
        return f;
    }

    /** Opens the audio session (WatcherSession.startChannel). */
    @Implementation
    protected boolean nativeStartSendingAudio(int index) {
        if (!link.isConnected() || !(link.recorder.audioIn || link.recorder.audioOut)) {
            return false;
        }
        link.deliver(RWatcherListener::onAudioConnected);
        return true;
    }

    /** Closes the audio session (WatcherSession.resumeStream). */
    @Implementation
    protected synchronized void nativeDisconnectAudio() {
        Worker.cancel(audio);
        link.deliver(l -> l.onAudioDisconnected(0));
    }

    /** Listens to the recorder: its format, then 200 ms of silence five times a second. */
    @Implementation
    protected synchronized boolean nativeConnectAudio(int index) {
        if (!link.isConnected() || !link.recorder.audioIn) {
            return false;
        }
        link.deliver(l -> l.onReceiveReceivingAudioFormat(audioFormat()));
        Worker.cancel(audio);
        audio = link.worker.every(200, () -> {
            RWatcherListener l = link.listener();
            if (l != null) {
                l.onReceiveAudioData(new byte[3200]);
            }
        });
        return true;
    }

    @Implementation
    protected synchronized void nativeStopReceivingAudio(int index) {
        Worker.cancel(audio);
    }

    /** Talks to the recorder: it answers with the format it takes. */
    @Implementation
    protected boolean nativeStartReceivingAudio(int index) {
        if (!link.isConnected() || !link.recorder.audioOut) {
            return false;
        }
        link.deliver(l -> l.onReceiveSendingAudioFormat(audioFormat()));
        return true;
    }

    /** The app passes (data, length, channel). */
    @Implementation
    protected boolean nativeSendAudio(byte[] data, int length, int channel) {
        if (!link.isConnected()) {
            return false;
        }
        link.recorder.audioReceived.addAndGet(length);
        return true;
    }
}
