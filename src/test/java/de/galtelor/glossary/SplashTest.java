/*
 * Runs HUDActivity against a local HTTP server that serves the sample glossary from a temporary
 * folder under the app's database name. The tests cover the first download and the update dialog
 * shown when the served file is newer than the version stored in preferences. They also cover
 * skipping the update when the versions match, and what happens offline or when the file is absent
 * from the server. The stored version is the served file's modification time, kept in preferences
 * under the database name as key.
 */
package de.galtelor.glossary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.galtelor.glossary.gui.HUDActivity;
import de.sylarex.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import stubs.FileServer;
import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen against the stand-in file server. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Both are exact multiples of 1000, so dropping milliseconds leaves them unchanged and they
     * can be compared directly; NEW_VERSION is the larger.
     */
    private static final long OLD_VERSION = 1700000000000L;
    private static final long NEW_VERSION = 1800000000000L;

    private final App app = App.getInstance();
    private File served;
    private HttpServer server;

    @Before
    public void serveSampleDatabase() throws IOException {
        File folder = Files.createTempDirectory("served").toFile();
        // The file bears the app's database name so that the URL path below names it.
        served = Host.makeSampleDatabase(new File(folder, app.dbName));
        // Port 0 lets the system choose a free port, which is read back from the server's address.
        server = FileServer.start(0, folder);
        app.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + app.dbName;
    }

    @After
    public void stopServer() {
        // A delay of zero stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private HUDActivity startSplash() {
        return Robolectric.buildActivity(HUDActivity.class).setup().get();
    }

    private static void assertOpensList(Intent intent) {
        assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
    }

    private void goOffline() {
        // With no active network the device counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void assertErrorDialog() {
        assertEquals(app.getString(R.string.ERR_DB_TITLE), shadowOf(ScreenHelper.alert()).getTitle());
    }

    /** A local database of the old version; the server has a newer file with one entry more. */
    private void installOldVersionAndServeNewer() throws IOException {
        ScreenHelper.installSampleDatabase();
        PrefsUtil.putLong(app, app.dbName, OLD_VERSION);
        SQLiteDatabase database = SQLiteDatabase.openDatabase(served.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Adds a 13th entry, Tilgung, to the served copy only, so its presence shows which file
        // the list read.
        database.execSQL("INSERT INTO Entries VALUES (?, ?, ?, ?)", new Object[] {13, "Tilgung", "Rückzahlung eines Kredits.", "<p>Tilgung</p>"});
        database.close();
        // The newer modification time is what makes the served file count as an update.
        assertTrue(served.setLastModified(NEW_VERSION));
    }

    private AlertDialog updateDialog() {
        AlertDialog dialog = ScreenHelper.alert();
        assertEquals(app.getString(R.string.DB_UPDATE_TITLE), shadowOf(dialog).getTitle());
        return dialog;
    }

    @Test
    public void firstStartDownloadsInstallsStoresTheVersionAndOpensTheList() {
        HUDActivity splash = startSplash();
        Intent next = ScreenHelper.nextStarted(splash);

        assertOpensList(next);
        assertTrue(app.getDatabasePath(app.dbName).isFile());
        // The stored version is the modification time with its milliseconds dropped: 1234567
        // becomes 1234000.
        assertEquals(served.lastModified() / 1000 * 1000, PrefsUtil.getLong(app, app.dbName));
        // The first dialog shown is the progress dialog, whose percent text ends at 100%.
        TextView percent = ShadowDialog.getShownDialogs().get(0).findViewById(R.id.textViewPercent);
        assertEquals("100%", percent.getText().toString());
        // Row 19 is the last of the 20 rows.
        assertEquals("Zins", Host.rows(Host.startMain(next)).get(19));
    }

    @Test
    public void newerVersionAndYesInstallsTheNewFile() throws IOException {
        installOldVersionAndServeNewer();
        HUDActivity splash = startSplash();
        // Confirming the update dialog installs the served file over the local one.
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Host.rows(Host.startMain(ScreenHelper.nextStarted(splash))).contains("Tilgung"));
        assertEquals(NEW_VERSION, PrefsUtil.getLong(app, app.dbName));
    }

    @Test
    public void newerVersionAndNoOpensTheListAsItWas() throws IOException {
        installOldVersionAndServeNewer();
        HUDActivity splash = startSplash();
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        List<String> rows = Host.rows(Host.startMain(ScreenHelper.nextStarted(splash)));
        assertTrue(rows.contains("Zins"));
        assertFalse(rows.contains("Tilgung"));
        // Declining keeps both the old file and the old stored version.
        assertEquals(OLD_VERSION, PrefsUtil.getLong(app, app.dbName));
    }

    @Test
    public void sameVersionGoesStraightToTheList() throws IOException {
        ScreenHelper.installSampleDatabase();
        // Storing the served version makes the versions equal, so no update dialog should appear.
        PrefsUtil.putLong(app, app.dbName, served.lastModified() / 1000 * 1000);

        assertOpensList(ScreenHelper.nextStarted(startSplash()));
        // The last dialog is still the progress dialog, so no alert was shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void offlineWithoutDatabaseShowsTheError() {
        goOffline();
        HUDActivity splash = startSplash();

        // With no local file there is nothing to fall back on, so an error dialog shows and no
        // activity starts.
        assertErrorDialog();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineWithDatabaseGoesStraightToTheList() throws IOException {
        ScreenHelper.installSampleDatabase();
        goOffline();

        // An installed file is enough to proceed without a network.
        assertOpensList(ScreenHelper.nextStarted(startSplash()));
    }

    @Test
    public void refusedDownloadWithoutDatabaseShowsTheError() {
        // The server has no file under this path, so the download fails.
        app.baseUrl = app.baseUrl + ".missing";
        HUDActivity splash = startSplash();

        assertErrorDialog();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // A failed download leaves no file behind at the database path.
        assertFalse(app.getDatabasePath(app.dbName).exists());
    }
}
