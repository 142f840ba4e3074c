/*
 * Robolectric tests of the snack-video category tab and the category player, plus plain-HTTP
 * checks of the rules the VideoServer follows for watched videos. Before each test the device's
 * ANDROID_ID is set to device-1 and the server is started, and after each test the server is
 * stopped. device-1 is the user_id the tests later query to see what the app recorded. The watch
 * helper posts a watched record directly, while SnackVideosTest.get and postOfOtherUser read the
 * listings as a separate client.
 */
package com.elvovik.mypictamil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elvovik.snackvideo.activity.CategoryVideoPlayerActivity;
import com.elvovik.snackvideo.activity.MainActivity;
import com.elvovik.snackvideo.adapter.NewSubCatAdapter;
import com.elvovik.snackvideo.adapter.VideosAdapter;
import com.elvovik.snackvideo.fragment.CategoryFragment;
import com.elvovik.snackvideo.pojo.AllCatResponse;
import com.elvovik.snackvideo.pojo.Post;
import com.elvovik.snackvideo.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.VideoServer;

/** The categories, the category player, and the rules of the feed. */
@RunWith(RobolectricTestRunner.class)
public class SnackCategoriesTest {
    /**
     * Query suffix that names this app's package and a token, appended to every listing request
     * below.
     */
    private static final String APP = "&package=com.elvovik.mypictamil&token=t";
    private VideoServer server;

