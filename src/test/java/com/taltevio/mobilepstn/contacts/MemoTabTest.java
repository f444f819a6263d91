/*
 * Runs the memo tab of MainActivity under Robolectric against the real SegmentStore, with
 * recordings and note images written as files under external storage. setUp empties the store and
 * makes the folders; the helpers write files and store segments, openMemoTab opens the tab, and
 * the tests drive it with clicks, drags and dialogs. Each UI action idles the main looper before
 * the test asserts, so posted work has already run. RecordAdapter keeps its player in the static
 * RecordAdapter.player, which tests read directly; tearDown stops playback and empties the store
 * so the next test starts bare.
 */
package com.taltevio.mobilepstn.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.activities.ShowBianqian;
import com.taltevio.mobilepstn.adapter.RecordAdapter;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.SegmentStore;
import com.taltevio.padmobilepstn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MemoTabTest {

    private ActivityController<MainActivity> controller;
    private SegmentStore store;
    private File dir;

    @Before
    public void setUp() throws IOException {
        // The native runtime looks up its JNI classes at its first file decode. The grid loads note
        // thumbnails on several threads at once, and a race in that lookup aborts the JVM; a
        // device's runtime does it at start, so one decode on this thread does it first.
        File blank = File.createTempFile("blank", null);
        BitmapFactory.decodeFile(blank.getPath());
        blank.delete();
        // The host's data partition has room (free space under 50 MB refuses deletes).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // The store is a singleton from the application, and every segment is deleted so a test
        // sees only the memos it adds itself.
        store = SegmentStore.getInstance(RuntimeEnvironment.getApplication());
        store.deleteSegments(store.getAllSegments());
        // The helpers below write recordings into the record subfolder and note images into the
        // pic subfolder, so both are made here.
        dir = new File(Environment.getExternalStorageDirectory(), "PADMobilePSTN");
        new File(dir, "record").mkdirs();
        new File(dir, "pic").mkdirs();
    }

    @After
    public void tearDown() {
        // Destroying the activity after pause and stop runs the whole lifecycle, so nothing from
        // this test's activity is left running into the next test.
        if (controller != null) controller.pause().stop().destroy();
        // The player lives in a static field of RecordAdapter, so a recording still playing here
        // would otherwise carry over into the next test.
        RecordAdapter.stopPlayback();
        store.deleteSegments(store.getAllSegments());
        TestHost.shutDown();
    }

    /**
     * Fills the bitmap with one colour and encodes it as PNG, which is lossless, so a test can
     * read that colour back exactly from any pixel.
     */
    private static byte[] png(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A recording as the recorder names it: 58-byte u-law WAV header and 400 bytes of data. */
    private String wav(String name) throws IOException {
        // Header fields are set in place at fixed offsets, and every byte not set, including all
        // 400 data bytes, stays zero from the array's creation.
        byte[] w = new byte[58 + 400];
        System.arraycopy("RIFF".getBytes(), 0, w, 0, 4);
        System.arraycopy("WAVEfmt ".getBytes(), 0, w, 8, 8);
        w[16] = 18; w[20] = 7; w[22] = 1; w[24] = 0x40; w[25] = 0x1f; w[34] = 8;
        System.arraycopy("data".getBytes(), 0, w, 50, 4);
        return write("record/" + name + ".wav", w);
    }

    private String note(String name) throws IOException {
        // At 430 x 513 the image is larger than a grid thumbnail, and
        // aNotesThumbnailOpensItFullSize checks that the full-size view keeps exactly these
        // dimensions.
        return write("pic/" + name + ".png", png(430, 513, Color.BLUE));
    }

    private String write(String path, byte[] data) throws IOException {
        File f = new File(dir, path);
        // try-with-resources closes the stream even if the write throws. The returned path is the
        // one passed to the store, so a test can later check whether that file still exists.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f.getPath();
    }

    private MainActivity openMemoTab() {
        TestHost.installAppStore();
        // setup() takes the activity through create, start and resume. The memo title is then
        // clicked, and idling the looper lets the page change finish, which the assert confirms as
        // page 2.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        a.findViewById(R.id.relative_title_memo).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        return a;
    }

    private static ListView list(MainActivity a) {
        return (ListView) a.findViewById(R.id.memo_lv_list);
    }

    private static GridView grid(MainActivity a) {
        return (GridView) a.findViewById(R.id.memo_gridView);
    }

    /** A recording the player stand-in knows, of the given length in ms. */
    private String wav(String name, int ms) throws IOException {
        String path = wav(name);
        // MediaInfo(ms, 0) gives the recording a duration of ms and no preparation delay, so a
        // player opened on this path reports that length, as bar.getMax() checks with 8000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return path;
    }

    private static void click(View v) {
        v.performClick();
        // Idling runs whatever the click posted, so the test's next assertions see the finished
        // state of the UI.
        ShadowLooper.idleMainLooper();
    }

    private static void confirm(boolean ok) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Uses the most recent dialog, which is the confirmation the last delete click opened. ok
        // picks delete_bt_ok and otherwise delete_bt_cancle.
        click(d.findViewById(ok ? R.id.delete_bt_ok : R.id.delete_bt_cancle));
    }

    /** A finger drag along the seek bar from the middle to fraction f of its width. */
    private static void drag(SeekBar bar, float f) {
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up are 50 ms apart. For example, f = 0.75 on an 8000 ms bar aims near
        // 6000 ms, and the seek test accepts anything between 5000 and 7000 because the bar's
        // padding shifts the result.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * f, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void tapRow(ListView list, int position) {
        // getChildAt counts visible children, so the view matches the adapter position only while
        // the list is scrolled to the top. The id passed is the position too.
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsGroupsWithPhotoNameDateAndATapShowsTheGroupsGridLoadingMoreAtTheBottom()
            throws IOException {
        // All of the group's memos fall on today's date, whatever the hour of the run.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 21);
        // For example, a run at 00:05 gives now = 00:21 today, so the oldest memo below (now minus
        // 20 minutes) is still at 00:01 today and never falls on the previous day.
        long now = Math.max(System.currentTimeMillis(), start.getTimeInMillis());
        byte[] photo = png(48, 48, Color.RED);
        for (int i = 0; i < 12; i++) {
            // The 12 recordings are spaced a minute apart, from now minus 20 minutes to now minus
            // 9 minutes, all under one name and number, so they form one group.
            store.addSegment("王芳", photo, "13912345678", wav(String.format("2024.05.01.10.%02d.00", i)),
                    now - 60000 * (20 - i));
        }
        // The note is the group's newest memo, so it takes grid cell 0, whose date is asserted as
        // 24-05-01 11:00. That string matches the file name, while the stored time is now minus 1
        // s.
        store.addNoteSegment("王芳", photo, "13912345678", note("2024.05.01.11.00.00"), now - 1000);
        // A memo with an empty name and no photo, 200 days old. Its row is asserted to show the
        // number in the name field.
        store.addSegment("", null, "02087654321", wav("2023.12.24.08.15.30"), now - 86400000L * 200);

        MainActivity a = openMemoTab();
        ListView list = list(a);
        // Two rows: the group with 13 memos and the single old memo.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("王芳", ((TextView) first.findViewById(R.id.memo_tv_name)).getText().toString());
        assertEquals("今天", ((TextView) first.findViewById(R.id.memo_date_division)).getText().toString());
        // The contact's (red) photo, not the grey default.
        Bitmap shown = ((BitmapDrawable) first.findViewById(R.id.memo_iv_photo).getBackground()).getBitmap();
        int px = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // A red channel above 200 with a green channel below 60 tells the red test photo apart
        // from a grey default.
        assertTrue(Color.red(px) > 200 && Color.green(px) < 60);
        View second = list.getChildAt(1);
        assertEquals("02087654321", ((TextView) second.findViewById(R.id.memo_tv_name)).getText().toString());

        tapRow(list, 0);
        GridView grid = grid(a);
        // Only 9 of the group's 13 memos are bound at first, and the drag below brings the count
        // to all 13.
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals("24-05-01 11:00", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_date)).getText().toString());

        // A drag on the grid that ends with its last cell in view loads the rest.
        TestHost.dragUp(grid, grid.getChildAt(7));
        assertEquals(13, grid.getAdapter().getCount());

        tapRow(list, 1);
        // The grid now holds the second group's one memo in place of the first group's 13.
        assertEquals(1, grid.getAdapter().getCount());

        // A memo stored meanwhile (by a call) shows when the tab is opened again.
        store.addSegment("", null, "13300001111", wav("2024.05.01.12.00.00"), now);
        a.findViewById(R.id.relative_title_dialing).performClick();
        a.findViewById(R.id.relative_title_memo).performClick();
        ShadowLooper.idleMainLooper();
        // Switching to the dialing tab and back reloads the list, which now has three rows, the
        // new number included.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aRecordingPlaysPausesResumesAndSeeks() throws IOException {
        store.addSegment("", null, "13700001111", wav("2024.05.02.09.30.00", 8000), System.currentTimeMillis());
        MainActivity a = openMemoTab();
        tapRow(list(a), 0);
        View cell = grid(a).getChildAt(0);
        SeekBar bar = (SeekBar) cell.findViewById(R.id.seekBar_sound);

        click(cell.findViewById(R.id.rl_audio_start));
        MediaPlayer player = RecordAdapter.player;
        // The 8000 ms recording plays, the seek bar takes its length as max, and the cell swaps
        // its date for the bar and the pause control.
        assertTrue(player.isPlaying());
        assertEquals(8000, bar.getMax());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.tv_date).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.rl_audio_pause).getVisibility());
        ShadowLooper.idleMainLooper(2, SECONDS);

        click(cell.findViewById(R.id.rl_audio_pause));
        assertFalse(player.isPlaying());
        int pausedAt = player.getCurrentPosition();
        // The looper ran 2 s of playback before the pause, so the position is at least 2000 ms. It
        // does not move during the following second of idling.
        assertTrue(pausedAt >= 2000);
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertEquals(pausedAt, player.getCurrentPosition());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.rl_audio_start).getVisibility());

        click(cell.findViewById(R.id.rl_audio_start));
        assertTrue(player == RecordAdapter.player && player.isPlaying());
        // Resuming keeps the same player object and starts within 100 ms of where it paused, so it
        // does not begin again from zero.
        assertTrue(player.getCurrentPosition() - pausedAt < 100);

        drag(bar, 0.75f);
        assertTrue(player.getCurrentPosition() > 5000 && player.getCurrentPosition() < 7000);
        assertTrue(player.isPlaying());
    }

    @Test
    public void aRecordingThatFailsToOpenLeavesItsCellIdle() throws IOException {
        String path = wav("2024.05.02.10.30.00");
        // ShadowMediaPlayer throws this IOException for the path. The asserts check that the
        // failed open leaves no static player and a cell showing its date and play control, as if
        // never tapped.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("bad format"));
        store.addSegment("", null, "13700002222", path, System.currentTimeMillis());
        MainActivity a = openMemoTab();
        tapRow(list(a), 0);
        View cell = grid(a).getChildAt(0);
        click(cell.findViewById(R.id.rl_audio_start));
        assertEquals(null, RecordAdapter.player);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.rl_audio_start).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.seekBar_sound).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_date).getVisibility());
    }

    /** A grid scrolled down binds its lower cells first; playing another cell still resets them. */
    @Test
    public void aCellBoundBeforeTheCellsAboveItIsResetByTheNextPlay() throws IOException {
        long now = System.currentTimeMillis();
        String[] paths = {wav("2024.05.08.10.00.00", 3000), wav("2024.05.08.11.00.00", 3000),
                wav("2024.05.08.12.00.00", 3000)};
        for (int i = 0; i < 3; i++) store.addSegment("", null, "13800138001", paths[i], now - 1000 * i);
        MainActivity a = openMemoTab();
        // A separate adapter over the same three paths lets the test bind position 2 before
        // position 0, with no recycled view, as a grid scrolled down would.
        RecordAdapter adapter = new RecordAdapter(a, new ArrayList<>(Arrays.asList(paths)), "",
                grid(a), (MyApplication) a.getApplication());
        View last = adapter.getView(2, null, grid(a)), first = adapter.getView(0, null, grid(a));
        click(last.findViewById(R.id.rl_audio_start));
        click(first.findViewById(R.id.rl_audio_start));
        // Starting cell 0 must still return cell 2, bound earlier, to its idle look.
        assertTrue(RecordAdapter.player.isPlaying());
        assertEquals(View.GONE, last.findViewById(R.id.seekBar_sound).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.tv_date).getVisibility());
    }

    @Test
    public void aNotesThumbnailOpensItFullSize() throws IOException {
        String path = note("2024.05.03.14.20.00");
        store.addNoteSegment("李雷", null, "13600002222", path, System.currentTimeMillis());
        MainActivity a = openMemoTab();
        tapRow(list(a), 0);
        ImageView thumb = (ImageView) grid(a).getChildAt(0).findViewById(R.id.iv_bianqian);
        // Thumbnails are loaded on other threads (see setUp), so the test waits up to 5 s for the
        // image instead of checking at once.
        assertTrue(TestHost.waitFor(() -> thumb.getDrawable() != null, 5000));

        click(thumb);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowBianqian.class.getName(), intent.getComponent().getClassName());
        // The main activity is paused and stopped as when another activity covers it. ShowBianqian
        // is then built from the exact intent the click sent.
        controller.pause().stop();
        ActivityController<ShowBianqian> shown = Robolectric.buildActivity(ShowBianqian.class, intent).setup();
        Drawable full = shown.get().findViewById(R.id.iv_show).getBackground();
        // The full-size view keeps the file's 430 x 513, unlike the smaller grid thumbnail.
        assertEquals(430, full.getIntrinsicWidth());
        assertEquals(513, full.getIntrinsicHeight());
        shown.pause().stop().destroy();
        // Back from the note, the memo tab is still the one shown.
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
    }

    @Test
    public void aNoteSmallerThanTheThumbnailShowsWhole() throws IOException {
        String path = write("pic/2024.05.03.15.00.00.png", png(100, 80, Color.BLUE));
        store.addNoteSegment("", null, "13600003333", path, System.currentTimeMillis());
        MainActivity a = openMemoTab();
        tapRow(list(a), 0);
        ImageView thumb = (ImageView) grid(a).getChildAt(0).findViewById(R.id.iv_bianqian);
        assertTrue(TestHost.waitFor(() -> thumb.getDrawable() != null, 5000));
        // A 100 x 80 note keeps its width of 100 in the thumbnail, so a small image is not scaled
        // up.
        assertEquals(100, thumb.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void deletesOneMemoAfterConfirmingAndTheTickedGroups() throws IOException {
        long now = System.currentTimeMillis();
        String a1 = wav("2024.05.04.08.00.00"), a2 = note("2024.05.04.08.05.00");
        String b1 = wav("2024.05.04.09.00.00"), c1 = wav("2024.05.04.10.00.00");
        store.addSegment("王芳", null, "13912345678", a1, now - 3000);
        store.addNoteSegment("王芳", null, "13912345678", a2, now - 2000);
        store.addSegment("", null, "13511112222", b1, now - 1000);
        store.addSegment("", null, "13533334444", c1, now);
        MainActivity a = openMemoTab();
        ListView list = list(a);
        GridView grid = grid(a);
        tapRow(list, 0);
        // Row 0 is the 王芳 group, with its recording and note; the other two numbers get a row
        // each.
        assertEquals(2, grid.getAdapter().getCount());

        // Cell 1 is a1, the group's older memo; cell 0 holds the newer note. Confirming deletes
        // a1's file and leaves only a2 in the store's segment.
        click(grid.getChildAt(1).findViewById(R.id.iv_delete));
        confirm(true);
        assertFalse(new File(a1).exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(Arrays.asList(a2), store.getSegmentNames(store.getAllSegments().get(0), 0, -1));

        // Rows 1 and 2 are the two single-memo groups. Ticking both and confirming one delete
        // removes both files, while the untouched 王芳 group keeps a2.
        click(list.getChildAt(1).findViewById(R.id.memo_checkBox_choose));
        click(list.getChildAt(2).findViewById(R.id.memo_checkBox_choose));
        click(a.findViewById(R.id.memo_bt_delete));
        confirm(true);
        assertFalse(new File(b1).exists() || new File(c1).exists());
        assertTrue(new File(a2).exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, store.getAllSegments().size());
    }

    @Test
    public void unnamedMemosSharingAPhotoAreListedAndDeletedPerNumber() throws IOException {
        long now = System.currentTimeMillis();
        byte[] photo = png(48, 48, Color.RED);
        String a1 = wav("2024.05.07.08.00.00"), b1 = wav("2024.05.07.09.00.00");
        // Both memos share the same photo and an empty name, yet they are listed apart, one row
        // per number.
        store.addSegment("", photo, "13511112222", a1, now - 1000);
        store.addSegment("", photo, "13533334444", b1, now);
        MainActivity a = openMemoTab();
        ListView list = list(a);
        assertEquals(2, list.getAdapter().getCount());
        tapRow(list, 0);
        assertEquals(1, grid(a).getAdapter().getCount());

        click(list.getChildAt(0).findViewById(R.id.memo_checkBox_choose));
        click(a.findViewById(R.id.memo_bt_delete));
        confirm(true);
        assertEquals(1, list.getAdapter().getCount());
        // Only one of the two files survives. The != leaves open which number was listed first.
        assertTrue(new File(a1).exists() != new File(b1).exists());
    }

    @Test
    public void anotherRecordingResetsThePlayingCellAndTheEndResetsItsCell() throws IOException {
        long now = System.currentTimeMillis();
        store.addSegment("", null, "13800138000", wav("2024.05.05.10.00.00", 3000), now - 1000);
        store.addSegment("", null, "13800138000", wav("2024.05.05.11.00.00", 3000), now);
        MainActivity a = openMemoTab();
        tapRow(list(a), 0);
        // The grid puts the newer recording first, so cell 0 is the 11:00 memo (second) and cell 1
        // the 10:00 memo (first).
        View second = grid(a).getChildAt(0), first = grid(a).getChildAt(1);

        click(first.findViewById(R.id.rl_audio_start));
        MediaPlayer old = RecordAdapter.player;
        click(second.findViewById(R.id.rl_audio_start));
        // Playing another cell creates a new player, and the one playing before has its cell
        // returned to the idle look.
        assertTrue(RecordAdapter.player != old && RecordAdapter.player.isPlaying());
        assertEquals(View.GONE, first.findViewById(R.id.seekBar_sound).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_date).getVisibility());

        // 4 s outlasts the 3000 ms recording, so playback reaches its end: the static player goes
        // back to null and the cell shows its play control again.
        ShadowLooper.idleMainLooper(4, SECONDS);
        assertEquals(null, RecordAdapter.player);
        assertEquals(View.GONE, second.findViewById(R.id.seekBar_sound).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.rl_audio_start).getVisibility());
    }

    @Test
    public void cancelOrLowSpaceDeletesNothingAndAGroupsLastMemoTakesTheGroupOffTheList() throws IOException {
        long now = System.currentTimeMillis();
        String a1 = wav("2024.05.06.08.00.00"), b1 = wav("2024.05.06.09.00.00");
        store.addSegment("", null, "13511112222", a1, now - 1000);
        store.addSegment("", null, "13533334444", b1, now);
        MainActivity a = openMemoTab();
        ListView list = list(a);
        GridView grid = grid(a);
        tapRow(list, 0);

        click(grid.getChildAt(0).findViewById(R.id.iv_delete));
        confirm(false);
        // Select-all ticks every row, row 1 included. The cancel that follows still deletes
        // nothing, so both files remain.
        click(a.findViewById(R.id.memo_cb_selectall));
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.memo_checkBox_choose)).isChecked());
        click(a.findViewById(R.id.memo_bt_delete));
        confirm(false);
        assertTrue(new File(a1).exists() && new File(b1).exists());

        // 100 blocks of ShadowStatFs's 4096 bytes is about 400 KB, far below 50 MB. Both the group
        // delete and the single delete then show the low-memory toast and remove nothing.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 100, 100);
        click(a.findViewById(R.id.memo_bt_delete));
        confirm(true);
        assertEquals("内存不足，不能操作通话备忘", ShadowToast.getTextOfLatestToast());
        // Clearing the toast means the next assertion can only pass on a toast shown by the single
        // delete.
        ShadowToast.reset();
        click(grid.getChildAt(0).findViewById(R.id.iv_delete));
        confirm(true);
        assertEquals("内存不足，不能操作通话备忘", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(a1).exists() && new File(b1).exists());
        assertEquals(2, store.getAllSegments().size());

        // Restoring 100000 blocks, about 400 MB, lets deletes through again.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        click(grid.getChildAt(0).findViewById(R.id.iv_delete));
        confirm(true);
        assertFalse(new File(b1).exists());
        assertEquals(1, list.getAdapter().getCount());
        // b1 was its group's only memo, so deleting it removes the row from the list and leaves
        // the grid empty.
        assertEquals(0, grid.getAdapter().getCount());
    }
}
