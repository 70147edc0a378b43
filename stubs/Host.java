/*
 * Stand-in for the Android host, which Robolectric plays here: it starts the app as a device
 * does. The run makes the sample database from glossary.sql, serves it with FileServer on
 * 127.0.0.1, points App.baseUrl at it, starts App and the launcher HUDActivity, follows the splash
 * screen to ActivityMain and prints the splash status texts and the list's rows.
 * Run: mvn -q test -Dtest=Host
 * The tests share its helpers that make the sample database and wait on the main looper.
 */
package stubs;

import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.galtelor.glossary.ActivityMain;
import de.galtelor.glossary.App;
import de.galtelor.glossary.R;
import de.galtelor.glossary.gui.HUDActivity;
import de.sylarex.gui.AdvancedRecyclerView;
import de.sylarex.widget.SimpleViewElementAdapter;
import de.sylarex.widget.ViewElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Host {

    private static final long TIMEOUT_MILLIS = 20000;

    @Test
    public void start() throws Exception {
        App app = App.getInstance();
        File folder = Files.createTempDirectory("served").toFile();
        makeSampleDatabase(new File(folder, app.dbName));
        HttpServer server = FileServer.start(0, folder);
        try {
            app.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + app.dbName;
            // Created and resumed without idling, so each status text can be seen as the looper runs.
            HUDActivity splash = Robolectric.buildActivity(HUDActivity.class).create().start().postCreate(null).resume().get();
            TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.message);
            TextView percent = ShadowDialog.getLatestDialog().findViewById(R.id.textViewPercent);
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            String shown = "";
            long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
            while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
                String now = status.getText() + " " + percent.getText();
                if (!now.equals(shown)) {
                    System.out.println("splash: " + now);
                    shown = now;
                }
                if (looper.isIdle()) {
                    Thread.sleep(10);
                } else {
                    looper.runOneTask();
                }
            }
            for (String row : rows(startMain(shadowOf(splash).getNextStartedActivity()))) {
                System.out.println("list: " + row);
            }
        } finally {
            server.stop(0);
        }
    }

    /** Makes the SQLite file from glossary.sql, one statement a line. */
    public static File makeSampleDatabase(File file) throws IOException {
        file.getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            for (String line : Files.readAllLines(new File("stubs/glossary.sql").toPath())) {
                if (!line.isEmpty() && !line.startsWith("--")) {
                    database.execSQL(line);
                }
            }
        } finally {
            database.close();
        }
        return file;
    }

    /**
     * Runs the main looper, a frame at a time so that layout and animations go on, until the check
     * gives something other than null or false.
     */
    public static <T> T idleUntil(Supplier<T> check) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T result = check.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts ActivityMain with the intent and waits until its entries are loaded. */
    public static ActivityMain startMain(Intent intent) {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        AdvancedRecyclerView list = main.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter().getSourceCount() > 0);
        return main;
    }

    /** The list's visible rows: section headers as "[A]", entries by title. */
    public static List<String> rows(ActivityMain main) {
        SimpleViewElementAdapter adapter = ((AdvancedRecyclerView) main.findViewById(R.id.recyclerView)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewElement<?, ?> element = adapter.getElement(i);
            rows.add(element.getType() == ViewElement.TYPE_SECTION ? "[" + element + "]" : element.toString());
        }
        return rows;
    }
}
