/*
 * Shows one glossary entry chosen by the integer "id" extra. onCreate reads the entry's title and
 * two text parts from the app database, fills them into the shared HTML template, and displays the
 * result in a WebView under a custom title bar. A WebViewClient routes link taps: "link" URLs open
 * another instance of this activity for the target id, web URLs ask before leaving for a browser,
 * and mailto URLs go to an intent. Right swipes and the back key close the screen, and onPause
 * then plays the reverse slide.
 */
package de.galtelor.glossary.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import de.galtelor.glossary.App;
import de.galtelor.glossary.R;
import de.sylarex.gesture.SwipeListener;

import java.net.URISyntaxException;
import java.util.regex.Matcher;

public class DetailActivity extends android.app.Activity
{

    private WebView webView;

    /**
     * Copies the activity title into the custom title bar's TextView; both setTitle overrides call
     * it so the two stay in step.
     */
    private void updateTitleBar() {
        ((TextView) findViewById(R.id.textTitle)).setText(super.getTitle());
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it; reached only after the user picks
     * Yes in the leave-app dialog.
     */
    public void openInBrowser(String url){
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(android.net.Uri.parse(url));
        startActivity(webIntent);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    public void onCreate(android.os.Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);

       // Android requires the custom title feature to be requested before setContentView; the
       // title layout is attached afterwards with setFeatureInt, so these three calls keep this
       // order.
       requestWindowFeature(android.view.Window.FEATURE_CUSTOM_TITLE);
       setContentView(R.layout.activity_details);
       getWindow().setFeatureInt(android.view.Window.FEATURE_CUSTOM_TITLE,  R.layout.title_bar_details);

       android.util.Log.i("WebviewActivity", "WebviewActivity onCreate");

        ImageView imageView = getWindow().findViewById(R.id.imageTitleBar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title-bar image goes back to ActivityMain. CLEAR_TOP closes the
                // screens stacked above an existing main instance in the task, and finish removes
                // this one.
                Intent intent = new Intent(DetailActivity.this, de.galtelor.glossary.ActivityMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // The same right-swipe handler is set on the root layout and on the WebView, so a swipe
        // over either area acts like back.
        findViewById(R.id.activity_details).setOnTouchListener(new SwipeListener() {
            @Override
            public boolean swipeRight() {onBackPressed();return true;}
        });


        webView = findViewById(R.id.web_view_details);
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

        // Must come after setFeatureInt, since setTitle writes into the title bar's TextView,
        // which exists only once that layout is attached; getInt yields 0 if the "id" extra is
        // missing.
        setTitle(App.getInstance().database.getTitle(getIntent().getExtras().getInt("id")));

        String[] entry = App.getInstance().database.getSummaryAndContent(getIntent().getExtras().getInt("id"));
        // Fills the first "%@" in the template with entry[0] and the next with entry[1].
        // quoteReplacement is needed because replaceFirst treats $ and backslash in the
        // replacement specially, so text such as "costs $5" would otherwise throw for a missing
        // group 5.
        String html = App.getInstance().templateHtml.replaceFirst("%@", Matcher.quoteReplacement(entry[0])).replaceFirst("%@", Matcher.quoteReplacement(entry[1]));
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);


        android.webkit.WebViewClient webViewClient = new android.webkit.WebViewClient()
        {
            @Override
            public void onLoadResource(WebView view, String url) {
                android.util.Log.d("WebviewActivity", "WebView onLoadResource url:" + url);

            }

            // Returning true stops the WebView from loading the URL itself; only URLs matching
            // none of the three prefixes return false and load in place.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                android.util.Log.d("WebviewActivity", "shouldOverrideUrlLoading url:" + url);
                if (url.startsWith("link")) {
                    String id = url.substring(url.lastIndexOf('/') + 1, url.length());
                    Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
                    intent.putExtra("id", Integer.parseInt(id));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    return true;
                } else if (url.startsWith("http:") || url.startsWith("https:"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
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
                    // If parseUri fails, the error is only logged and nothing starts, but true is
                    // still returned, so the WebView never tries to load the mailto URL.
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        android.util.Log.d("WebviewActivity", "mailto:"+e.toString());
                    }
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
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
     * The slide to the right runs only when the activity is really closing (back, swipe or
     * finish), not when another screen merely covers it, mirroring the slide-in used for linked
     * entries.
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
