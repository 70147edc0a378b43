/*
 * Application object that owns the shared glossary database, the HTML template and a download URL,
 * and logs activity lifecycle events. onCreate stores the static instance, reads the template
 * asset and calls initialize, which loads the language and reopens the database only while the
 * initialized flag is false. When the system language changes, onConfigurationChanged clears that
 * flag, reinitializes and starts HUDActivity in a new task. onTerminate closes the database and
 * resets the flag.
 */
package de.galtelor.glossary;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import de.galtelor.glossary.database.GlossaryDatabase;
import de.galtelor.glossary.gui.HUDActivity;
import de.sylarex.app.BaseApplication;
import de.sylarex.util.FileUtil;
import de.sylarex.util.LocaleHelper;

public class App extends BaseApplication implements Application.ActivityLifecycleCallbacks
{
    private static final String TAG = "App";

    public static final String[] BROADCAST_ACTIONS = {
        "BROADCAST_ACTION_UNKNOWN_CHANGE" ,
        "BROADCAST_ACTION_UPDATE_REQUIRED" ,
        "BROADCAST_ACTION_LOCATION_PERMISSION_UPDATE" ,
        "BROADCAST_ACTION_CAMERA_SD_CARD_PERMISSION_UPDATE" ,
        "BROADCAST_ACTION_CALENDAR_PERMISSION_UPDATE" ,
        "BROADCAST_ACTION_ERROR_OCCURRED" ,
    };

    private static App instance;
    /**
     * Returns null until onCreate has assigned the instance.
     */
    public static App getInstance()
    {
        return instance;
    }

    public GlossaryDatabase database;
    public String dbName;
    public String templateHtml;
    public String baseUrl;

    private boolean initialized = false;
    private String language;

    private void setupDatabase()
    {
        // Any previous database is closed before a new one replaces it, so reinitializing after a
        // language change releases the old handle.
        closeDatabase();
        dbName = getString(R.string.DB_NAME);
        // The URL ends with the database name read from resources.
        baseUrl = "https://www.files.example/data/glossary/"+dbName;
        database = new GlossaryDatabase(this, dbName);
        database.openWritable();
    }

    public void initialize()
    {
        // Guards against repeated setup; callers must clear initialized to force a reload.
        if(!initialized)
        {
            loadLanguage();

            setupDatabase();
            initialized = true;
        }
    }

    public void loadLanguage()
    {
        language = LocaleHelper.getLanguage();
    }

    public void closeDatabase()
    {
        if(database!=null)
        {
            database.close();
        }
        database = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        logMessage("onActivityCreated:"+activity.getClass().getSimpleName());
        super.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        super.onActivityPaused(activity);
        logMessage("onActivityPaused:"+activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        super.onActivityResumed(activity);
        logMessage("onActivityResumed:"+activity.getClass().getSimpleName());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // Compared case-insensitively, e.g. stored "de" against a new "en" triggers a restart
        // while "DE" against "de" does not.
        if(!language.equalsIgnoreCase(newConfig.locale.getLanguage()))
        {
            Log.d(TAG, "onConfigurationChanged new locale set restarting...");
            // Clearing the flag is what lets initialize run again.
            initialized = false;
            initialize();

            Intent intent = new Intent(this, HUDActivity.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate()
    {
        Log.d(TAG, "onCreate");
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        initialized = false;
        // Set before initialize so code calling getInstance during setup already sees this object.
        instance = this;

        templateHtml = FileUtil.readAssetString(this, "template/template.html");

        initialize();
    }

    @Override
    public void onTerminate()
    {
        Log.d(TAG, "onTerminate");
        closeDatabase();
        initialized = false;
        super.onTerminate();
    }
}
