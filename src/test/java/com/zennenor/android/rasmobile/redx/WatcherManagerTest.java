/*
 * Tests WatcherManager, the live-view manager that getInstance shares, for single sites and for
 * site groups. The listener proxy from setUp records each callback as its name followed by all of
 * its arguments, so tests read an argument at position 1 and beyond of the array that next
 * returns. A test starts the manager with a SiteInfo or a SiteGroup and waits for onChannelInfo or
 * onUpdated. It then chooses panes with selectSessions and checks the FrameInfo delivered through
 * onDataReceived. tearDown releases a manager that is still busy, waits for its disconnect and
 * then idles every looper except the main one, so that the session teardown posted there finishes
 * before the next test.
 */
package com.zennenor.android.rasmobile.redx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.data.FrameInfo;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import stubs.redx.Recorders;

/** Live watch through the manager the watch screen uses, against the stand-in recorders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatcherManagerTest {
    /**
     * Recorded callbacks, each an array holding the method name followed by its arguments; guarded
     * by its own monitor because callbacks can come from other threads.
     */
    private final List<Object[]> events = new ArrayList<>();
    private final WatcherManager manager = WatcherManager.getInstance();

    @Before
    public void setUp() {
        Recorders.reset();
        AppInfo.init(RuntimeEnvironment.getApplication());
        manager.setListener((WatcherManager.WatcherListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {WatcherManager.WatcherListener.class}, (p, m, args) -> {
                    // Holds one slot for the name plus one per argument; a callback without
                    // arguments gives a one-element array.
                    Object[] e = new Object[1 + (args == null ? 0 : args.length)];
                    e[0] = m.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, e, 1, args.length);
                    }
                    synchronized (events) {
                        events.add(e);
                        events.notifyAll();
                    }
                    return null;
                }));
    }

    @After
    public void tearDown() throws InterruptedException {
        // Tests that released the manager and saw onDisconnected themselves leave it idle; waiting
        // for that event a second time would time out.
        if (!manager.isIdle()) {
            manager.release();
            next("onDisconnected");
        }
        // the manager releases its sessions on its callback thread after reporting the disconnect
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** The first event of that name not yet taken, waiting up to 5 s for it. */
    private Object[] next(String name) throws InterruptedException {
        // The 5-second deadline is fixed once and shared by every wake-up; the first matching
        // event is removed and returned whole, its name included.
        long end = System.currentTimeMillis() + 5000;
        synchronized (events) {
            while (true) {
                for (Object[] e : events) {
                    if (e[0].equals(name)) {
                        events.remove(e);
                        return e;
                    }
                }
                long left = end - System.currentTimeMillis();
                assertTrue("no " + name, left > 0);
                events.wait(left);
            }
        }
    }

    private static SiteInfo site(String name, String password, int watchPort) {
        // The two later ports are derived from the watch port: 8016 gives 10019 and 8116, the same
        // values the other tests pass for the office, and 8017 gives 10020 and 8117.
        return SiteInfo.create(name, "admin", password, "127.0.0.1", "", false, watchPort, watchPort + 2003,
                watchPort + 100, false, "");
    }

    @Test
    public void connectReportsCamerasAndSupportThenFramesOfTheSelectedPaneUntilRelease() throws Exception {
        // 0 means the start was accepted; the connection's results arrive only as callbacks.
        assertEquals(0, manager.start(site("office", "admin1234", 8016)));

        Object[] info = next("onChannelInfo");
        // The first argument is the camera count, 4, and the second is the recorder's support set.
        assertEquals(4, info[1]);
        RemoteSupportSet support = (RemoteSupportSet) info[2];
        assertTrue(support.contains(RemoteSupportSet.RemoteSupportType.AUDIO));
        assertFalse(support.contains(RemoteSupportSet.RemoteSupportType.REMOTE_UPGRADE));
        assertTrue(manager.canControlAlarmOut());
        next("onUpdated");
        // After onUpdated the stream layout holds a state for each camera; camera 3 reports
        // NO_VIDEO.
        assertEquals(CameraStatus.NO_VIDEO, manager.getStreamLayout().getState(3));

        // One flag per pane; choosing pane 1 alone makes it the selected index, and frames then
        // arrive from that pane.
        manager.selectSessions(new boolean[] {false, true, false, false});
        assertEquals(1, manager.getSelectedIndex());
        FrameInfo frame = (FrameInfo) next("onDataReceived")[1];
        assertEquals(1, frame.index);
        assertEquals("Lobby", frame.name);
        assertEquals(352, frame.originalSize.getWidth());

        manager.release();
        // A normal release reports reason 0, and the manager is idle afterwards, so tearDown does
        // nothing more.
        assertEquals(0, next("onDisconnected")[1]);
        assertTrue(manager.isIdle());
    }

    @Test
    public void wrongPasswordReportsTheRecordersReason() throws Exception {
        // start still returns 0, because the login fails later; the failure arrives as
        // onDisconnected carrying the recorder's wrong-login reason.
        assertEquals(0, manager.start(site("office", "wrong", 8016)));

        assertEquals(Recorders.wrongLoginReason, next("onDisconnected")[1]);
        manager.release();
    }

    @Test
    public void groupPanesReachTheirOwnSiteAndChannel() throws Exception {
        SiteInfo shop = site("shop", "shop5678", 8017);
        SiteRegistry.getInstance().addSite(site("office", "admin1234", 8016));
        SiteRegistry.getInstance().addSite(shop);
        SiteGroup group = SiteGroup.create("front");
        // Entries give the panes in order as a site and a camera: pane 0 is office camera 2
        // (Parking) and pane 1 is shop camera 1 (Door).
        group.addEntry("office", 2);
        group.addEntry("shop", 1);

        assertEquals(0, manager.start(group));
        // One onUpdated is awaited for each registered site in the group.
        next("onUpdated");
        next("onUpdated");
        manager.selectSessions(new boolean[] {true, true});

        boolean[] seen = new boolean[2];
        // Frames from the two sessions arrive in no fixed order, so up to 20 frames are read until
        // both panes have been seen; each one must carry its own pane's camera name.
        for (int i = 0; i < 20 && !(seen[0] && seen[1]); i++) {
            FrameInfo frame = (FrameInfo) next("onDataReceived")[1];
            assertEquals(frame.index == 0 ? "Parking" : "Door", frame.name);
            seen[frame.index] = true;
        }
        assertTrue(seen[0] && seen[1]);
        manager.release();
        next("onDisconnected");
    }

    @Test
    public void groupPaneWithASiteButNoCameraIsLeftOutOfTheSelection() throws Exception {
        SiteRegistry.getInstance().addSite(site("office", "admin1234", 8016));
        SiteGroup group = SiteGroup.create("front");
        // Camera -1 gives pane 0 a site but no camera.
        group.addEntry("office", -1);
        group.addEntry("office", 2);

        assertEquals(0, manager.start(group));
        next("onUpdated");
        // selectSessions still succeeds with both flags set, and frames come only from pane 1,
        // which keeps its index 1.
        assertTrue(manager.selectSessions(new boolean[] {true, true}));
        FrameInfo frame = (FrameInfo) next("onDataReceived")[1];
        assertEquals(1, frame.index);
        assertEquals("Parking", frame.name);
    }

    @Test
    public void groupListingAnUnregisteredSiteStillReachesTheOthersCameras() throws Exception {
        SiteRegistry.getInstance().addSite(site("office", "admin1234", 8016));
        SiteRegistry.getInstance().addSite(site("shop", "shop5678", 8017));
        SiteGroup group = SiteGroup.create("front");
        // Pane 0 names a site missing from the registry, so it is never connected; panes 1 and 2
        // keep their indices.
        group.addEntry("gone", 0);
        group.addEntry("office", 2);
        group.addEntry("shop", 1);

        assertEquals(0, manager.start(group));
        next("onUpdated");
        next("onUpdated");
        assertTrue(manager.selectSessions(new boolean[] {true, true, true}));
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 20 && !(seen[1] && seen[2]); i++) {
            FrameInfo frame = (FrameInfo) next("onDataReceived")[1];
            assertEquals(frame.index == 1 ? "Parking" : "Door", frame.name);
            seen[frame.index] = true;
        }
        // Frames arrived for panes 1 and 2 and never for pane 0.
        assertTrue(seen[1] && seen[2] && !seen[0]);
    }

    @Test
    public void groupSiteDroppedWithARetryCodeIsConnectedAgain() throws Exception {
        SiteRegistry.getInstance().addSite(site("office", "admin1234", 8016));
        SiteRegistry.getInstance().addSite(site("shop", "shop5678", 8017));
        SiteGroup group = SiteGroup.create("front");
        group.addEntry("office", 2);
        group.addEntry("shop", 1);

        assertEquals(0, manager.start(group));
        next("onUpdated");
        next("onUpdated");
        manager.selectSessions(new boolean[] {true, true});
        // The recorder drops the shop's connection with reason 16 after the panes are chosen.
        Recorders.get("shop").dropReason = 16;
        next("onUpdated");
        // After the next onUpdated, the shop's session at pane 1 is connected again.
        assertTrue(manager.getSessionAt(1).isConnected());
    }
}
