/*
 * Runs the start-up check that decides whether the glossary database can be used. A background
 * thread compares the locally stored version with the server's Last-Modified time, then downloads,
 * asks the user, fails, or continues. Worker threads never touch views directly: they call
 * sendStatus, which posts a numbered message to handler, and handleMessage on the UI thread
 * updates the progress dialog, shows a dialog, or calls returnToMain. The download runs on its own
 * thread and writes into a temp file. It then installs that file through the app database and
 * records the new version in preferences before leaving for ActivityMain.
 */
package de.galtelor.glossary.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import de.galtelor.glossary.ActivityMain;
import de.galtelor.glossary.App;
import de.galtelor.glossary.R;
import de.sylarex.request.Response;
import de.sylarex.request.RequestExecutor;
import de.sylarex.request.ResponseListener;
import de.sylarex.e.download.DownloadParser;
import de.sylarex.e.http.HttpRequest;
import de.sylarex.util.CrashLogger;
import de.sylarex.util.NetworkUtil;
import de.sylarex.util.PrefsUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HUDActivity extends android.app.Activity {


    /**
     * Set to this in onCreate so the anonymous thread and listener classes can pass the activity
     * as a Context.
     */
    private HUDActivity activity;
    private android.app.ProgressDialog progressDialog;
    private TextView messageView, percentView;

    /**
     * Server version written by onCreate's thread and later saved by the download listener; it is
     * 0 when the server could not be read.
     */
    private long remoteDbVersion = 0;
    /**
     * Kept so returnToMain can interrupt the download; stays null until startDownload runs.
     */
    private Thread downloadThread;

    /** status messages **/
    public android.os.Handler handler = new android.os.Handler() {

        // Dispatches the codes sent by sendStatus: 0 leaves for ActivityMain, 2 and 3 change the
        // status text, 4 shows the fatal database dialog, and 5 asks about an update. Code 6 shows
        // progress with msg.obj as the percent text, and any other code is ignored.
        @Override
        public void handleMessage(Message msg) {
            android.util.Log.println(android.util.Log.INFO, "HUDActivity ", "handleMessage:" + msg.what);

            switch (msg.what) {
                case 0:
                    returnToMain();
                    break;
                case 2:
                    setStatus(getResources().getString(R.string.HUD_LOADING));
                    break;
                case 3:
                    setStatus(getResources().getString(R.string.HUD_WAITING));
                    break;
                case 4:
                    showDbErrorDialog();
                    break;
                case 5:
                    showDbUpdateDialog();
                    break;
                case 6:
                    setStatusAndPercent(getResources().getString(R.string.HUD_LOADING), msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };




    /**
     * Downloads the database on a new thread. It is called either by the version-check thread when
     * no database exists or by the update dialog's Yes button on the UI thread, so in both cases
     * the UI thread does not wait for the transfer.
     */
    private void startDownload()
    {
        CrashLogger.debug("HUDActivity", "startDownloadAndInstall() version:" + remoteDbVersion);

        downloadThread = new Thread() {
            public void run() {
                try
                {
                    sendStatus(2, null);

                    // The percent label is a view, so it is made visible through runOnUiThread
                    // rather than from this worker thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            percentView.setVisibility(android.view.View.VISIBLE);
                        }
                    });

                    // download into a temp file in the app's files dir
                    File tmpfile = File.createTempFile(App.getInstance().dbName, ".tmp", activity.getFilesDir());
                    tmpfile.deleteOnExit();
                    // The 8 KB buffered stream wraps the file stream. onResponse closes the buffer
                    // first so its remaining bytes reach the file before the file is installed.
                    final FileOutputStream fos = new FileOutputStream(tmpfile);
                    final BufferedOutputStream bos = new BufferedOutputStream(fos, 8192);

                    // Requests the same baseUrl whose Last-Modified value was read as the remote
                    // version.
                    de.sylarex.request.HttpRequest req = new HttpRequest(App.getInstance().baseUrl).setTrustAnySsl(true);
                    DownloadParser parser = new DownloadParser(req, bos);
                    parser.setResponseListener(new ResponseListener<Long>() {
                        @Override
                        public void onProgress(long progress, long max) {
                            // Computes an integer percent of the bytes received: 512 of 2048 gives
                            // 51200 / 2048 = 25, and the label shows "25%". The multiplication is
                            // done in long.
                            int percent = (int) ((progress * 100) / max);
                            CrashLogger.debug("HUDActivity", "BinaryParser onProgress:"+progress+" max:"+max+" percent:"+percent);
                            sendStatus(6, percent + "%");
                        }

                        @Override
                        public void onResponse(Long response) {
                            CrashLogger.debug("HUDActivity", "DownloadParser onParsedResponse bytes:" + response);
                            try {
                                bos.close();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            CrashLogger.debug("HUDActivity", "DownloadParser onParsedResponse outfile:" + tmpfile.getAbsolutePath());
                            sendStatus(3, null);
                            App.getInstance().database.installDatabaseFromFile(tmpfile.getAbsolutePath());
                            PrefsUtil.putLong(HUDActivity.this, App.getInstance().dbName, remoteDbVersion);

                            sendStatus(0, null);
                        }

                        @Override
                        public void onError(int statusCode, String message, RequestExecutor<Long> executor) {
                            CrashLogger.debug("HUDActivity", "BinaryParser onError:"+message);

                            try {
                                fos.close();
                                tmpfile.delete();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            sendStatus(App.getInstance().database.checkDatabaseExists() ? 0 : 4, null);
                        }

                        @Override
                        public boolean acceptResponse(Response response) {
                            return Response.isSuccessful(response);
                        }
                    }).execute();

                }
                catch (Exception e) {
                    e.printStackTrace();
                    sendStatus(App.getInstance().database.checkDatabaseExists() ? 0 : 4, null);
                }
            }
        };


        downloadThread.start();

    }



    /**
     * Closes the splash screen. The progress dialog is dismissed first, so later status messages
     * find progressDialog null and are ignored. The download thread is interrupted if one exists,
     * and ActivityMain starts with animation suppressed by both the intent flag and
     * overridePendingTransition(0, 0).
     */
    private void returnToMain()
    {
        dismissProgress();

        if (downloadThread != null)
            downloadThread.interrupt();

        Intent intent = new Intent(this, ActivityMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }


    /**
     * Offers a newer database. Yes starts the download from the UI thread. No keeps the current
     * database when one exists; with none, the process exits because there is nothing to show.
     */
    public void showDbUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getResources().getString(R.string.DB_UPDATE_TITLE));
        builder.setMessage(getResources().getString(R.string.DB_UPDATE_MSG));
        builder.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                startDownload();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (App.getInstance().database.checkDatabaseExists()) {
                    returnToMain();
                } else {
                    finish();
                    System.exit(-1);
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /** Posts a status message to the UI handler */
    public synchronized void sendStatus(int status, String sDetail) {
        // Callable from any thread. The message carries the code in what and the optional detail
        // string in obj, which only code 6 reads.
        Message msg = Message.obtain(handler, status, 0, 0, sDetail);
        handler.sendMessage(msg);
    }

    public void setStatus(String sStatus) {
        setStatusAndPercent(sStatus, null);
    }


    /**
     * Writes only while the progress dialog still exists; a null percent leaves the previous
     * percent text unchanged.
     */
    public void setStatusAndPercent(String sStatus, String sPercent) {
        if (progressDialog != null) {
            messageView.setText(sStatus);
            if (sPercent!=null)
                percentView.setText(sPercent);
        }
    }

    /**
     * Reached when no database exists and none could be obtained; Ok ends the process.
     */
    public void showDbErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getResources().getString(R.string.ERR_DB_TITLE));
        builder.setMessage(getResources().getString(R.string.ERR_DB_MSG));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
                System.exit(-1);
            }
        });
        builder.create().show();
    }

    /**
     * Clears the field after dismissing, which later calls and setStatusAndPercent take to mean
     * the dialog is gone.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }



    @Override
    protected void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        android.util.Log.d("HUDActivity", "onCreate()");
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        ((TextView) findViewById(R.id.textViewVersionLabel)).setText("V 2.2 (106)");


        activity = this;
        downloadThread = null;
        progressDialog = null;

        // The dialog is not cancelable, so it stays up while the check runs. Its custom layout is
        // set after show() because the dialog installs its own content when first shown, and the
        // message and percent views are looked up in that layout.
        progressDialog = new android.app.ProgressDialog(activity, R.style.ProgressDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_dialog);
        messageView = progressDialog.findViewById(R.id.message);
        percentView = progressDialog.findViewById(R.id.textViewPercent);

        setStatus(getResources().getString(R.string.HUD_LOOKING));

        // Network and database checks run off the UI thread; results come back only through
        // sendStatus.
        new Thread() {
            public void run() {
                // The local version is the value stored in preferences under the database name,
                // which the last completed download saved.
                long localDbVersion = PrefsUtil.getLong(activity, App.getInstance().dbName);

                try {
                    de.sylarex.request.HttpRequest httpRequestBean = new HttpRequest(App.getInstance().baseUrl).setTrustAnySsl(true);
                    // The server's Last-Modified value serves as the remote version. Any failure
                    // leaves 0, which makes the update comparison below false for any stored
                    // version of 0 or more.
                    remoteDbVersion = httpRequestBean.execute().getLastModified();
                } catch (Exception e) {
                    remoteDbVersion = 0;
                    e.printStackTrace();
                }

                boolean isOnline = NetworkUtil.isNetworkConnected(activity);
                boolean isDbReady = App.getInstance().database.checkDatabaseExists();

                android.util.Log.println(android.util.Log.INFO, "HUDActivity DB Version", "local:" + localDbVersion + " online:" + remoteDbVersion + " isOnline:" + isOnline + " dbname:" + App.getInstance().dbName);

                // Online with no database, the download starts at once. Online with an older local
                // version (local 1000 < remote 2000), code 5 brings up the update dialog. Offline
                // with no database, code 4 shows the error. Every other case, including a current
                // or newer local version, sends 0 and starts the app.
                if (isOnline) {
                    if (!isDbReady) {
                        startDownload();

                        return;
                    } else if (localDbVersion < remoteDbVersion) {
                        sendStatus(5, null);
                        return;
                    }

                    if (!isDbReady)
                        return;
                    // stop spinner and start app
                }
                else {
                    if (!isDbReady) {
                        // show error alert and exit app
                        sendStatus(4, null);
                        return;
                    }
                    // stop spinner and start app
                }

                sendStatus(0, null);
            }
        }.start();

    }
}
