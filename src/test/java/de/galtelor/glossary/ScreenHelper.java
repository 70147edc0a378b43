/*
 * Collects helpers the screen tests share. They put the sample glossary file under the app's
 * current database name and edit it with plain SQLite. They also wait through Host.idleUntil for
 * started intents, loaded pages and alert dialogs, and swipeRight sends a synthetic fling.
 */
package de.galtelor.glossary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

import stubs.Host;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the sample glossary in place, pages, dialogs and gestures. */
final class ScreenHelper {

    /** A summary with the characters that a regex replacement would take as syntax. */
    static final String SUMMARY_WITH_DOLLAR = "Soll an Haben, z. B. 5 $ oder C:\\Konten.";

    private ScreenHelper() {
    }

    /** Puts the sample glossary into the app's databases folder. */
    static File installSampleDatabase() throws IOException {
        App app = App.getInstance();
        // The file name comes from app.dbName, so a test that changes the language must install
        // again under the new name.
        return Host.makeSampleDatabase(app.getDatabasePath(app.dbName));
    }

    /** Gives an entry of the installed sample glossary another summary. */
    static void setSummary(int id, String summary) {
        App app = App.getInstance();
        // Opens the file directly, not through the app's database object, and closes it so that
        // the next reader sees the change.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(app.getDatabasePath(app.dbName).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Bound arguments keep the dollar sign and backslash literal; the summary binds to the
        // first placeholder and the id to the second.
        database.execSQL("UPDATE Entries SET Summary = ? WHERE ID = ?", new Object[] {summary, id});
        database.close();
    }

    /** The next activity the given one starts, once it has started one. */
    static Intent nextStarted(Activity activity) {
        // Waits until an intent is recorded; reading it removes it from the activity's queue.
        return Host.idleUntil(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** The HTML the WebView was last given, once it has been given any. */
    static String page(WebView webView) {
        // data is the HTML string that was passed to loadDataWithBaseURL.
        return Host.idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL()).data;
    }

    /** The latest alert dialog that is not a progress dialog. */
    static AlertDialog alert() {
        return Host.idleUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is a subclass of AlertDialog, so a progress dialog shown last would
            // otherwise be returned; null makes idleUntil keep waiting.
            return dialog instanceof ProgressDialog ? null : dialog;
        });
    }

    /** A quick fling from left to right across the view. */
    static void swipeRight(View view) {
        long start = SystemClock.uptimeMillis();
        // The pointer travels 290 pixels right in 40 ms at a fixed height, about 7250 pixels per
        // second.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, 300, 100, 0));
    }
}
