/*
 * Robolectric tests of downloaded snack videos, driven through the real screens. Most tests write
 * empty files into the download folder, register them with ShadowMediaPlayer as 125 s videos, and
 * then click through MainActivity's Download tab or VideoViewActivity. The listing order comes
 * from the files' modified times, and playback is started by prepared, which hands the view's
 * listener a prepared player. Started activities are read back in order with
 * getNextStartedActivity, so each open or share check consumes one intent. Dialog answers go
 * through answer, which idles the main looper so that posted work finishes before the checks run.
 */
package com.elvovik.mypictamil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elvovik.snackvideo.activity.MainActivity;
import com.elvovik.snackvideo.activity.VideoViewActivity;
import com.elvovik.snackvideo.fragment.DownloadFragment;
import com.elvovik.snackvideo.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The Download tab of the snack videos, and VideoViewActivity, which plays one of them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Expected share Uris are this prefix plus the file name, e.g. STREAM + "b.mp4".
     */
    private static final String STREAM = "content://com.elvovik.mypictamil.provider/external/Video%20Status/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void offlineWithStorage() {
        // Granted before each test so the storage permission checks pass in the screens under
        // test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A fixed device id, the same in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        TestSupport.forgetFileProviderRoots();
    }

    /** A downloaded file, known to the host's media player as a video of 125 s. */
    private File video(String name, long modified) throws Exception {
        File file = new File(FileUtils.INSTANCE.getRootDirPath(app), name);
        file.getParentFile().mkdirs();
        // Both calls must succeed, so a leftover file of the same name or a failed timestamp fails
        // the test here.
        assertTrue(file.createNewFile() && file.setLastModified(modified));
        // MediaInfo(125000, 0) is a 125000 ms duration with no preparation delay, so a player
        // prepared on this path reports 125 s at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(125000, 0));
        return file;
    }

    /** The host's VideoView stand-in has prepared its file: the listener gets a player of that file. */
    private static void prepared(VideoView view) throws Exception {
        MediaPlayer player = new MediaPlayer();
        // Uses the path the view was given, so the media info registered for that file applies.
        player.setDataSource(shadowOf(view).getVideoPath());
        player.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(player);
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, so work posted by clicks finishes before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity downloadTab() {
        // setup takes the activity through create, start and resume before the tab click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.download).performClick();
        idle();
        return main;
    }

    /** What each grid cell opens, in grid order. */
    private static List<String> gridPaths(Activity main) {
        RecyclerView grid = main.findViewById(R.id.videoRecyclerView);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each click must start one activity; its intent is consumed, so the next cell's check
            // reads its own.
            grid.getChildAt(i).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(VideoViewActivity.class.getName(), open.getComponent().getClassName());
            paths.add(open.getStringExtra("path"));
        }
        // Fails if the grid laid out fewer children than it has items, which would otherwise leave
        // those items unchecked.
        assertEquals(grid.getAdapter().getItemCount(), paths.size());
        return paths;
    }

    private static void assertSharesChooser(Activity activity, String name) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.parse(STREAM + name), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static Dialog answer(int button) {
        // The dialog opened by the last delete click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        idle();
        // Returned so callers can check whether the answer closed it.
        return dialog;
    }

    @Test
    public void downloadTabListsPlaysSharesAndDeletes() throws Exception {
        File older = video("a.mp4", 100000);
        File newer = video("b.mp4", 200000);
        MainActivity main = downloadTab();
        // Newest first: b.mp4 at 200000 ms comes before a.mp4 at 100000 ms.
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), gridPaths(main));

        ViewPager2 pager = main.findViewById(R.id.viewPagerVideos);
        // Tag 0 marks the first page, which shows the newest file.
        VideoView page = pager.findViewWithTag(0).findViewById(R.id.videoView);
        prepared(page);
        assertTrue(page.isPlaying());
        pager.findViewWithTag(0).findViewById(R.id.share).performClick();
        assertSharesChooser(main, "b.mp4");

        pager.findViewWithTag(0).findViewById(R.id.delete).performClick();
        // Yes closes the dialog and removes both the file and its grid cell, leaving one page.
        assertFalse(answer(R.id.yes).isShowing());
        assertFalse(newer.exists());
        assertEquals(Arrays.asList(older.getPath()), gridPaths(main));
        assertEquals(1, pager.getAdapter().getItemCount());

        // a download that fails (no server here) closes its dialog
        DownloadFragment tab = (DownloadFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        tab.downloadVideo("http://localhost:8765/videos/c.mp4", "download");
        TestSupport.waitFor("the failure", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onlyMp4FilesAreListedNewestFirst() throws Exception {
        File old = video("old.mp4", 100000);
        File mid = video("mid.mp4", 200000);
        File last = video("new.mp4", 300000);
        // These three files have later times than every .mp4 but must not appear, because the
        // filter needs a ".mp4" ending, so "clipmp4" and "partial.mp4.part" are both left out.
        video("partial.mp4.part", 400000);
        video("notes.txt", 500000);
        video("clipmp4", 600000);
        MainActivity main = downloadTab();
        assertEquals(Arrays.asList(last.getPath(), mid.getPath(), old.getPath()), gridPaths(main));
        ViewPager2 pager = main.findViewById(R.id.viewPagerVideos);
        assertEquals(3, pager.getAdapter().getItemCount());
        // The first page plays the newest file.
        assertEquals(last.getPath(), shadowOf((VideoView) pager.findViewWithTag(0).findViewById(R.id.videoView)).getVideoPath());
    }

    @Test
    public void deleteDialogNoKeepsTheFileAndAGoneFileKeepsItOpen() throws Exception {
        File file = video("a.mp4", 100000);
        MainActivity main = downloadTab();
        ViewPager2 pager = main.findViewById(R.id.viewPagerVideos);
        pager.findViewWithTag(0).findViewById(R.id.delete).performClick();
        // No closes the dialog and keeps the file.
        assertFalse(answer(R.id.no).isShowing());
        assertTrue(file.exists());

        pager.findViewWithTag(0).findViewById(R.id.delete).performClick();
        // The file vanishes while the dialog is open; yes then leaves the dialog up and the page
        // in place.
        assertTrue(file.delete());
        assertTrue(answer(R.id.yes).isShowing());
        assertEquals(1, pager.getAdapter().getItemCount());
    }

    private VideoViewActivity player(File file) {
        Intent intent = new Intent(app, VideoViewActivity.class).putExtra("path", file.getPath());
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    private static int icon(Activity activity) {
        // The drawable's source resource id, which tells the play and pause icons apart.
        return shadowOf(((ImageView) activity.findViewById(R.id.playPause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playerPlaysSeeksPausesSharesAndDeletes() throws Exception {
        File file = video("a.mp4", 100000);
        VideoViewActivity activity = player(file);
        VideoView video = activity.findViewById(R.id.videoView);
        prepared(video);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // The seek bar's maximum is the 125000 ms duration registered in video.
        assertEquals(125000, seekBar.getMax());
        assertTrue(video.isPlaying());

        Bundle to = new Bundle();
        // Seeks the way an accessibility service would, setting the progress to 61000 ms without a
        // touch gesture.
        to.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, 61000);
        assertTrue(seekBar.performAccessibilityAction(android.R.id.accessibilityActionSetProgress, to));
        assertEquals(61000, video.getCurrentPosition());
        // 61000 ms is 1 minute 1 second, shown as "01:01".
        assertEquals("01:01", ((TextView) activity.findViewById(R.id.currentDuration)).getText().toString());

        activity.findViewById(R.id.playPause).performClick();
        assertFalse(video.isPlaying());
        // While paused the button shows the play icon; once playing again it shows pause.
        assertEquals(R.drawable.ic_baseline_play_arrow_24, icon(activity));
        activity.findViewById(R.id.playPause).performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.ic_baseline_pause_24, icon(activity));

        activity.findViewById(R.id.share).performClick();
        assertSharesChooser(activity, "a.mp4");

        activity.findViewById(R.id.delete).performClick();
        assertEquals("Do you want to delete this image?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert)).getText().toString());
        answer(R.id.yes);
        assertFalse(file.exists());
        // Deleting from the player also closes it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerDeleteNoOrGoneFileStaysAndBackFinishes() throws Exception {
        File file = video("a.mp4", 100000);
        VideoViewActivity activity = player(file);
        activity.findViewById(R.id.delete).performClick();
        assertFalse(answer(R.id.no).isShowing());
        assertTrue(file.exists());

        activity.findViewById(R.id.delete).performClick();
        assertTrue(file.delete());
        // With the file already gone, yes keeps the dialog up and the player open.
        assertTrue(answer(R.id.yes).isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeIsShownAsMinutesAndSeconds() throws Exception {
        // Constructed without onCreate, so formatTimeUnit is called with no layout or extras.
        VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class).get();
        // Only whole seconds count: 999 ms shows "00:00", and 3599000 ms, which is 59 min 59 s,
        // shows "59:59".
        assertEquals("00:00", activity.formatTimeUnit(999));
        assertEquals("01:01", activity.formatTimeUnit(61000));
        assertEquals("59:59", activity.formatTimeUnit(3599000));
    }
}
