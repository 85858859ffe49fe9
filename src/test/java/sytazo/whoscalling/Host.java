package sytazo.whoscalling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The device around the app in tests: other apps' providers, files in the app's data folder, the
 * main looper and screenshots.
 */
public class Host {

    /**
     * Serves the rows under the authority; "column=?" selections filter them, and columns it does
     * not have are null.
     */
    public static void provide(String authority, final String[] columns, final Object[]... rows) {
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                // A null projection returns every served column.
                String[] shown = projection == null ? columns : projection;
                MatrixCursor cursor = new MatrixCursor(shown);
                for (Object[] row : rows) {
                    List<Object> values = Arrays.asList(row);
                    // Only a single "column=?" with one argument is understood. Values compare as
                    // strings, so 7L matches "7". The column must be one of the served columns, or
                    // get(-1) throws.
                    if (selection == null || String.valueOf(values.get(Arrays.asList(columns).indexOf(selection.replace("=?", ""))))
                            .equals(selectionArgs[0])) {
                        List<Object> shownValues = new ArrayList<Object>();
                        for (String column : shown) {
                            int index = Arrays.asList(columns).indexOf(column);
                            // A requested column the rows do not have comes back null.
                            shownValues.add(index < 0 ? null : values.get(index));
                        }
                        cursor.addRow(shownValues);
                    }
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return 0;
            }
        });
    }

    /**
     * A file in the app's data folder, reachable before the app starts.
     */
    public static File dataFile(String path) {
        // Tests can write here before RuntimeEnvironment.getApplication() creates the app.
        File file = RuntimeEnvironment.getTempDirectory().createIfNotExists("sytazo.whoscalling-dataDir").resolve(path).toFile();
        // Creates folders such as databases/ or shared_prefs/ for the caller.
        file.getParentFile().mkdirs();
        return file;
    }

    public static List<Object> items(Adapter adapter) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, for work the app does on its own threads.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds plus the time spent idling.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling after each sleep runs what background work posted, before the condition is
            // checked again.
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met");
        }
    }

    /**
     * Queues a task behind the app's background work that waits until the returned latch is
     * released; the app's background methods all run one after another.
     */
    public static CountDownLatch holdBackground() {
        final CountDownLatch release = new CountDownLatch(1);
        afterBackground(() -> {
            try {
                // The hold ends after 10 seconds even if the latch is never released.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag the catch cleared.
                Thread.currentThread().interrupt();
            }
        });
        return release;
    }

    /**
     * Waits until the background work queued so far has run, leaving what it posts to the main
     * looper unrun.
     */
    public static void background() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        afterBackground(done::countDown);
        // Returns after 10 seconds even if the work has not finished; the result of await is not
        // checked.
        done.await(10, TimeUnit.SECONDS);
    }

    private static void afterBackground(final Runnable task) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                task.run();
            }
        });
    }

    /**
     * The menu of the contextual action bar the activity shows.
     */
    public static Menu actionMenu(Activity activity) throws ReflectiveOperationException {
        // mPrimaryActionMode is a private field of the framework's decor view, so this depends on
        // that name.
        Field mode = activity.getWindow().getDecorView().getClass().getDeclaredField("mPrimaryActionMode");
        mode.setAccessible(true);
        // Throws NullPointerException when no action mode is showing.
        return ((ActionMode) mode.get(activity.getWindow().getDecorView())).getMenu();
    }

    /**
     * Taps an item of the contextual action bar the activity shows.
     */
    public static void actionItem(Activity activity, int id) throws ReflectiveOperationException {
        actionMenu(activity).performIdentifierAction(id, 0);
        // Runs whatever the item posted to the main looper.
        idle();
    }

    /**
     * Lays the view out at phone size and writes it to target/screens/name.png.
     */
    public static void screenshot(View view, String name) throws IOException {
        // The view is laid out at exactly 480x800 px, whatever its own layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