    @Before
    public void device() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The ANDROID_ID the app reports; the tests look for it as user_id in the server's
        // listings.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void categoriesFillRowsInOrderAndOpenThePlayer() throws Exception {
        // Watching every Comedy post exercises the rule that a fully watched category is served
        // again, so the Comedy row must still show all three posts.
        for (String id : new String[] {"1", "2", "3"}) {
            watch("device-1", id);   // every post of the first category
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search button opens the category tab, and idle runs the fragment transaction it
        // posted.
        main.findViewById(R.id.search).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final RecyclerView rows = main.findViewById(R.id.recyclerViewForCat);
        // The rows arrive from the server asynchronously, so the test polls until the list has an
        // adapter and a laid-out child.
        TestSupport.waitFor("the rows", () -> rows.getAdapter() != null && rows.getChildCount() > 0);
        CategoryFragment fragment = (CategoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        List<String> titles = new ArrayList<>();
        for (AllCatResponse row : fragment.getAllDataList()) {
            titles.add(row.getTitle());
        }
        // The fragment keeps the categories in server order: Comedy, Love, Sad.
        assertEquals(List.of("Acme_Tamil_Snack_video_Comedy", "Acme_Tamil_Snack_video_Love", "Acme_Tamil_Snack_video_Sad"), titles);
        assertEquals(3, rows.getAdapter().getItemCount());

        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // The row shows a label rather than the raw title, so Acme_Tamil_Snack_video_Comedy
        // appears as #Comedy Videos.
        assertEquals("#Comedy Videos", ((TextView) row.findViewById(R.id.catName)).getText().toString());
        final RecyclerView thumbs = row.findViewById(R.id.listViewHorizontal);
        assertEquals(3, thumbs.getAdapter().getItemCount());
        // Polls until the first thumbnail's image has loaded from the server.
        TestSupport.waitFor("a thumbnail", () -> thumbs.getChildCount() > 0
                && ((ImageView) thumbs.getChildAt(0)).getDrawable() != null);

        // See all opens the player at position 0 with every post of the row.
        row.findViewById(R.id.seeAll).performClick();
        Intent all = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryVideoPlayerActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(0, all.getIntExtra("position", -1));
        assertEquals(3, all.<Post>getParcelableArrayListExtra("data").size());
        // Tapping a single thumbnail opens the player at that thumbnail's position, here 1.
        thumbs.getChildAt(1).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void categoryPlayerPlaysTheChosenPostAndRecordsIt() throws Exception {
        ArrayList<Post> posts = new ArrayList<>();
        for (String n : new String[] {"1", "2"}) {
            // Both posts point at the local server's mp4 files and m3u8 streams.
            posts.add(new Post("http://localhost:8765/videos/comedy_" + n + ".mp4", "", "comedy_" + n,
                    "Acme_Tamil_Snack_video_Comedy", n, "5", "http://localhost:8765/stream/comedy_" + n + ".m3u8", "61"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryVideoPlayerActivity.class)
                .putExtra("position", 1).putParcelableArrayListExtra("data", posts);
        CategoryVideoPlayerActivity player = Robolectric.buildActivity(CategoryVideoPlayerActivity.class, intent).setup().get();
        final ViewPager2 pager = player.findViewById(R.id.viewPagerVideos);
        // Pages are tagged with their position, and the res123 text of the selected page must name
        // the stream it plays.
        TestSupport.waitFor("the chosen page to play", () -> pager.findViewWithTag(1) != null
                && ((TextView) pager.findViewWithTag(1).findViewById(R.id.res123)).getText().toString()
                .contains("media:http://localhost:8765/stream/comedy_2.m3u8"));
        // Playing the post must raise its view count to 62 as another user sees it, and must drop
        // post 2 from device-1's unwatched Comedy list.
        TestSupport.waitFor("the view and the watch", () -> SnackVideosTest.postOfOtherUser("2").contains("\"views\":\"62\"")
                && !SnackVideosTest.get("read_unwatched_video_for_cat.php?user_id=device-1" + APP
                + "&category_name=Acme_Tamil_Snack_video_Comedy").contains("\"id\":\"2\""));

        // A like on the playing page must raise the server's like count to 6.
        pager.findViewWithTag(1).findViewById(R.id.likes).performClick();
        TestSupport.waitFor("likes+1", () -> SnackVideosTest.postOfOtherUser("2").contains("\"likes\":\"6\""));

        // a drag that springs back keeps the page's player
        Object playing = player.getPlayer();
        // The drag moves 30 px and returns by 30 px, so the pager settles back on the same page.
        pager.beginFakeDrag();
        pager.fakeDragBy(30f);
        pager.fakeDragBy(-30f);
        pager.endFakeDrag();
        assertSame(playing, player.getPlayer());

        // a failed download closes its dialog; a share offers a video
        player.downloadVideo(new Post("http://localhost:8765/videos/none.mp4", "", "none", "", "9", "0", "", "0"), "download");
        TestSupport.waitFor("the failure", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        TestSupport.forgetFileProviderRoots();
        player.share(new File(FileUtils.INSTANCE.getRootDirPath(player), "comedy_2.mp4").getPath());
        // share starts a chooser, and the send intent is carried in the chooser's EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
    }

    @Test
    public void feedRules() {
        // An empty list and a no-op listener are enough to call withSuffix.
        VideosAdapter adapter = new VideosAdapter(Collections.emptyList(), (post, tag) -> { });
        // Counts below 1000 stay as they are, 1000 becomes 1.00 k and 2500000 becomes 2.50 M, each
        // with two decimals.
        assertEquals("999", adapter.withSuffix(999));
        assertEquals("1.00 k", adapter.withSuffix(1000));
        assertEquals("2.50 M", adapter.withSuffix(2500000));

        List<Post> seven = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            seven.add(new Post("", "", "f" + i, "", "" + i, "0", "", "0"));
        }
        // Given seven posts, the adapter reports five items.
        assertEquals(5, new NewSubCatAdapter(seven).getItemCount());
    }

    @Test
    public void serverListsOnlyWhatTheUserHasNotWatched() throws Exception {
        String cat = "read_unwatched_video_for_cat.php?user_id=u" + APP + "&category_name=Acme_Tamil_Snack_video_Love";
        // Before any watch, post 4 is in user u's Love list.
        assertTrue(SnackVideosTest.get(cat).contains("\"id\":\"4\""));
        watch("u", "4");
        // After u watches post 4, it is gone from u's Love list and from u's list of all videos.
        assertFalse(SnackVideosTest.get(cat).contains("\"id\":\"4\""));
        assertFalse(SnackVideosTest.get("read_unwatched_video_for_all.php?user_id=u" + APP).contains("\"id\":\"4\""));
        // User v has watched nothing, so v still sees post 4.
        assertTrue(SnackVideosTest.get(cat.replace("user_id=u", "user_id=v")).contains("\"id\":\"4\""));
        // another app's posts never show, and a request without its user is refused
        assertFalse(SnackVideosTest.get("read_unwatched_video_for_all.php?user_id=u" + APP).contains("music_1"));
        // With no user_id in the query, the server answers 400.
        assertEquals(400, ((HttpURLConnection) new URL("http://localhost:8765/read_unwatched_video_for_all.php?package=x&token=t")
                .openConnection()).getResponseCode());
        // once all of a category is watched it is served again; a category without posts stays empty
        watch("u", "5");
        String again = SnackVideosTest.get(cat);
        assertTrue(again.contains("\"id\":\"4\"") && again.contains("\"id\":\"5\""));
        // A category that has no posts answers with an empty posts array.
        assertTrue(SnackVideosTest.get(cat.replace("Love", "None")).contains("\"posts\":[]"));
    }

    /**
     * Records that a user watched a video; setDoOutput turns the request into a POST with a JSON
     * body, and the ids are pasted in as they are, so they must not contain quotes.
     */
    private static void watch(String user, String id) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:8765/insert_watched_video_for_cat.php").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("{\"user_id\":\"" + user + "\",\"video_id\":\"" + id + "\"}").getBytes("UTF-8"));
        // getResponseCode sends the body and waits for the reply, which must be 200.
        assertEquals(200, post.getResponseCode());
    }
}
