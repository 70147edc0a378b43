/*
 * Shows the imprint page: a fixed title in the toolbar and a WebView loaded from an HTML asset.
 * The asset's file name comes from the IMPRINT_FILENAME string resource. Web links ask before
 * leaving the app, mailto links are handed to an intent, and a right swipe on either the root view
 * or the WebView goes back.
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

import de.galtelor.glossary.R;
import de.galtelor.glossary.base.BaseFragment;
import de.sylarex.gesture.SwipeListener;
import de.sylarex.util.FileUtil;

import java.net.URISyntaxException;

public class ImprintFragment extends  BaseFragment {

    private static final String TAG = "ImprintFragment";

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imprint, container, false);

        // As in DetailsFragment, enableHomeButton below overrides this call, so both the home
        // display and the up arrow end up on.
        getBaseActivity().disableHomeIcon();
        View customActionbar = LayoutInflater.from(getBaseActivity()).inflate(R.layout.title_bar_default, null);
        TextView textTitle = customActionbar.findViewById(R.id.textTitle);

        textTitle.setText(R.string.IMPRINT_TITLE);
        // Removes whatever title bar the previous screen put into the shared toolbar before this
        // one is added.
        getBaseActivity().getToolbar().removeAllViews();
        getBaseActivity().getToolbar().addView(customActionbar);

        getBaseActivity().enableHomeButton();

        // A right swipe over the root view goes back. The WebView gets its own listener below with
        // the same effect.
        view.setOnTouchListener(new SwipeListener(){
            @Override
            public boolean swipeRight() {
                getBaseActivity().onBackPressed();
                return true;
            }
        });


        webView = view.findViewById(R.id.imprint_web_view);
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
        // Read the localized imprint page from the assets off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The path is "imprint/" plus the file name from the string resource. A locale
                // therefore needs only its own string value and a matching asset file.
                final String html = FileUtil.readAssetString(getActivity(), "imprint/" + getResources().getString(R.string.IMPRINT_FILENAME));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The base URL is the same asset folder, so relative links and images in
                        // the imprint resolve there.
                        webView.loadDataWithBaseURL("file:///android_asset/imprint/", html, "text/html", "utf-8", null);
                    }
                });
            }
        }).start();

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i(TAG, "onLoadResource url:" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                Log.i(TAG, "shouldOverrideUrlLoading url:" + url);

                // Only "http:" and "https:" URLs get the confirmation. Others, apart from mailto,
                // fall through and the WebView loads them.
                if (url.startsWith("http:") || url.startsWith("https:")) {

                    // The user must confirm before the URL is opened in another app, and "No" only
                    // closes the dialog. Returning true stops the WebView from loading the page
                    // itself.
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
                        // A malformed mailto URI is logged and dropped. True is returned either
                        // way, so the WebView does not try to load it.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        Log.d(TAG, "mailto:" + e.toString());
                    }
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent); // Launch intent
                    }
                    return true;
                }
                // Returning false lets the WebView load the URL itself.
                return false;
            }
        };
        webView.setWebViewClient(webViewClient);
        return view;
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW for it.
     */
    public void openExternal(String url) {
        Intent intent = new Intent(
                Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

}
