package de.galtelor.glossary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import de.galtelor.glossary.fragments.DetailsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The links of an entry and the ways back. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreenTest {

    private static final String HTTP_LINK = "http://www.bundesanzeiger.example/bilanz";

    private ActivityController<ActivityFragmentContainer> controller;
    private ActivityFragmentContainer screen;

    @Before
    public void openFirstEntry() throws IOException {
        ScreenHelper.installSampleDatabase();
        App.getInstance().database.openWritable();
        // The arguments select entry 1, and the start_fragment_class extra names the fragment the
        // container opens first.
        Intent intent = new Intent(App.getInstance(), ActivityFragmentContainer.class)
                .putExtras(DetailsFragment.createArguments(1))
                .putExtra("start_fragment_class", DetailsFragment.class.getName());
        // The controller is kept so that a test can recreate the activity.
        controller = Robolectric.buildActivity(ActivityFragmentContainer.class, intent).setup();
        screen = controller.get();
        assertEquals("Abschreibung", title());
    }

    private String title() {
        // A condition that already holds lets pending main-thread work run before the toolbar
        // title is read.
        Host.idleUntil(() -> true);
        return ((TextView) screen.getToolbar().findViewById(R.id.textTitle)).getText().toString();
    }

    /** The WebView of the entry on top; the fragment's view is the WebView. */
    private WebView webView() {
        return (WebView) screen.getContainerFragment().getChildFragment().getView();
    }

    private boolean follow(String url) {
        // Calls the client as the WebView would for a navigation; true means the app handled the
        // URL and the WebView does not load it.
        return shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url);
    }

    @Test
    public void linkStacksTheEntryAndSwipeUpAndBackPopThenClose() {
        // Entry 4 is Buchung and entry 3 is Bilanz, so after both links the stack reads
        // Abschreibung, Buchung, Bilanz.
        assertTrue(follow("link://entry/4"));
        assertEquals("Buchung", title());
        assertTrue(ScreenHelper.page(webView()).contains("Erfassung eines Geschäftsvorfalls"));
        follow("link://entry/3");
        assertEquals("Bilanz", title());

        // A swipe and the home button each pop one entry; Abschreibung stays at the bottom, so the
        // screen keeps running.
        ScreenHelper.swipeRight(webView());
        assertEquals("Buchung", title());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals("Abschreibung", title());
        assertFalse(screen.isFinishing());

        // Back on the last remaining entry finishes the activity instead of popping.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recreatingTheScreenKeepsTheStackedEntry() {
        follow("link://entry/4");
        assertEquals("Buchung", title());

        // recreate rebuilds the activity from its saved state, so the reference must be replaced;
        // the stacked entry and the one below it both come back.
        screen = controller.recreate().get();
        assertEquals("Buchung", title());
        screen.onBackPressed();
        assertEquals("Abschreibung", title());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void dollarAndBackslashInAnEntryShowAsWritten() {
        // The change is written to the database file before the link is followed, so entry 4 is
        // read with the new summary.
        ScreenHelper.setSummary(4, ScreenHelper.SUMMARY_WITH_DOLLAR);
        follow("link://entry/4");
        assertEquals("Buchung", title());
        assertTrue(ScreenHelper.page(webView()).contains(ScreenHelper.SUMMARY_WITH_DOLLAR));
    }

    @Test
    public void httpLinkAsksFirstAndOnlyYesLeavesTheApp() {
        assertTrue(follow(HTTP_LINK));
        AlertDialog dialog = ScreenHelper.alert();
        assertEquals(screen.getString(R.string.WARNING_TITLE), shadowOf(dialog).getTitle());
        // Choosing no keeps the user in the app: the dialog closes once pending work runs, and
        // nothing is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(() -> true);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Following the link again shows a fresh dialog, and alert picks that latest one.
        follow(HTTP_LINK);
        ScreenHelper.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Choosing yes hands the URL unchanged to a VIEW intent.
        Intent browser = ScreenHelper.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(HTTP_LINK, browser.getDataString());
    }

    @Test
    public void mailtoStartsItsIntentAndHttpsAsksFirst() {
        assertTrue(follow("mailto:info@galtelor.example"));
        // mailto needs no confirmation, so its intent is already recorded without waiting.
        assertEquals("mailto:info@galtelor.example", shadowOf(screen).getNextStartedActivity().getDataString());

        // https is treated like http: a warning comes first and no intent is started yet.
        assertTrue(follow("https://www.bundesanzeiger.example/"));
        assertEquals(screen.getString(R.string.WARNING_TITLE), shadowOf(ScreenHelper.alert()).getTitle());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
