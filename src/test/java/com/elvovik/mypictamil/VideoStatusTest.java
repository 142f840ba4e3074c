/*
 * Robolectric tests drive the video-status screens in order: the category grid in PSI_Video_List,
 * a category's file list in PSI_ImageActivity, the PSI_Edit_Video editor with its sticker pick
 * from PSI_Stickers, and the copy made by PSI_Video_Download. Each test builds an activity, clicks
 * its views, then reads the intent that activity started and often builds the next activity from
 * that same intent, so the screens are linked only by their extras ("path", "title", "num",
 * "fromStart"). Videos are ordinary small files written under the external storage folder named by
 * R.string.app_folder. @Config fixes the screen at 400x600 dp at mdpi, that is 400x600 px, which
 * the size checks divide against a 1080x1920 design size. The nested Media provider answers the
 * queries of the real-path test.
 */
package com.elvovik.mypictamil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** "Video status": categories, a category's videos, the editor, stickers, the save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h600dp-mdpi")
public class VideoStatusTest {
    /**
     * The application Robolectric creates for the test; it is used to build intents and to read
     * strings and drawables.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Folder below external storage named by the app_folder string plus sub, e.g.
     * appFolder("Love") is <external>/<app_folder>/Love; appFolder("") names the app folder
     * itself.
     */
    private File appFolder(String sub) {
        return new File(Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.app_folder) + "/" + sub);
    }

    /**
     * Creates dir and any missing parents, then writes the text's bytes, replacing a file of that
     * name; the tests only need the file to exist with known bytes.
     */
    private static File video(File dir, String name, String content) throws IOException {
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), content.getBytes()).toFile();
    }

    /**
     * Class name of the activity an intent addresses; an intent with no component makes this
     * throw.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Runs the editor through setup() (create, start, resume, visible) with "path" and "title"
     * extras; a null title is passed on as is.
     */
    private PSI_Edit_Video editor(String path, String title) {
        return Robolectric.buildActivity(PSI_Edit_Video.class,
                new Intent(app, PSI_Edit_Video.class).putExtra("path", path).putExtra("title", title)).setup().get();
    }

    /**
     * Clicks save, checks that it starts PSI_Video_Download, builds that activity from the same
     * intent, then runs the main looper until it finishes itself, so the copy's background work
     * and anything it posts back have run before the caller checks files and toasts.
     */
    private static PSI_Video_Download save(PSI_Edit_Video edit) throws InterruptedException {
        edit.findViewById(R.id.btn_save).performClick();
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(PSI_Video_Download.class.getName(), target(next));
        PSI_Video_Download download = Robolectric.buildActivity(PSI_Video_Download.class, next).setup().get();
        TestSupport.waitFor("the save", download::isFinishing);
        return download;
    }

    @Test
    public void videoListOpensACategoryAndAGalleryPick() throws Exception {
        PSI_Video_List list = Robolectric.buildActivity(PSI_Video_List.class).setup().get();
        // Setup alone must have created the app folder.
        assertTrue(appFolder("").isDirectory());
        RecyclerView grid = list.findViewById(R.id.list);
        // Two columns and six categories; the cell at index 1 must read Sad and show a real
        // bitmap.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(6, grid.getAdapter().getItemCount());
        View cell = grid.getChildAt(1);
        assertEquals("Sad", ((TextView) cell.findViewById(R.id.tv_folder)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.img_folder)).getDrawable()).getBitmap());
        // Tapping a category opens it with its title, its index as "num" (1 here) and "fromStart"
        // true.
        cell.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(PSI_ImageActivity.class.getName(), target(open));
        assertEquals("Sad", open.getStringExtra("title"));
        assertEquals(1, open.getIntExtra("num", -1));
        assertTrue(open.getBooleanExtra("fromStart", false));

        list.findViewById(R.id.img_gallery).performClick();
        IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PSI_Video_List.GALLERY_VIDEO, pick.requestCode);
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("video/*", get.getType());
        File picked = video(Environment.getExternalStorageDirectory(), "picked.mp4", "v");
        // A file Uri result must become that file's path in the editor's "path" extra, and the
        // list must close itself.
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(PSI_Edit_Video.class.getName(), target(edit));
        assertEquals(picked.getPath(), edit.getStringExtra("path"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void categoryListsItsVideosAndOpensOne() throws Exception {
        // Two .mp4 files plus a .txt: only the videos may be listed, and a.mp4 is expected first
        // although b.mp4 was written first.
        File love = appFolder("Love");
        File b = video(love, "b.mp4", "b");
        video(love, "a.mp4", "a");
        video(love, "notes.txt", "n");
        PSI_Video_List list = Robolectric.buildActivity(PSI_Video_List.class).setup().get();
        ((RecyclerView) list.findViewById(R.id.list)).getChildAt(0).performClick();
        PSI_ImageActivity category = Robolectric.buildActivity(PSI_ImageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Love", ((TextView) category.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, category.findViewById(R.id.tv_empty).getVisibility());
        ListView videos = category.findViewById(R.id.lv_videos);
        assertEquals(2, videos.getCount());
        assertEquals("a.mp4", videos.getItemAtPosition(0));
        // Clicking row 1, b.mp4, must send its absolute path and the category title on to the
        // editor.
        shadowOf(videos).performItemClick(1);
        Intent edit = shadowOf(category).getNextStartedActivity();
        assertEquals(PSI_Edit_Video.class.getName(), target(edit));
        assertEquals(b.getAbsolutePath(), edit.getStringExtra("path"));
        assertEquals("Love", edit.getStringExtra("title"));
    }

    @Test
    public void categoryWithoutVideosSaysSo() throws Exception {
        video(appFolder("Sad"), "notes.txt", "n");
        for (String title : new String[]{"Sad", "Birthday"}) { // no .mp4 in it; no folder yet
            PSI_ImageActivity category = Robolectric.buildActivity(PSI_ImageActivity.class,
                    new Intent(app, PSI_ImageActivity.class).putExtra("title", title)).setup().get();
            // The title is the assertion message, so a failure names which of the two cases broke.
            assertEquals(title, View.VISIBLE, category.findViewById(R.id.tv_empty).getVisibility());
            assertEquals(title, 0, ((ListView) category.findViewById(R.id.lv_videos)).getCount());
        }
    }

    @Test
    public void editorPlaysTheVideoAndSavesACopyIntoItsCategory() throws Exception {
        // Ten known bytes, so the copy can be compared byte for byte with its source.
        File source = video(appFolder("Love"), "a.mp4", "0123456789");
        PSI_Edit_Video edit = editor(source.getAbsolutePath(), "Love");
        // The VideoView must be handed the source path itself.
        assertEquals(source.getAbsolutePath(), shadowOf((VideoView) edit.findViewById(R.id.video_view)).getVideoPath());
        save(edit);
        // tv_title is a static field of PSI_Video_Download, so it can still be read after the
        // activity has finished; it must end at 100%.
        assertEquals("100%", PSI_Video_Download.tv_title.getText().toString());
        // The copy is any file in Love other than the source: exactly one, ending in .mp4, with
        // the same bytes, and named by its absolute path in the toast.
        File[] copies = appFolder("Love").listFiles((dir, name) -> !name.equals("a.mp4"));
        assertEquals(1, copies.length);
        assertTrue(copies[0].getName().endsWith(".mp4"));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copies[0].toPath()));
        assertEquals("Video saved to " + copies[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithoutTitleGoesToDefaultVideosAndAFailedCopySaysSo() throws Exception {
        File source = video(Environment.getExternalStorageDirectory(), "picked.mp4", "abc");
        // With a null title the copy must land in the folder named by R.string.default_videos.
        File defaults = appFolder(app.getString(R.string.default_videos));
        save(editor(source.getAbsolutePath(), null));
        assertEquals(1, defaults.listFiles().length);
        assertEquals("Video saved to " + defaults.listFiles()[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        // With the source deleted the second save must fail: no second file and the failure toast;
        // save() still waits for the download screen to finish, so the failure path has to finish
        // it as well.
        assertTrue(source.delete());
        save(editor(source.getAbsolutePath(), null));
        assertEquals(1, defaults.listFiles().length);
        assertEquals("Video could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedStickerShowsOverTheVideo() {
        // The path need not exist, as only the sticker flow is checked.
        PSI_Edit_Video edit = editor("/none.mp4", null);
        edit.findViewById(R.id.btn_sticker).performClick();
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PSI_Stickers.class.getName(), target(pick.intent));
        assertEquals(PSI_Edit_Video.REQUEST_STICKER, pick.requestCode);
        PSI_Stickers stickers = Robolectric.buildActivity(PSI_Stickers.class, pick.intent).setup().get();
        RecyclerView grid = stickers.findViewById(R.id.rcv_sticker);
        // Three columns and twenty stickers; the cell at index 4 is the fifth, whose bitmap must
        // equal emoji_05.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(20, grid.getAdapter().getItemCount());
        grid.getChildAt(4).performClick();
        assertTrue(stickers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        // The chosen bitmap is carried by the static PSI_Stickers.sticker and not by the result
        // intent, which is why the result below passes null data and the editor must show that
        // very Bitmap object.
        assertTrue(BitmapFactory.decodeResource(app.getResources(), R.drawable.emoji_05).sameAs(PSI_Stickers.sticker));
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, null);
        ImageView shown = edit.findViewById(R.id.img_sticker);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertSame(PSI_Stickers.sticker, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void downloadScreenSpinsAtItsScaledSize() {
        // Built without extras, as only the layout is checked.
        PSI_Video_Download download = Robolectric.buildActivity(PSI_Video_Download.class).setup().get();
        ImageView ring = download.findViewById(R.id.img_progress);
        // The 265 px design ring scales per axis with integer division: 400*265/1080 = 98 wide and
        // 600*265/1920 = 82 high.
        assertEquals(400 * 265 / 1080, ring.getLayoutParams().width);
        assertEquals(600 * 265 / 1920, ring.getLayoutParams().height);
        assertTrue(ring.getAnimation() instanceof RotateAnimation);
        assertEquals(Animation.INFINITE, ring.getAnimation().getRepeatCount());
        // The activity publishes itself and its progress text in static fields, which the save
        // test reads after the activity has finished.
        assertSame(download.findViewById(R.id.tv_download), PSI_Video_Download.tv_title);
        assertSame(download, PSI_Video_Download.object);
    }

    @Test
    public void designSizesScaleToTheScreen() {
        // Both sizes are zeroed so that no size stored by an earlier test carries over into this
        // one.
        PSI_Help.width = PSI_Help.height = 0;
        PSI_Video_List list = Robolectric.buildActivity(PSI_Video_List.class).setup().get();
        View top = list.findViewById(R.id.relative_top);
        View gallery = list.findViewById(R.id.img_gallery);
        // Top bar: the full width of 400, and 600*150/1920 = 46 high; gallery icon: 400*70/1080 =
        // 25 by 600*70/1920 = 21.
        assertEquals(400, top.getLayoutParams().width);
        assertEquals(600 * 150 / 1920, top.getLayoutParams().height);
        assertEquals(400 * 70 / 1080, gallery.getLayoutParams().width);
        assertEquals(600 * 70 / 1920, gallery.getLayoutParams().height);
        // Back icon on the sticker screen: 400*60/1080 = 22 by 600*60/1920 = 18.
        View back = Robolectric.buildActivity(PSI_Stickers.class).setup().get().findViewById(R.id.img_back);
        assertEquals(400 * 60 / 1080, back.getLayoutParams().width);
        assertEquals(600 * 60 / 1920, back.getLayoutParams().height);
    }

    @Test
    public void realPathOfFileContentAndOtherUris() {
        // A file Uri gives its own path; an http Uri gives null.
        assertEquals("/sdcard/a.mp4", PSI_RealPathUtil.getRealPath(app, Uri.parse("file:///sdcard/a.mp4")));
        assertNull(PSI_RealPathUtil.getRealPath(app, Uri.parse("http://host/a.mp4")));
        // Registers Media under the authority media.test, so the content Uris below resolve
        // through its DATA row.
        Robolectric.setupContentProvider(Media.class, "media.test");
        assertEquals("/sdcard/b.mp4", PSI_RealPathUtil.getRealPath(app, Uri.parse("content://media.test/b.mp4")));
        assertNull(PSI_RealPathUtil.getRealPath(app, Uri.parse("content://media.test/none"))); // no row
        assertNull(PSI_RealPathUtil.getRealPath(app, Uri.parse("content://no.provider/c.mp4"))); // no cursor
    }

    @Test
    public void cancelledPicksLeaveEverythingAsItWas() {
        PSI_Video_List list = Robolectric.buildActivity(PSI_Video_List.class).setup().get();
        list.findViewById(R.id.img_gallery).performClick();
        // The chooser intent is taken back from the queue here; a cancelled result must start
        // nothing and leave the list open.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(list.isFinishing());

        PSI_Edit_Video edit = editor("/none.mp4", null);
        edit.findViewById(R.id.btn_sticker).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Two sticker screens are built from the same intent, one closed by its back image and one
        // by the back key; both must finish with RESULT_CANCELED.
        PSI_Stickers byButton = Robolectric.buildActivity(PSI_Stickers.class, pick).setup().get();
        byButton.findViewById(R.id.img_back).performClick();
        PSI_Stickers byBack = Robolectric.buildActivity(PSI_Stickers.class, pick).setup().get();
        byBack.onBackPressed();
        for (PSI_Stickers stickers : new PSI_Stickers[]{byButton, byBack}) {
            assertTrue(stickers.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(stickers).getResultCode());
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled sticker result must leave the sticker view hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.img_sticker).getVisibility());
    }

    /** A media provider giving one DATA row a path, none for "/none". */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.getPath().equals("/none")) {
                cursor.addRow(new Object[]{"/sdcard" + uri.getPath()});
            }
            return cursor;
        }

        // the rest is not asked for
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
