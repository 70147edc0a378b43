/*
 * Shows the imprint page. onCreate reads an HTML file from the assets' imprint folder, whose name
 * comes from a string resource, and displays it in a WebView under a custom title bar. A
 * WebViewClient routes web links through a leave-app confirmation and sends mailto links to an
 * intent. Right swipes and the back key close the screen, with a slide-out animation from onPause.
 */
package de.galtelor.glossary.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import de.galtelor.glossary.R;
import de.sylarex.gesture.SwipeListener;
import de.sylarex.util.FileUtil;

public class ImprintActivity extends android.support.v7.app.AppCompatActivity
{
    private WebView webView;

    /**
     * Mirrors the activity title into the custom title bar; both setTitle overrides call it.
     */
    private void updateTitleBar() {
        ((TextView) findViewById(R.id.textTitle)).setText(super.getTitle());
    }

    /**
     * Opens the URL in an external app via ACTION_VIEW; reached only after the user picks Yes in
     * the leave-app dialog.
     */
    public void openInBrowser(String url){
        android.content.Intent webIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
        webIntent.setData(android.net.Uri.parse(url));
        startActivity(webIntent);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and its layout is
        // attached afterwards with setFeatureInt, so this order cannot change.
        requestWindowFeature(android.view.Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_imprint);
        getWindow().setFeatureInt(android.view.Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_default);

        // Must follow setFeatureInt, because the setTitle override writes into the title bar's
        // TextView, which exists only once that layout is attached.
        setTitle(getResources().getString(R.string.IMPRINT_TITLE));

        Log.i("ImprintActivity", "onCreate");

        // A right swipe on either the root layout or the WebView acts like the back key.
        findViewById(R.id.activity_imprint).setOnTouchListener(new SwipeListener() {
            @Override
            public boolean swipeRight() {onBackPressed();return true;}
        });



        webView = findViewById(R.id.imprint_web_view);

        webView.setOnTouchListener(new SwipeListener() {
            @Override
            public boolean swipeRight() {onBackPressed();return true;}
        });


        android.webkit.WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("utf-8");

        // The file name is a string resource, so the resource system can pick a different imprint
        // file per configuration, such as language.
        String html = FileUtil.readAssetString(this, "imprint/" + getResources().getString(R.string.IMPRINT_FILENAME));
        // Using the asset folder as base URL lets relative paths in the imprint HTML resolve to
        // files stored beside it.
        webView.loadDataWithBaseURL("file:///android_asset/imprint/", html, "text/html", "utf-8", null);


        android.webkit.WebViewClient webViewClient = new android.webkit.WebViewClient()
        {
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i("ImprintActivity", "onLoadResource url:" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Log.i("ImprintActivity", "shouldOverrideUrlLoading url:" + url);


                if (url.startsWith("http:") || url.startsWith("https:"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImprintActivity.this);
                    builder.setTitle(getResources().getString(R.string.WARNING_TITLE));
                    builder.setMessage(getResources().getString(R.string.WARNING_LEAVE_APP));
                    builder.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            openInBrowser(url);
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                    return true;
                } else if (url.startsWith("mailto:"))
                {
                    android.content.Intent intent = null;
                    try {
                        intent = android.content.Intent.parseUri(url, android.content.Intent.URI_INTENT_SCHEME);
                    } catch (java.net.URISyntaxException e) {
                        Log.d("ImprintActivity", "mailto:"+e.toString());
                    }
                    // A malformed mailto URL is only logged, yet true is still returned so the
                    // WebView does not try to load it.
                    if (intent != null) {
                        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }

                    return true;
                }

                return false;
            }
        };

        webView.setWebViewClient(webViewClient);

    }

    /**
     * The slide to the right runs only when the activity is finishing, not when another screen
     * merely covers it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(isFinishing()) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }


    /**
     * The framework title is set first so that updateTitleBar reads the new value from
     * super.getTitle().
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        updateTitleBar();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        updateTitleBar();
    }
}
