/*
 * Robolectric tests of the privacy page and of the exit screen, whose strip of promoted apps is
 * filled by a background fetch from a local VideoServer. The static fields of Java_Grid_Utils
 * (load, packArr, packageisLoad) are state shared between the exit screen and these tests, so each
 * test resets load and packArr first. At the end of each test, teardown waits for the AsyncTask
 * serial executor to drain, runs the main looper's pending work, and destroys every screen opened
 * through open before it stops the server. PSI_Splash.isFromPlayStore is a static flag that
 * teardown also resets.
 */
package com.elvovik.mypictamil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.elvovik.onlineicon.Java_Grid_Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.VideoServer;

/** The privacy policy, and the exit screen with its promoted apps. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndExitTest {
    /**
     * Stays null in tests that never start the server, which is why stop checks it.
     */
    private VideoServer server;
    /**
     * Holds the controllers of screens opened through open, so that stop can destroy them after
     * the fetches have ended.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void freshStrip() {
        // Static fields live on across tests in the same JVM, so each test begins with load false
        // and no package list.
        Java_Grid_Utils.load = false;
        Java_Grid_Utils.packArr = null;
    }

    @After
    public void stop() throws Exception {
        // Set to true by the app-store test below; if it were left set, later tests would see an
        // app-store install.
        PSI_Splash.isFromPlayStore = false;
        // the strip's fetches and the layouts they ask for end within the test that started them
        CountDownLatch fetched = new CountDownLatch(1);
        // The serial executor runs tasks one after another, so this countdown runs only after
        // every task queued before it has finished; the 10 s wait fails the teardown instead of
        // hanging it.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        // Runs the main-thread work those tasks posted, such as setting the grid's adapter, before
        // the screens are destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // icons that land later meet a closed window, not a grid whose lists the next test cleared
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Opens a screen that the test's end closes. */
    private <T extends Activity> T open(Class<T> type) {
        // setup drives the activity through create, start and resume before it is returned.
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        return screen.get();
    }

    @Test
    public void privacyPageLoadsFromTheServerAndBackOpensHub() throws Exception {
        server = TestSupport.startServer();
        // Built directly rather than through open, because the test ends this screen itself with
        // back.
        PSI_WebActivity web = Robolectric.buildActivity(PSI_WebActivity.class).setup().get();
        WebView view = web.findViewById(R.id.webView1);
        String link = web.getString(R.string.privacy_link);
        // The WebView must have been asked to load exactly the privacy_link string resource.
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // A plain HTTP request to that same link must answer 200, which holds only while the link
        // names a host that is serving, here the server started above.
        assertEquals(200, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());

        // Back leaves the privacy page by starting the hub and finishing itself.
        web.onBackPressed();
        assertEquals(PSI_MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void stripShowsPromotedAppsNotInstalledAndTapCountsTheClick() throws Exception {
        server = TestSupport.startServer();
        // Marks one promoted package as installed, so that the strip has to leave it out.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.promo.photo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        ExitActivity exit = open(ExitActivity.class);
        final GridView grid = exit.findViewById(R.id.gridViewapps);
        // The fetch runs off the main thread, so the test polls until the grid has an adapter.
        TestSupport.waitFor("the strip", () -> grid.getAdapter() != null);
        assertEquals(View.VISIBLE, exit.findViewById(R.id.add_scroll).getVisibility());
        // With the photo app installed, only music and status remain, in that order.
        assertEquals(Arrays.asList("com.example.promo.music", "com.example.promo.status"), Java_Grid_Utils.packArr);
        assertEquals(2, grid.getAdapter().getCount());
        String[] titles = {"Music Player", "Status Saver"};
        for (int i = 0; i < titles.length; i++) {
            // A null convertView makes the adapter inflate a fresh cell for each position.
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(titles[i], ((TextView) cell.findViewById(R.id.title12)).getText().toString());
        }
        View cell = grid.getAdapter().getView(0, null, grid);
        // A measure spec of 0 is UNSPECIFIED with size 0 in both directions, which gives the cell
        // its natural width.
        cell.measure(0, 0);
        // Lets the pending layout pass give the grid its width.
        shadowOf(Looper.getMainLooper()).idle();
        // The grid is sized to fit its cells side by side: with two apps and a cell 100 px wide,
        // the grid must be 200 px wide.
        assertEquals(cell.getMeasuredWidth() * 2, grid.getWidth());

        // Tapping the second cell must both open the store page for that app and report a click to
        // the server.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent market = shadowOf(exit).getNextStartedActivity();
        assertEquals("market://details?id=com.example.promo.status", market.getDataString());
        // The click is reported asynchronously, so the test polls the server's count until it
        // reaches exactly one.
        TestSupport.waitFor("the click", () -> server.clicks("com.example.promo.status") == 1);
    }

    /** Notes whether the whole app was closed. */
    public static class ClosingExit extends ExitActivity {
        boolean closedApp;

        @Override
        public void finishAffinity() {
            closedApp = true;
            super.finishAffinity();
        }
    }

    @Test
    public void yesAndOkCloseTheAppNoReturns() {
        // Each id gets a freshly opened screen: yes and ivok must close the whole app, while no
        // only finishes the exit screen.
        for (int id : new int[] {R.id.yes, R.id.ivok, R.id.no}) {
            ClosingExit exit = open(ClosingExit.class);
            exit.findViewById(id).performClick();
            assertTrue(exit.isFinishing());
            assertEquals(id != R.id.no, exit.closedApp);
        }
    }

    @Test
    public void unreachableListsLeaveTheStripEmpty() throws Exception {
        // Raised by hand before the screen opens; no server runs in this test, so the fetch fails
        // and must lower the flag again.
        Java_Grid_Utils.packageisLoad = true;
        ExitActivity exit = open(ExitActivity.class);
        TestSupport.waitFor("the fetch to fail", () -> !Java_Grid_Utils.packageisLoad);
        // After the failure, the grid gets no adapter and the package list stays null.
        assertNull(((GridView) exit.findViewById(R.id.gridViewapps)).getAdapter());
        assertNull(Java_Grid_Utils.packArr);
    }

    @Test
    public void aLaterExitScreenKeepsItsListUntilTheFreshOneArrives() throws Exception {
        server = TestSupport.startServer();
        // load true together with an empty list stands for an earlier exit screen whose fetch is
        // still running.
        Java_Grid_Utils.load = true;
        Java_Grid_Utils.packArr = new ArrayList<>();   // the first screen's fetch has not finished
        CompletableFuture<Void> firstFetch = new CompletableFuture<>();
        // the fresh fetch queues behind it, which ends here or within 10 s
        AsyncTask.SERIAL_EXECUTOR.execute(() -> firstFetch.completeOnTimeout(null, 10, TimeUnit.SECONDS).join());
        ExitActivity exit = open(ExitActivity.class);
        // The list object the new screen shows while it waits.
        ArrayList<String> shown = Java_Grid_Utils.packArr;
        // Runs the task body directly on the test thread; afterwards packArr must still be the
        // same list and still empty.
        exit.new GetImagebennerIcon().doInBackground();
        assertSame(shown, Java_Grid_Utils.packArr);
        assertTrue(shown.isEmpty());
        // Releasing the executor lets the queued fetch run; with nothing installed in this test,
        // the strip then shows three apps.
        firstFetch.complete(null);
        final GridView grid = exit.findViewById(R.id.gridViewapps);
        TestSupport.waitFor("the fresh strip", () -> grid.getAdapter().getCount() == 3);
    }

    @Test
    public void offlineSaysSoAndHidesTheStrip() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the screen shows a toast and
        // hides the strip.
        shadowOf(cm).setActiveNetworkInfo(null);
        ExitActivity exit = open(ExitActivity.class);
        assertEquals("Please connect to Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, exit.findViewById(R.id.add_scroll).getVisibility());
    }

    @Test
    public void appStoreInstallAsksForANativeAdThatNeverComes() {
        // With the flag set, the exit screen asks for a native ad; none is delivered, so its frame
        // must stay hidden.
        PSI_Splash.isFromPlayStore = true;
        ExitActivity exit = open(ExitActivity.class);
        // Runs the main-thread work the ad request posted before the frame is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, exit.findViewById(R.id.flNativeAds).getVisibility());
    }
}
