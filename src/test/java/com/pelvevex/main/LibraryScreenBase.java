/*
 * Base class for the LibraryScreen tests. Before each test it resets the app's static state and
 * storage, registers a media store that rebuilds its rows from the files on disk on every query,
 * and wraps AsyncTask's executor so a counter tracks unfinished tasks. Tests then use the static
 * helpers to place files and history, launch, wait with settle, draw frames with pass, switch
 * pages, read tab names and work dialogs. Placing an .mp4 or .mp3 file is enough for it to be
 * indexed, and settle depends on the counter installed in freshDevice.
 */
package com.pelvevex.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.pelvevex.Host;
import com.pelvevex.adapter.SampleFragmentPagerAdapter;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.KeyUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** The device for the LibraryScreen tests: a new app process, its storage with a media store, and a user's hands. */
public abstract class LibraryScreenBase {
    /**
     * Raised when the app submits a task through the wrapped executor and lowered after it runs;
     * settle reads it.
     */
    static final AtomicInteger running = new AtomicInteger();

    /** The system's media store: it has indexed every video and audio file on the storage. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // No album_id column is returned here.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "title", "duration", "resolution", "orientation"});
            String kind = uri.getPathSegments().get(1);
            // The last segment is a numeric id when a single item is asked for, otherwise a table
            // name.
            String id = uri.getLastPathSegment();
            for (File f : media(new File(KeyUtils.SDCARD_PATH), new ArrayList<>())) {
                String n = f.getName();
                boolean video = n.endsWith(".mp4");
                long fid = id(f);
                // A "video" query gets the .mp4 files and any other kind gets the .mp3 files; a
                // numeric last segment keeps only the file with that id. The title is the name up
                // to its last dot.
                if ((kind.equals("video") ? video : !video) && (!id.matches("\\d+") || id.equals(fid + "")))
                    c.addRow(new Object[]{fid, f.getPath(), n.substring(0, n.lastIndexOf('.')), 60000, video ? "640x360" : null, 0});
            }
            return c;
        }

        /** The row number the media store gives the file; content://media/external/video/media/ID names it. */
        static long id(File f) {
            // The low 24 bits of the path's hash, so ids fall between 0 and 16777215 and tests can
            // build a file's URI from its path alone.
            return f.getPath().hashCode() & 0xffffffL;
        }

        private static List<File> media(File dir, List<File> out) {
            File[] files = dir.listFiles();
            if (files != null) for (File f : files) {
                // Recurses into folders and keeps only names ending in .mp4 or .mp3,
                // case-sensitive; an unreadable folder is skipped.
                if (f.isDirectory()) media(f, out);
                else if (f.getName().matches(".*\\.(mp4|mp3)")) out.add(f);
            }
            return out;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        /**
         * Returns 0 and changes nothing; rows come from disk, so deleting the file is what drops
         * its row.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A new app process on a device whose storage holds only what the test places there. */
    @Before
    public void freshDevice() throws Exception {
        Field f = Globals.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        Globals.sIsRefreshData = false;
        Globals.sIsShowMiniMainPlayer = false;
        // Clears the ad flag as well, unlike LibraryItemsTest.
        Globals.isShowAd = false;
        // Releases Glide's singleton so each test builds a new one.
        Glide.tearDown();
        InterfaceUtils.mListener = null;
        File storage = new File(KeyUtils.SDCARD_PATH);
        delete(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(KeyUtils.SDCARD_PATH));
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // the app's tasks still run on AsyncTask's serial executor; the count only tells when they are done
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            // Counted before it is queued, so settle sees the task as busy even before it starts;
            // the finally lowers the count even when the task throws.
            running.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try { r.run(); } finally { running.decrementAndGet(); }
            });
        });
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** Places a media file on the storage. */
    static File place(String path) throws Exception {
        // Unlike LibraryItemsTest.place, no date is set and no row is recorded, since the provider
        // scans the disk.
        File file = new File(KeyUtils.SDCARD_PATH, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        return file;
    }

    /** A page the browser has recorded in its history, as WebviewActivity stores it. */
    static void visited(String url, String title, String icon) {
        ItemModel page = new ItemModel();
        page.mDir = url;
        page.mName = title;
        // The display name is the URL's host and the icon goes in mArtist; mTime is "1".
        page.mDisplayName = Uri.parse(url).getHost();
        page.mTime = "1";
        page.mDate = "";
        page.mArtist = icon;
        page.mType = "";
        Globals.getInstance().mDatabase.insertHistory(page, true);
    }

    /** Taps the app's launcher icon and waits until the library has loaded. */
    static MainActivity launch() {
        MainActivity a = (MainActivity) Host.launch();
        settle();
        return a;
    }

    /** Lets background tasks finish and the main thread run what they post. */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 3 && i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Busy while the counter is above zero or the thread pool has tasks not yet completed;
            // these pool counts are approximate, so settle needs three quiet rounds in a row.
            boolean busy = running.get() > 0 || pool.getTaskCount() > pool.getCompletedTaskCount();
            quiet = busy ? 0 : quiet + 1;
            // The real sleep gives background threads time to run, and the loop stops after 2000
            // rounds.
            try { Thread.sleep(busy ? 5 : 2); } catch (InterruptedException ignored) { }
        }
    }

    /** Lets the given time pass, drawing the screen's frames as the system does (the drawer slides while drawn). */
    static void pass(Activity a, int millis) {
        View screen = a.getWindow().getDecorView();
        // The decor view must already have a non-zero size, or creating the bitmap fails.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < millis; t += 16) {
            // Each step moves the clock 16 ms and draws one frame, e.g. pass(a, 300) draws 19
            // frames over 304 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        settle();
    }

    static void page(MainActivity a, int page) {
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(page);
        settle();
    }

    /** The names the current tab lists, in order. */
    static List<String> names(MainActivity a) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        SampleFragmentPagerAdapter adapter = (SampleFragmentPagerAdapter) pager.getAdapter();
        RecyclerView rv = adapter.getRegisteredFragment(pager.getCurrentItem()).getView().findViewById(R.id.gridView);
        // 20000 pixels tall so long lists still bind every row; a row without a name view is
        // recorded as "AD".
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView t = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvName);
            out.add(t == null ? "AD" : t.getText().toString());
        }
        return out;
    }

    /** Types into the search box and presses the keyboard's Done key. */
    static void search(MainActivity a, String text) {
        // Looks up the activity's first view with the tvName id, which is the search box.
        EditText box = a.findViewById(R.id.tvName);
        box.setText(text);
        // The Done action runs the search, then settle waits for its results.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        settle();
    }

    static Dialog dialog() {
        // Always the most recent dialog, so helpers act on whatever dialog opened last.
        return ShadowDialog.getLatestDialog();
    }

    static void click(int id) {
        dialog().findViewById(id).performClick();
        settle();
    }

    static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /** The next activity the app asked the system to start, or null. */
    static Intent started() {
        // Takes the next recorded start off the queue, so each start is read only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
