/*
 * Exercises ActivityMain's AdvancedRecyclerView on the sample glossary. It covers alphabetical
 * rows with letter headers and the section bar at the right edge that scrolls to a section on
 * touch. It also covers the search box that filters rows and turns the bar off, tapping rows to
 * open DetailsFragment in ActivityFragmentContainer, and the title-bar image that opens the
 * imprint. Touches are built as raw MotionEvents and sent to the list, and private flags of the
 * view are read by reflection. Started activities are only recorded, so openNextScreen builds them
 * by hand.
 */
package de.galtelor.glossary;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main list, its search, opening an entry and the imprint. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    private ActivityMain main;
    private AdvancedRecyclerView list;

    @Before
    public void startList() throws Exception {
        ScreenHelper.installSampleDatabase();
        main = Host.startMain(new Intent(App.getInstance(), ActivityMain.class));
        list = main.findViewById(R.id.recyclerView);
        drawList();
    }

    /** Draws the list, as on a device: the drawing measures the section bar at the right edge. */
    private void drawList() {
        // The bitmap matches the list's size, which must be nonzero for createBitmap to succeed.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private View row(int position) {
        // Waits until the row at that adapter position has a view holder, that is, until it is
        // bound and laid out.
        return Host.idleUntil(() -> list.findViewHolderForAdapterPosition(position)).itemView;
    }

    private void tapRow(int position) {
        tap(row(position));
        Host.idleUntil(() -> true);
    }

    private void tap(View row) {
        // Ten pixels in from the left keeps the tap away from the section bar, and the vertical
        // middle keeps it inside the row.
        float x = row.getLeft() + 10;
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and sharing one down time, read as a
        // single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Sends one touch event to the section bar at the right edge. */
    private void touchBar(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Two pixels in from the right edge lands inside the section bar.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, list.getWidth() - 2, y, 0));
        Host.idleUntil(() -> true);
    }

    private int firstVisible() {
        // After a jump, the section's header is the first row shown in full.
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    /**
     * Setting the query without submitting it filters the list as typing would.
     */
    private void search(String query) {
        ((SearchView) main.findViewById(R.id.searchView)).setQuery(query, false);
        Host.idleUntil(() -> true);
    }

    private boolean flag(String name) {
        // Reads a private boolean of the view by name; a renamed or missing field fails the test
        // with an AssertionError that carries the cause.
        try {
            Field field = AdvancedRecyclerView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private ActivityFragmentContainer openNextScreen() {
        // Robolectric records the intent without launching it, so the activity is built and set up
        // from it here; this consumes the intent.
        return Robolectric.buildActivity(ActivityFragmentContainer.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String toolbarTitle(ActivityFragmentContainer screen) {
        return ((TextView) screen.getToolbar().findViewById(R.id.textTitle)).getText().toString();
    }

    @Test
    public void listsAllEntriesSortedUnderTheirLetters() {
        // Eight headers plus twelve entries make 20 rows. Entries with umlauts sort under their
        // base letter, so Überweisung lands under U ahead of Umsatz.
        assertEquals(Arrays.asList("[A]", "Abschreibung", "Äquivalenzprinzip", "[B]", "Bilanz", "Buchung",
                "[D]", "Dividende", "[K]", "Kapital", "Kredit", "[L]", "Liquidität", "[R]", "Rendite",
                "[U]", "Überweisung", "Umsatz", "[Z]", "Zins"), Host.rows(main));
    }

    @Test
    public void touchingTheSectionBarScrollsToThatSection() {
        // The bar has one slot per section; D is the third.
        int slot = list.getHeight() / list.getAdapter().getSections().length;
        // Eight sections, A, B, D, K, L, R, U and Z, share the height. With a height of 800 each
        // slot is 100 pixels, and y = 250 is the middle of slot three, D. Its header is row 6:
        // header A, two entries, header B, two entries, then header D.
        touchBar(MotionEvent.ACTION_DOWN, slot * 2.5f);

        assertEquals(6, firstVisible());
    }

    @Test
    public void withVerticalPaddingTouchAndMoveOnTheBarPickTheSlotUnderTheFinger() {
        int padding = list.getHeight() / 8;
        // An eighth of the height as padding at the top and at the bottom leaves the bar three
        // quarters of the height to split into slots.
        list.setPadding(0, padding, 0, padding);
        Host.idleUntil(() -> true);
        // The list is laid out and drawn again so that the bar is measured with the padding.
        drawList();
        float slot = (list.getHeight() - 2f * padding) / list.getAdapter().getSections().length;

        touchBar(MotionEvent.ACTION_DOWN, padding + slot * 2.5f);
        assertEquals(6, firstVisible());
        // Moving to the middle of slot five selects L. Rows 7 to 10 are Dividende, header K,
        // Kapital and Kredit, so header L is row 11.
        touchBar(MotionEvent.ACTION_MOVE, padding + slot * 4.5f);
        assertEquals(11, firstVisible());
    }

    @Test
    public void aCancelledTouchOnTheBarHidesTheBigLetter() {
        // y = 10 lies within the first slot, and the touch sets showBigLetter.
        touchBar(MotionEvent.ACTION_DOWN, 10);
        assertTrue(flag("showBigLetter"));

        touchBar(MotionEvent.ACTION_CANCEL, 10);
        // The flag may clear only after queued work runs, so the test waits for it rather than
        // reading it once.
        Host.idleUntil(() -> !flag("showBigLetter"));
    }

    @Test
    public void theLoadingWorkerEndsOnceTheListIsFilled() {
        // Passes once no live thread's name starts with the loader's prefix, so the loading thread
        // must end rather than linger.
        Host.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("AndLib SimpleAsyncThread")));
    }

    @Test
    public void searchNarrowsTheListWithoutHeadersAndAnEmptyQueryRestoresIt() {
        assertTrue(flag("sectionBarEnabled"));

        // Matching ignores case and looks anywhere in the term: BU matches the bu inside
        // Abschreibung and the start of Buchung, and the headers drop out.
        search("BU");
        assertEquals(Arrays.asList("Abschreibung", "Buchung"), Host.rows(main));
        // A filtered result turns the section bar off.
        assertFalse(flag("sectionBarEnabled"));

        search("");
        // 20 rows is the full list, headers included, as at the start.
        assertEquals(20, Host.rows(main).size());
        assertTrue(flag("sectionBarEnabled"));
    }

    @Test
    public void aQueryWithoutMatchLeavesTheListEmpty() {
        search("xyz");

        assertEquals(Collections.emptyList(), Host.rows(main));
        // An empty result also keeps the bar off.
        assertFalse(flag("sectionBarEnabled"));
    }

    @Test
    public void tappingAnEntryOpensItsScreenAndTappingAHeaderNothing() {
        // Row 3 is the B header, which starts nothing.
        tapRow(3);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Row 4 is Bilanz. Its database index is 3 because headers take up rows that entries do
        // not.
        tapRow(4);
        ActivityFragmentContainer screen = openNextScreen();
        DetailsFragment details = (DetailsFragment) screen.getContainerFragment().getChildFragment();
        assertEquals(3, details.getIntArgument("PARAM_DB_INDEX"));
        assertEquals("Bilanz", toolbarTitle(screen));
        String page = ScreenHelper.page(screen.findViewById(R.id.web_view_details));
        int summary = page.indexOf("Gegenüberstellung von Vermögen");
        // The summary text comes after the summary class marker and before the body text that
        // follows it.
        assertTrue(summary > page.indexOf("class=\"summary\""));
        assertTrue(page.indexOf("Bundesanzeiger") > summary);
    }

    @Test
    public void aTapOnARowThatTheSearchIsTakingAwayIsIgnored() throws InterruptedException {
        // Bilanz's view is kept from before the search so that it can be tapped once it is stale.
        View bilanz = row(4);
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("BU", false);
        // Runs the main looper only until the narrowed list is published, before the list lays it out.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The narrowed list arrives from other work, so the loop sleeps while the looper is idle
        // and otherwise runs one task at a time. It stops as soon as the adapter count leaves 20.
        while (list.getAdapter().getItemCount() == 20) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        // The tap lands on Bilanz's old view while the adapter holds only two rows; it must start
        // nothing and leave the narrowed list as it is.
        tap(bilanz);

        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(Arrays.asList("Abschreibung", "Buchung"), Host.rows(main));
    }

    @Test
    public void titleBarImageOpensTheImprintWithItsLinks() {
        main.findViewById(R.id.imageTitleBar).performClick();
        ActivityFragmentContainer screen = openNextScreen();
        assertTrue(screen.getContainerFragment().getChildFragment() instanceof ImprintFragment);
        assertEquals(main.getString(R.string.IMPRINT_TITLE), toolbarTitle(screen));
        WebView webView = screen.findViewById(R.id.imprint_web_view);
        assertTrue(ScreenHelper.page(webView).contains("<h2>Impressum</h2>"));
        // The HTML is loaded with the imprint asset folder as its base, so relative references in
        // it resolve there.
        assertEquals("file:///android_asset/imprint/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An http link asks first; confirming starts a VIEW intent with the same URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.galtelor.example"));
        ScreenHelper.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = ScreenHelper.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.galtelor.example", browser.getDataString());

        // A mailto link starts its intent at once, without a dialog.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@galtelor.example"));
        assertEquals("mailto:info@galtelor.example", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
