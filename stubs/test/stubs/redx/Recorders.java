// Stand-in for the recorders (DVR/NVR devices) that libREDX_jni talks to: a model read from
// recorders.properties beside this file, which the SDK shadows answer from. Tests change it here.
package stubs.redx;

import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RTime;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class Recorders {
    public static final File FILE = new File("stubs/test/stubs/redx/recorders.properties");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One recorded event. */
    public static final class Event {
        public final int camera;
        public final int type;
        public final LocalDateTime time;
        public final String label;

        public Event(int camera, int type, LocalDateTime time, String label) {
            this.camera = camera;
            this.type = type;
            this.time = time;
            this.label = label;
        }
    }

    /** One stand-in recorder; tests may change any field. */
    public static final class Recorder {
        public String name;
        public String address = "";
        public String fen = "";
        /** admin, watch, search, audio */
        public int[] ports = new int[4];
        public String user = "";
        public String password = "";
        public String[] cameras = new String[0];
        /** per camera: 0 inactive, 1 active, 2 no video, 3/4 covert */
        public int[] states = new int[0];
        /** per camera: 0x1 pan/tilt, 0x2 focus, 0x4 iris, 0x8 auto focus, 0x20 zoom, 0x100 preset */
        public int[] ptz = new int[0];
        public int width = 352;
        public int height = 240;
        public boolean audioIn;
        public boolean audioOut;
        public int alarmOuts;
        public String product = "";
        public byte[] mac = new byte[6];
        public boolean unity;
        public boolean tfa;
        /** RDeviceInfo device type: 0 DVR, 1 Int, 3 IP camera, 6 hybrid DVR, 7 hybrid NVR */
        public int type = -1;
        /** answer to 2FA register and verification: result, detail */
        public int[] tfaResult = {1, 1};
        /** RWatcher/RSearcher isSupport codes */
        public Set<Integer> support = new TreeSet<>();
        public String[] presets = new String[0];
        /** recorded hours of each recorded day */
        public TreeMap<LocalDate, boolean[]> recorded = new TreeMap<>();
        public List<Event> events = new ArrayList<>();
        public boolean lan;
        /** cameras with a fisheye lens: the renderer reports their dewarp info with their first frame */
        public Set<Integer> fisheye = new TreeSet<>();
        /** set by a test: the recorder drops the live sessions it sends frames to, with this reason */
        public volatile int dropReason;
        /** disconnect reason a connect gets although the login is right (0 = none), and its wait */
        public int refuse;
        public int tryAfter;
        /** commands received (PTZ, presets, alarm outputs, beep, 2FA) */
        public final List<String> log = new CopyOnWriteArrayList<>();
        /** bytes of talk audio received */
        public final AtomicLong audioReceived = new AtomicLong();

        public boolean hasPort(int port) {
            return Arrays.stream(ports).anyMatch(p -> p == port);
        }

        public boolean isRecorded(LocalDateTime t) {
            boolean[] hours = recorded.get(t.toLocalDate());
            return hours != null && hours[t.getHour()];
        }
    }

    public static volatile LocalDateTime now;
    /** disconnect/scan reason for an address or FEN name no recorder has */
    public static volatile int notFoundReason;
    /** disconnect/authentication reason for a wrong user or password */
    public static volatile int wrongLoginReason;
    /** NSOK sign-in answer: user level, and an error code (0 = signed in) */
    public static volatile int nsokUserLevel;
    public static volatile int nsokError;
    private static final List<Recorder> recorders = new CopyOnWriteArrayList<>();

    static {
        reset();
    }

    private Recorders() {
    }

    /** Reloads the data file, dropping every change made since. */
    public static synchronized void reset() {
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + FILE.getAbsolutePath(), e);
        }
        now = LocalDateTime.parse(p.getProperty("now"), TIME);
        notFoundReason = Integer.parseInt(p.getProperty("notFoundReason"));
        wrongLoginReason = Integer.parseInt(p.getProperty("wrongLoginReason"));
        nsokUserLevel = Integer.parseInt(p.getProperty("nsok.userLevel"));
        nsokError = Integer.parseInt(p.getProperty("nsok.error"));
        List<Recorder> list = new ArrayList<>();
        for (String name : p.getProperty("recorders").split(",")) {
            list.add(parse(name.trim(), p));
        }
        recorders.clear();
        recorders.addAll(list);
        ShadowRCore.support2FA = false;
    }

    private static Recorder parse(String n, Properties p) {
        Recorder r = new Recorder();
        r.name = n;
        r.address = p.getProperty(n + ".address", "");
        r.fen = p.getProperty(n + ".fen", "");
        r.ports = ints(p.getProperty(n + ".ports"));
        r.user = p.getProperty(n + ".user", "");
        r.password = p.getProperty(n + ".password", "");
        r.cameras = p.getProperty(n + ".cameras").split(",");
        r.states = ints(p.getProperty(n + ".states"));
        r.ptz = ints(p.getProperty(n + ".ptz"));
        String[] size = p.getProperty(n + ".size", "352x240").split("x");
        r.width = Integer.parseInt(size[0]);
        r.height = Integer.parseInt(size[1]);
        r.audioIn = Boolean.parseBoolean(p.getProperty(n + ".audioIn"));
        r.audioOut = Boolean.parseBoolean(p.getProperty(n + ".audioOut"));
        r.alarmOuts = Integer.parseInt(p.getProperty(n + ".alarmOuts", "0"));
        r.product = p.getProperty(n + ".product", "");
        String[] mac = p.getProperty(n + ".mac", "00-00-00-00-00-00").split("-");
        for (int i = 0; i < 6; i++) {
            r.mac[i] = (byte) Integer.parseInt(mac[i], 16);
        }
        r.unity = Boolean.parseBoolean(p.getProperty(n + ".unity"));
        r.tfa = Boolean.parseBoolean(p.getProperty(n + ".tfa"));
        r.type = Integer.parseInt(p.getProperty(n + ".type", "-1"));
        for (int code : ints(p.getProperty(n + ".support", ""))) {
            r.support.add(code);
        }
        String presets = p.getProperty(n + ".presets", "");
        r.presets = presets.isEmpty() ? new String[0] : presets.split(",");
        for (String day : p.getProperty(n + ".recorded", "").split(";")) {
            if (!day.trim().isEmpty()) {
                String[] d = day.trim().split(":");
                boolean[] hours = new boolean[24];
                for (String h : d[1].split(",")) {
                    String[] range = h.split("-");
                    int from = Integer.parseInt(range[0].trim());
                    int to = Integer.parseInt(range[range.length - 1].trim());
                    Arrays.fill(hours, from, to + 1, true);
                }
                r.recorded.put(LocalDate.parse(d[0]), hours);
            }
        }
        for (String e : p.getProperty(n + ".events", "").split(";")) {
            if (!e.trim().isEmpty()) {
                String[] f = e.trim().split(",", 4);
                r.events.add(new Event(Integer.parseInt(f[0]), Integer.parseInt(f[1]),
                        LocalDateTime.parse(f[2], TIME), f.length > 3 ? f[3] : ""));
            }
        }
        r.lan = Boolean.parseBoolean(p.getProperty(n + ".lan"));
        for (int camera : ints(p.getProperty(n + ".fisheye", ""))) {
            r.fisheye.add(camera);
        }
        return r;
    }

    private static int[] ints(String s) {
        return s == null || s.trim().isEmpty() ? new int[0]
                : Arrays.stream(s.split(",")).mapToInt(v -> Integer.decode(v.trim())).toArray();
    }

    public static List<Recorder> all() {
        return recorders;
    }

    public static Recorder get(String name) {
        for (Recorder r : recorders) {
            if (r.name.equals(name)) {
                return r;
            }
        }
        return null;
    }

    /** The recorder at an address (type 0, any of its ports; port 0 matches all) or FEN name (type 1). */
    static Recorder find(int type, String address, int port) {
        for (Recorder r : recorders) {
            boolean match = (type == 1)
                    ? !r.fen.isEmpty() && r.fen.equalsIgnoreCase(address)
                    : r.address.equals(address) && (port <= 0 || r.hasPort(port));
            if (match) {
                return r;
            }
        }
        return null;
    }

    /** A recorder the SDK has scanned, authenticated or connected to: from then on the core reports
     * 2FA support if that recorder has it. */
    static Recorder reached(Recorder r) {
        if (r != null && r.tfa) {
            ShadowRCore.support2FA = true;
        }
        return r;
    }

    /** The disconnect reason a connect to r gets (0 = it succeeds). */
    static int connectError(Recorder r, String user, String password) {
        if (r == null) {
            return notFoundReason;
        }
        return (r.user.equals(user) && r.password.equals(password)) ? r.refuse : wrongLoginReason;
    }

    // ---- the SDK's data objects, filled as the native side fills them ----

    static RString rs(String s) {
        RString r = new RString();
        r.setString(s);
        return r;
    }

    static RDateTime dateTime(LocalDateTime t) {
        RDateTime dt = new RDateTime();
        dt.setDate(date(t.toLocalDate()));
        dt.setTime(new RTime(t.getHour(), t.getMinute(), t.getSecond()));
        return dt;
    }

    static RDate date(LocalDate d) {
        return new RDate(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    static LocalDateTime toTime(RDateTime dt) {
        if (!dt.isValid()) {
            return null;
        }
        RDate d = dt.getDate();
        RTime t = dt.getTime();
        return LocalDateTime.of(d.getYear(), d.getMonth(), d.getDay(), t.getHour(), t.getMinute(), t.getSecond());
    }

    static RDisconnectInfo disconnectInfo(int tryAfter) {
        RDisconnectInfo info = ReflectionHelpers.callConstructor(RDisconnectInfo.class);
        ReflectionHelpers.setField(info, "_tryAfter", tryAfter);
        return info;
    }

    static RStatus status(Recorder r) {
        int n = r.cameras.length;
        RStatus s = new RStatus();
        RString[] names = new RString[n];
        int[] in = new int[n];
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            names[i] = rs(r.cameras[i]);
            in[i] = r.audioIn ? 1 : 0;
            out[i] = r.audioOut ? 1 : 0;
        }
        int[] alarmOuts = new int[r.alarmOuts];
        for (int i = 0; i < alarmOuts.length; i++) {
            alarmOuts[i] = i;
        }
        ReflectionHelpers.setField(s, "_cameraCount", n);
        ReflectionHelpers.setField(s, "_cameraStatus", Arrays.copyOf(r.states, n));
        ReflectionHelpers.setField(s, "_ptz", Arrays.copyOf(r.ptz, n));
        ReflectionHelpers.setField(s, "_cameraDescription", names);
        ReflectionHelpers.setField(s, "_alarmOutCount", alarmOuts);
        ReflectionHelpers.setField(s, "_audioInStatus", in);
        ReflectionHelpers.setField(s, "_audioOutStatus", out);
        return s;
    }

    static RDeviceInfo deviceInfo(Recorder r, int scanType, String address) {
        RDeviceInfo info = new RDeviceInfo();
        ReflectionHelpers.setField(info, "_deviceName", rs(r.name));
        ReflectionHelpers.setField(info, "_productName", rs(r.product));
        ReflectionHelpers.setField(info, "_address", rs(address));
        ReflectionHelpers.setField(info, "_addressType", scanType == 1 ? 1 : 0);
        ReflectionHelpers.setField(info, "_port", Arrays.copyOf(r.ports, 4));
        ReflectionHelpers.setField(info, "_macAddress", r.mac.clone());
        ReflectionHelpers.setField(info, "_isUnity", r.unity);
        ReflectionHelpers.setField(info, "_connectable", true);
        ReflectionHelpers.setField(info, "_pushSupport", r.support.contains(0));
        ReflectionHelpers.setField(info, "_useFen", scanType == 1);
        ReflectionHelpers.setField(info, "_cameraCount", r.cameras.length);
        ReflectionHelpers.setField(info, "_2FASupport", r.tfa);
        ReflectionHelpers.setField(info, "_deviceType", r.type);
        return info;
    }

    static REvent event(int index, Event e) {
        REvent ev = new REvent();
        ReflectionHelpers.setField(ev, "_index", index);
        ReflectionHelpers.setField(ev, "_camera", e.camera);
        ReflectionHelpers.setField(ev, "_type", e.type);
        ReflectionHelpers.setField(ev, "_dateTime", dateTime(e.time));
        ReflectionHelpers.setField(ev, "_label", rs(e.label));
        return ev;
    }
}
