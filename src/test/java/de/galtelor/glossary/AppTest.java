/*
 * Checks App.onConfigurationChanged under Robolectric. Switching the resource qualifiers to German
 * must rename the database file, reopen the database object, point the download URL at the new
 * file and launch HUDActivity as a new task. A configuration that differs only in orientation must
 * keep the same database instance and start nothing.
 */
package de.galtelor.glossary;

import android.content.Intent;
import android.content.res.Configuration;

import de.galtelor.glossary.database.GlossaryDatabase;
import de.galtelor.glossary.gui.HUDActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A change of language reopens the database and restarts at the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final App app = App.getInstance();

    @Test
    public void anotherLanguageReopensTheDatabaseAndRestartsAtTheSplash() {
        // Robolectric's default qualifiers give an English locale, hence the _en file name.
        assertEquals("glossar_en.sqlite", app.dbName);

        RuntimeEnvironment.setQualifiers("de");
        app.onConfigurationChanged(app.getResources().getConfiguration());

        assertEquals("glossar_de.sqlite", app.dbName);
        assertEquals("glossar_de.sqlite", app.database.getDatabaseName());
        assertTrue(app.baseUrl.endsWith("/glossar_de.sqlite"));
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(HUDActivity.class.getName(), splash.getComponent().getClassName());
        // Starting an activity from an application context rather than from an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aChangeThatKeepsTheLanguageDoesNothing() {
        GlossaryDatabase database = app.database;
        // A copy of the current configuration keeps its language, so only the orientation differs.
        Configuration rotated = new Configuration(app.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;

        app.onConfigurationChanged(rotated);

        assertSame(database, app.database);
        // A null result means no activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
