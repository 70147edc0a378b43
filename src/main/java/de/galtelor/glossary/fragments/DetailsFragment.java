/*
 * Shows one glossary entry chosen by the "PARAM_DB_INDEX" argument. The toolbar gets the entry's
 * title, and a WebView shows the app's HTML template filled with the entry's summary and content,
 * loaded on the UI thread once a worker thread has built it. Links in the page are intercepted:
 * "link" URLs open another entry as a new child of the parent ContainerFragment, web URLs ask
 * before leaving the app, and mailto URLs are handed to an intent. A right swipe on the page acts
 * as back.
 */
package de.galtelor.glossary.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import de.galtelor.glossary.App;
import de.galtelor.glossary.R;
import de.galtelor.glossary.base.BaseFragment;
import de.sylarex.gesture.SwipeListener;
import de.sylarex.util.CrashLogger;

import java.net.URISyntaxException;
import java.util.regex.Matcher;

public class DetailsFragment extends  BaseFragment {

    private static final String TAG = "DetailsFragment";
    private WebView webView;

    /**
     * Stores the entry ID under "PARAM_DB_INDEX", the key that onCreateView and the worker thread
     * read back.
     */
    public final static DetailsFragment newInstance(int dbIndex){
        CrashLogger.debug(TAG, "newInstance(): dbIndex:" + dbIndex);
        DetailsFragment fragment = new DetailsFragment();
        fragment.putIntArgument("PARAM_DB_INDEX", dbIndex);
        return fragment;
    }

    /**
     * Builds the same arguments as newInstance, for callers that create the fragment themselves.
     */
    public final static Bundle createArguments(int dbIndex) {
        Bundle args = new Bundle();
        args.putInt("PARAM_DB_INDEX", dbIndex);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);

        // enableHomeButton further down turns the home display back on, so by the end of this
        // method both the up arrow and the home display are enabled.
        getBaseActivity().disableHomeIcon();
        View customActionbar = LayoutInflater.from(getBaseActivity()).inflate(R.layout.title_bar_default, null);
        TextView textTitle = customActionbar.findViewById(R.id.textTitle);

        textTitle.setText(App.getInstance().database.getTitle(getIntArgument("PARAM_DB_INDEX")));
        // Removes any views the previous screen left in the shared toolbar, so only this title bar
        // is shown.
        getBaseActivity().getToolbar().removeAllViews();
        getBaseActivity().getToolbar().addView(customActionbar);

        getBaseActivity().enableHomeButton();

        webView = view.findViewById(R.id.web_view_details);

        // The listener sits on the WebView, which covers the page. A right swipe goes back the
        // same way the back key does.
        webView.setOnTouchListener(new SwipeListener(){
            @Override
            public boolean swipeRight() {
                getBaseActivity().onBackPressed();
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("utf-8");
        // Fill the HTML template with summary and content off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] entry = App.getInstance().database.getSummaryAndContent(getIntArgument("PARAM_DB_INDEX"));
                // Each replaceFirst fills the next "%@" in order, so the first placeholder gets
                // the summary (entry[0]) and the second the content (entry[1]). The entry text is
                // quoted, so '$' and '\' in it show as written.
                final String html = App.getInstance().templateHtml.replaceFirst("%@", Matcher.quoteReplacement(entry[0])).replaceFirst("%@", Matcher.quoteReplacement(entry[1]));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The base URL points at the template asset folder, so relative references
                        // in the template resolve against the files there.
                        webView.loadDataWithBaseURL("file:///android_asset/template/", html, "text/html", "utf-8", null);
                    }
                });
            }
        }).start();

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.d(TAG, "WebView onLoadResource url:" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                Log.d(TAG, "shouldOverrideUrlLoading url:" + url);

                if(url.startsWith("link")) {
                    String linkId = url.substring(url.lastIndexOf('/') +1, url.length());
                    getParentContainer().addChildFragment(DetailsFragment.newInstance(Integer.parseInt(linkId)), true, true);
                    return true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {

                    // Web links leave the app only after the user confirms this dialog.
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(getResources().getString(R.string.WARNING_TITLE));
                    alert.setMessage(getResources().getString(R.string.WARNING_LEAVE_APP));
                    alert.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    alert.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                            openExternal(url);
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();
                    return true;

                } else if (url.startsWith("mailto:")) {
                    Intent intent = null;
                    try {
                        // If parsing fails, the error is logged and nothing is started. True is
                        // still returned, so the WebView never loads the mailto URL itself.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        Log.d(TAG, "mailto:" + e.toString());
                    }
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                    return true;
                }
                // Every other URL is left to the WebView to load.
                return false;
            }
        };
        webView.setWebViewClient(webViewClient);
        return view;
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it.
     */
    public void openExternal(String url) {
        Intent intent = new Intent(
                Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

}
