/*
 * Robolectric tests of the snack-video main screen: its tabs and back navigation, the Home feed
 * that plays posts this device has not watched, and the feed's share, download, like and pause
 * actions. The tests run against a VideoServer on localhost port 8765. Before each test the
 * ANDROID_ID is set to device-1, storage permissions are granted and
 * TestSupport.forgetFileProviderRoots runs; tests that need the server start it themselves, and
 * stop shuts it down only if one was started. The static helpers get and postOfOtherUser read the
 * server as a separate client, and SnackCategoriesTest reuses them.
 */
package com.elvovik.mypictamil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elvovik.snackvideo.activity.MainActivity;
import com.elvovik.snackvideo.adapter.VideosAdapter;
import com.elvovik.snackvideo.fragment.CategoryFragment;
import com.elvovik.snackvideo.fragment.DownloadFragment;
import com.elvovik.snackvideo.fragment.HomeFragment;
import com.elvovik.snackvideo.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Scanner;

import stubs.server.VideoServer;

/** The snack-video screen, the Home feed and its actions, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SnackVideosTest {
    /**
     * The ANDROID_ID the app reports, and so the user_id the server files its watches under.
     */
    private static final String USER = "device-1";
    private VideoServer server;

    @Before
    public void device() {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, USER);
        // Downloads are saved under the app's root directory, which needs both storage
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.forgetFileProviderRoots();
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** A GET to the replacement server, as another client than the app. */
    static String get(String path) {
        // The \A delimiter matches only at the start of input, so next returns the whole body as
        // one token, and an empty body gives "".
        try (Scanner in = new Scanner(new URL("http://localhost:8765/" + path).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        } catch (Exception e) {
            // Any failure is rethrown as an unchecked AssertionError, so the helper can be called
            // from lambdas without declaring a checked exception.
            throw new AssertionError(e);
        }
    }

    private static Fragment shown(MainActivity activity) {
        // The fragment currently in the container, which tells the tests which tab is showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void tabsSwitchAndBackGoesHomeThenToTheHub() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen start offline; it must still create its root
        // directory, show Home and toast No network.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(FileUtils.INSTANCE.getRootDirPath(main).isDirectory());
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("No network", ShadowToast.getTextOfLatestToast());

        // Each tab button posts a fragment transaction, and idle runs it before the check.
        main.findViewById(R.id.search).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof CategoryFragment);
        main.findViewById(R.id.download).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof DownloadFragment);

        // Back from another tab returns to Home first; back from Home starts the hub and finishes
        // the screen.
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof HomeFragment);
        main.onBackPressed();
        assertEquals(PSI_MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeFeedPlaysTheUnwatchedPostsAndCountsTheView() throws Exception {
        server = TestSupport.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager2 pager = main.findViewById(R.id.viewPagerVideos);
        TestSupport.waitFor("the feed", () -> pager.getAdapter() != null);
        // The server holds seven posts that this device has not watched.
        assertEquals(7, pager.getAdapter().getItemCount());
        // The page tagged 0 must be playing the first post's stream.
        TestSupport.waitFor("the first page to play", () -> pager.findViewWithTag(0) != null
                && ((TextView) pager.findViewWithTag(0).findViewById(R.id.res123)).getText().toString()
                .contains("media:http://localhost:8765/stream/comedy_1.m3u8"));
        // watched by this device, one view more for everyone
        TestSupport.waitFor("the watch", () -> postOfOtherUser("1").contains("\"views\":\"141\""));
        // Post 1 must also have left this device's unwatched list.
        assertFalse(get("read_unwatched_video_for_all.php?user_id=" + USER + "&package=com.elvovik.mypictamil&token=t")
                .contains("\"id\":\"1\""));
    }

    @Test
    public void feedActionsDownloadShareLikeAndPause() throws Exception {
        server = TestSupport.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager2 pager = main.findViewById(R.id.viewPagerVideos);
        TestSupport.waitFor("the first page", () -> pager.findViewWithTag(0) != null);
        View page = pager.findViewWithTag(0);
        // The share and download actions save the file under this path.
        File saved = new File(FileUtils.INSTANCE.getRootDirPath(main), "comedy_1.mp4");

        // share downloads first, then offers the saved file through the provider
        page.findViewById(R.id.share).performClick();
        // The download runs asynchronously, and its toast marks the point where it has finished.
        TestSupport.waitFor("the download", () -> "Download complete!!!".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file must match the server's media file byte for byte; the path is resolved
        // from the test's working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/media/comedy_1.mp4")), Files.readAllBytes(saved.toPath()));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The URI joins the provider authority, the external root and the Video Status folder,
        // with the space encoded as %20.
        assertEquals("content://com.elvovik.mypictamil.provider/external/Video%20Status/comedy_1.mp4", shared.toString());
        // A second download of a file that already exists only shows a toast.
        page.findViewById(R.id.download).performClick();
        assertEquals("Already downloaded!!", ShadowToast.getTextOfLatestToast());

        TextView likes = page.findViewById(R.id.tv_likes);
        // A like toggles: 12 goes to 13, and a second tap returns it to 12, both on screen and on
        // the server.
        page.findViewById(R.id.likes).performClick();
        assertEquals("13", likes.getText().toString());
        TestSupport.waitFor("likes+1", () -> postOfOtherUser("1").contains("\"likes\":\"13\""));
        page.findViewById(R.id.likes).performClick();
        assertEquals("12", likes.getText().toString());
        TestSupport.waitFor("likes-1", () -> postOfOtherUser("1").contains("\"likes\":\"12\""));

        HomeFragment home = (HomeFragment) shown(main);
        ImageView icon = page.findViewById(R.id.playPause);
        // Tapping the page toggles playWhenReady and swaps the icon between play and pause.
        page.findViewById(R.id.playPauseView).performClick();
        assertFalse(home.getPlayer().getPlayWhenReady());
        assertEquals(R.drawable.ic_baseline_play_arrow_24, shadowOf(icon.getDrawable()).getCreatedFromResId());
        page.findViewById(R.id.playPauseView).performClick();
        assertTrue(home.getPlayer().getPlayWhenReady());
        assertEquals(R.drawable.ic_baseline_pause_24, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // a liked page's view, bound again to another post (as paging recycles it), likes that post
        page.findViewById(R.id.likes).performClick();
        // ViewPager2's first child is its internal RecyclerView, and this holder shows position 0.
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0);
        ((VideosAdapter) pager.getAdapter()).onBindViewHolder((VideosAdapter.VideoViewHolder) holder, 1);
        page.findViewById(R.id.likes).performClick();
        // The tap now applies to the newly bound post and shows its count, 6, not the count of the
        // first post.
        assertEquals("6", likes.getText().toString());
    }

    @Test
    public void failedOrEmptyAnswersEndTheWait() throws Exception {
        // No server is running yet, so Home's loading dialog must close once the request fails.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog home = ShadowDialog.getLatestDialog();
        TestSupport.waitFor("home to give up on the missing server", () -> !home.isShowing());
        openCategories(main);

        Path dir = Files.createTempDirectory("feed");
        // Two categories, A and B, that have no posts.
        Files.write(dir.resolve("data.txt"), List.of("category com.elvovik.mypictamil A", "category com.elvovik.mypictamil B"));
        server = VideoServer.start(VideoServer.DEFAULT_PORT, dir);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager2 pager = main.findViewById(R.id.viewPagerVideos);
        TestSupport.waitFor("an empty feed", () -> pager.getAdapter() != null);
        // With no posts, the feed gets an adapter with zero items instead of waiting forever.
        assertEquals(0, pager.getAdapter().getItemCount());
        openCategories(main);
        final RecyclerView rows = main.findViewById(R.id.recyclerViewForCat);
        TestSupport.waitFor("two empty rows", () -> rows.getAdapter() != null);
        // Each empty category still gets a row.
        assertEquals(2, rows.getAdapter().getItemCount());

        server.stop();
        // A data file holding only a comment line gives the server no categories at all, and the
        // category dialog must still close.
        Files.write(dir.resolve("data.txt"), List.of("# no categories"));
        server = VideoServer.start(VideoServer.DEFAULT_PORT, dir);
        openCategories(main);
    }

    /** Opens the categories tab and waits for its dialog to close. */
    private static void openCategories(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.search).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Taken after idle, so this is the dialog the category tab opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(shown(main) instanceof CategoryFragment);
        TestSupport.waitFor("the categories' dialog to close", () -> !loading.isShowing());
    }

    /** The post as another device sees it (this one has watched it). */
    static String postOfOtherUser(String id) {
        // Reads the all-videos list as user other, an ID the tests never record a watch for, so
        // the post is still listed with its current counts.
        String all = get("read_unwatched_video_for_all.php?user_id=other&package=com.elvovik.mypictamil&token=t");
        int at = all.indexOf("\"id\":\"" + id + "\"");
        // Cuts from the last { before the id up to the next }, for example {"id":"1","views":"141"
        // without the closing brace; an id that is absent gives at = -1, and substring then
        // throws.
        return all.substring(all.lastIndexOf('{', at), all.indexOf('}', at));
    }
}
