package de.galtelor.glossary;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import de.galtelor.glossary.fragments.DetailsFragment;
import de.galtelor.glossary.fragments.ImprintFragment;
import de.sylarex.gui.AdvancedRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5, 6 and 9: the main list, its search, opening an entry and the imprint. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    private ActivityMain main;
    private AdvancedRecyclerView list;

    @Before
    public void startList() throws Exception {
        ScreenHelper.installSampleDatabase();
        main = Host.startMain(new Intent(App.getInstance(), ActivityMain.class));
        list = main.findViewById(R.id.recyclerView);
        // Drawn once, as on a device: the drawing measures the section bar at the right edge.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void tapRow(int position) {
        View row = Host.idleUntil(() -> list.findViewHolderForAdapterPosition(position)).itemView;
        float x = row.getLeft() + 10;
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idleUntil(() -> true);
    }

    private void search(String query) {
        ((SearchView) main.findViewById(R.id.searchView)).setQuery(query, false);
        Host.idleUntil(() -> true);
    }

    private boolean sectionBarEnabled() throws Exception {
        Field enabled = AdvancedRecyclerView.class.getDeclaredField("sectionBarEnabled");
        enabled.setAccessible(true);
        return enabled.getBoolean(list);
    }

    private ActivityFragmentContainer openNextScreen() {
        return Robolectric.buildActivity(ActivityFragmentContainer.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String toolbarTitle(ActivityFragmentContainer screen) {
        return ((TextView) screen.getToolbar().findViewById(R.id.textTitle)).getText().toString();
    }

    @Test
    public void listsAllEntriesSortedUnderTheirLetters() {
        assertEquals(Arrays.asList("[A]", "Abschreibung", "Äquivalenzprinzip", "[B]", "Bilanz", "Buchung",
                "[D]", "Dividende", "[K]", "Kapital", "Kredit", "[L]", "Liquidität", "[R]", "Rendite",
                "[U]", "Überweisung", "Umsatz", "[Z]", "Zins"), Host.rows(main));
    }

    @Test
    public void touchingTheSectionBarScrollsToThatSection() {
        // The bar has one slot per section; D is the third.
        int slot = list.getHeight() / list.getAdapter().getSections().length;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, list.getWidth() - 2, slot * 2.5f, 0));
        Host.idleUntil(() -> true);

        assertEquals(6, ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void searchNarrowsTheListWithoutHeadersAndAnEmptyQueryRestoresIt() throws Exception {
        assertTrue(sectionBarEnabled());

        search("BU");
        assertEquals(Arrays.asList("Abschreibung", "Buchung"), Host.rows(main));
        assertFalse(sectionBarEnabled());

        search("");
        assertEquals(20, Host.rows(main).size());
        assertTrue(sectionBarEnabled());
    }

    @Test
    public void aQueryWithoutMatchLeavesTheListEmpty() throws Exception {
        search("xyz");

        assertEquals(Collections.emptyList(), Host.rows(main));
        assertFalse(sectionBarEnabled());
    }

    @Test
    public void tappingAnEntryOpensItsScreenAndTappingAHeaderNothing() {
        tapRow(3);
        assertNull(shadowOf(main).getNextStartedActivity());

        tapRow(4);
        ActivityFragmentContainer screen = openNextScreen();
        DetailsFragment details = (DetailsFragment) screen.getContainerFragment().getChildFragment();
        assertEquals(3, details.getIntArgument("PARAM_DB_INDEX"));
        assertEquals("Bilanz", toolbarTitle(screen));
        String page = ScreenHelper.page(screen.findViewById(R.id.web_view_details));
        int summary = page.indexOf("Gegenüberstellung von Vermögen");
        assertTrue(summary > page.indexOf("class=\"summary\""));
        assertTrue(page.indexOf("Bundesanzeiger") > summary);
    }

    @Test
    public void titleBarImageOpensTheImprintWithItsLinks() {
        main.findViewById(R.id.imageTitleBar).performClick();
        ActivityFragmentContainer screen = openNextScreen();
        assertTrue(screen.getContainerFragment().getChildFragment() instanceof ImprintFragment);
        assertEquals(main.getString(R.string.IMPRINT_TITLE), toolbarTitle(screen));
        WebView webView = screen.findViewById(R.id.imprint_web_view);
        assertTrue(ScreenHelper.page(webView).contains("<h2>Impressum</h2>"));
        assertEquals("file:///android_asset/imprint/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);

        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.galtelor.example"));
        ScreenHelper.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = ScreenHelper.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.galtelor.example", browser.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@galtelor.example"));
        assertEquals("mailto:info@galtelor.example", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
