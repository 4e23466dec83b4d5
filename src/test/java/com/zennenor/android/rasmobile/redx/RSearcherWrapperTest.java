/*
 * Tests RSearcherWrapper, the playback searcher that getInstance shares, through the callbacks it
 * makes to its SearchListener. setUp creates a searcher and installs a dynamic proxy as its
 * listener: the proxy selects camera 0 when onCameraCount arrives, runs postAction runnables on
 * the calling thread, and records each callback's name and first argument in events. Tests start a
 * search and then block in next until a callback of a given name arrives; next also takes that
 * event out of the list. tearDown pauses the search, waits for onDisconnect and releases the
 * searcher, so each test's createSearcher starts from a released instance.
 */
package com.zennenor.android.rasmobile.redx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.data.FrameInfo;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.redx.Recorders;

/** Playback search through the wrapper the search screen uses, against the stand-in recorders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSearcherWrapperTest {
    /**
     * Pairs of callback name and first argument, in arrival order; guarded by its own monitor
     * because callbacks can come from other threads while next waits on it.
     */
    private final List<Object[]> events = new ArrayList<>();
    /**
     * Every test gets the same instance, which is why each test pairs createSearcher with release.
     */
    private final RSearcherWrapper searcher = RSearcherWrapper.getInstance();

    @Before
    public void setUp() {
        Recorders.reset();
        AppInfo.init(RuntimeEnvironment.getApplication());
        searcher.createSearcher();
        // plays the search screen's part: camera 0 is shown first, posted actions run at once
        searcher.setListener((RSearcherWrapper.SearchListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RSearcherWrapper.SearchListener.class}, (p, m, args) -> {
                    if (m.getName().equals("onCameraCount")) {
                        searcher.selectCamera(0);
                    } else if (m.getName().equals("postAction")) {
                        ((Runnable) args[0]).run();
                    }
                    // The event is recorded after the proxy has reacted, so when next returns
                    // onCameraCount, camera 0 has already been selected.
                    synchronized (events) {
                        // Callbacks without arguments are stored with null as their argument.
                        events.add(new Object[] {m.getName(), args == null ? null : args[0]});
                        events.notifyAll();
                    }
                    // null is returned for every callback, which suits void listener methods.
                    return null;
                }));
    }

    @After
    public void tearDown() throws InterruptedException {
        searcher.pauseSearch();
        // The release waits until the pause has produced onDisconnect.
        next("onDisconnect");
        searcher.release();
    }

    /** The argument of the first event of that name not yet taken, waiting up to 5 s for it. */
    private Object next(String name) throws InterruptedException {
        // The deadline is fixed once, so repeated wake-ups share one 5-second budget.
        long end = System.currentTimeMillis() + 5000;
        synchronized (events) {
            while (true) {
                for (Object[] e : events) {
                    if (e[0].equals(name)) {
                        // Returning straight after the removal keeps the for-each loop from going
                        // on over a changed list; later events with the same name stay for later
                        // calls.
                        events.remove(e);
                        return e[1];
                    }
                }
                long left = end - System.currentTimeMillis();
                // The assertion comes before the wait, so wait is never called with 0, which would
                // wait with no limit; when time runs out the failure reads, for example, "no
                // onFrame".
                assertTrue("no " + name, left > 0);
                events.wait(left);
            }
        }
    }

    private int start(Bundle extras) {
        SiteInfo site = SiteInfo.create("office", "admin", "admin1234", "127.0.0.1", "", false, 8016, 10019, 8116,
                false, "");
        // Returns startSearch's code; every test expects 0, and the results then arrive as
        // callbacks.
        return searcher.startSearch(site, extras);
    }

    /**
     * The same extras a pushed event gives the search screen: the time under DATE_TIME and camera
     * 1 under INITIAL_CAMERA.
     */
    private static Bundle pushedTime(int year, int month, int day, int hour, int minute, int second) {
        RDateTime time = new RDateTime();
        time.setDate(new RDate(year, month, day));
        time.setTime(new RTime(hour, minute, second));
        Bundle extras = new Bundle();
        extras.putParcelable("DATE_TIME", time);
        extras.putInt("INITIAL_CAMERA", 1);
        return extras;
    }

    @Test
    public void aPushedTimeSelectsItsCameraAndDayThenMovesThereBeforeAnyFrameIsShown() throws Exception {
        assertEquals(0, start(pushedTime(2024, 3, 6, 17, 40, 30)));

        FrameInfo frame = (FrameInfo) next("onFrame");
        // The frame comes from camera 1, as pushed, even though the listener selected camera 0 on
        // onCameraCount.
        assertEquals(1, frame.index);
        assertEquals("2024-03-06 17:40:30", frame.time.toString());
        assertTrue(searcher.getState().getTimeSlots()[23]);
    }

    @Test
    public void aPushedTimeOnADayWithoutRecordingDropsTheMove() throws Exception {
        assertEquals(0, start(pushedTime(2024, 3, 1, 10, 0, 0)));

        // The pushed day is still reported as the selected date.
        assertEquals(new RDate(2024, 3, 1), next("onDateSelected"));
        FrameInfo frame = (FrameInfo) next("onFrame");
        // The move is dropped, so the first frame is the same default frame that a search with
        // empty extras shows in the last test.
        assertEquals("2024-03-07 11:59:00", frame.time.toString());
    }

    @Test
    public void aTimeWithoutRecordingFallsBackToTheNearestRecordedHour() throws Exception {
        assertEquals(0, start(new Bundle()));
        // The first frame and the selected day's hours must both have arrived, so that moveToTime
        // can check the time against recorded hours.
        next("onFrame");
        searcher.setSelectedDate(new RDate(2024, 3, 7), false);
        next("onTimesReceived");

        searcher.moveToTime(new RTime(15, 0, 0));

        FrameInfo frame = (FrameInfo) next("onFrame");
        // Hour 15 is not recorded, and the frame lands at the start of hour 11.
        assertEquals("2024-03-07 11:00:00", frame.time.toString());
    }

    @Test
    public void aLateTimeWithoutRecordingFallsBackToAnEarlierRecordedHour() throws Exception {
        assertEquals(0, start(new Bundle()));
        next("onFrame");
        searcher.setSelectedDate(new RDate(2024, 3, 7), false);
        next("onTimesReceived");

        searcher.moveToTime(new RTime(20, 0, 0));

        FrameInfo frame = (FrameInfo) next("onFrame");
        // Hour 20 falls back to the start of hour 11 as well.
        assertEquals("2024-03-07 11:00:00", frame.time.toString());
    }

    @Test
    public void anEventChosenJustBeforeReleaseIsDroppedAndTheNextSearchStarts() throws Exception {
        assertEquals(0, start(new Bundle()));
        next("onFrame");

        // The camera choice is queued to run later, and the searcher is released before it runs.
        searcher.selectCameraDelayed(1);
        searcher.release();
        // Runs the queued choice after the release, when no searcher is active any more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        searcher.createSearcher();
        assertEquals(0, start(new Bundle()));
        // The new search is unaffected by the dropped choice and shows its usual first frame.
        assertEquals("2024-03-07 11:59:00", ((FrameInfo) next("onFrame")).time.toString());
    }
}
