/*
 * Covers DetailActivity and ImprintActivity, which show their own title bars instead of the
 * container's toolbar. DetailActivity gets the entry from its id extra. A link in it starts a new
 * DetailActivity rather than stacking, a right swipe finishes it, and the title-bar image returns
 * to ActivityMain. ImprintActivity loads the imprint page and asks before opening an external
 * link.
 */
package de.galtelor.glossary;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import de.galtelor.glossary.gui.DetailActivity;
import de.galtelor.glossary.gui.ImprintActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DetailActivity and ImprintActivity with their custom title bars. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneScreensTest {

    private DetailActivity detail;
    private WebView webView;

    @Before
    public void openDividend() throws IOException {
        ScreenHelper.installSampleDatabase();
        // Opens the app's database so that the activity can read entry 5, Dividende.
        App.getInstance().database.openWritable();
        Intent intent = new Intent(App.getInstance(), DetailActivity.class).putExtra("id", 5);
        detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        webView = detail.findViewById(R.id.web_view_details);
    }

    private static String titleBar(android.app.Activity activity) {
        // Reads textTitle from the activity's own layout.
        return ((TextView) activity.findViewById(R.id.textTitle)).getText().toString();
    }

    @Test
    public void detailActivityShowsTheEntryAndASwipeGoesBack() {
        assertEquals("Dividende", titleBar(detail));
        String page = ScreenHelper.page(webView);
        int summary = page.indexOf("Gewinnanteil je Aktie.");
        // The summary follows the summary class marker and precedes the body heading.
        assertTrue(summary > page.indexOf("class=\"summary\""));
        assertTrue(page.indexOf("Fragen zur Dividende") > summary);

        // Here a swipe finishes the activity itself.
        ScreenHelper.swipeRight(webView);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailActivityLinkStartsAnotherDetailActivity() {
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "link://entry/4"));

        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra returns 0 when the extra is missing, so a missing extra fails the comparison
        // with 4.
        assertEquals(4, next.getIntExtra("id", 0));
    }

    @Test
    public void detailActivityShowsDollarAndBackslashAsWritten() {
        // The summary is changed before the activity is built, so the entry is read with the new
        // text.
        ScreenHelper.setSummary(4, ScreenHelper.SUMMARY_WITH_DOLLAR);
        Intent intent = new Intent(App.getInstance(), DetailActivity.class).putExtra("id", 4);
        DetailActivity buchung = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();

        assertTrue(ScreenHelper.page(buchung.findViewById(R.id.web_view_details)).contains(ScreenHelper.SUMMARY_WITH_DOLLAR));
    }

    @Test
    public void titleBarImageGoesBackToTheList() {
        detail.findViewById(R.id.imageTitleBar).performClick();

        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP brings back the existing list and closes what lies above it, and the detail
        // screen also finishes itself.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void imprintActivityShowsThePageUnderItsTitle() {
        ImprintActivity imprint = Robolectric.buildActivity(ImprintActivity.class).setup().get();

        assertEquals(imprint.getString(R.string.IMPRINT_TITLE), titleBar(imprint));
        WebView page = imprint.findViewById(R.id.imprint_web_view);
        assertTrue(ScreenHelper.page(page).contains("<h2>Impressum</h2>"));
        // The page is loaded with the imprint asset folder as its base.
        assertEquals("file:///android_asset/imprint/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);

        // An https link is handled by the app and shows the warning dialog first.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.galtelor.example"));
        assertEquals(imprint.getString(R.string.WARNING_TITLE), shadowOf(ScreenHelper.alert()).getTitle());
    }
}
