/*
 * Tests that the statistics screen for module 1 fetches the forum's config and figures from a
 * local forum server and shows them as rows of a card, or shows the empty view when there is
 * nothing to show. Each test edits `forum` before calling open(), because startServer() hands the
 * server `forum.toString()`, and later edits don't reach it. open() builds the activity, then
 * drain() runs the pending main-thread work and the background loads, so the assertions see the
 * finished views.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.family.fun.pack.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ForumStatisticsFragmentTest extends ForumTestCase {
    private ForumStatisticsActivity screen;

    private void open() throws Exception {
        startServer();
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        screen = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        drain();
    }

    private View card() {
        return screen.findViewById(R.id.card_statistics_stats);
    }

    private List<String> values() {
        return rowTexts(card(), R.id.row_value);
    }

    private void assertEmpty() {
        assertEquals(View.GONE, card().getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void showsTheServersFiguresInTheLocalesGrouping() throws Exception {
        open();
        assertEquals(Arrays.asList("Statistics", "Threads", "Posts", "Members", "Active members", "Online", "Guests online"), texts(card()));
        // The German locale groups thousands with a dot, so a figure of 1000 shows as "1.000". One
        // value per row: six rows, with no value for the header.
        assertEquals(Arrays.asList("1", "2", "2", "1", "1.000", "1.000"), values());
        assertNotNull("the config is loaded first", app.forumManager.getSession(1).forumConfig);
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void showsOnlyTheFiguresTheServerGives() throws Exception {
        // The server publishes only the figures named in "statistics". The card gets a row for
        // each of those, in that order.
        forum.put("statistics", new JSONArray(Arrays.asList("totalPosts", "guestOnline")));
        open();
        assertEquals(Arrays.asList("Statistics", "Posts", "Guests online"), texts(card()));
    }

    @Test
    public void noFigureShowsTheEmptyView() throws Exception {
        forum.put("statistics", new JSONArray());
        open();
        assertEmpty();
        // An empty figure list is not a failure, so no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusalShowsTheEmptyViewAndTheServersMessage() throws Exception {
        // With no one signed in, the server refuses and sends its membersOnlyMessage, which the
        // screen toasts.
        forum.put("statisticsMembersOnly", true);
        open();
        assertEmpty();
        assertEquals("Statistics are for members only.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noServerShowsTheEmptyViewWithoutToast() throws Exception {
        // The server already exists, so open()'s startServer() returns early and the app talks to
        // a stopped port.
        startServer();
        server.stop();
        open();
        assertEmpty();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowTapToastsTheWholeValueOfACutRow() throws Exception {
        forum.put("guestsOnline", 1000000000000000000L);
        forum.put("statistics", new JSONArray(Arrays.asList("guestOnline")));
        open();
        // Formatted with grouping, 10^18 is 25 characters long. The row shows its first 19
        // characters followed by "...".
        assertEquals(Arrays.asList("1,000,000,000,000,0..."), values());
        ((ViewGroup) card()).getChildAt(1).performClick();
        assertEquals("1,000,000,000,000,000,000", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndRequest111LoadTheFiguresAgain() throws Exception {
        forum.put("statistics", new JSONArray(Arrays.asList("totalOnline")));
        open();
        assertEquals(Arrays.asList("1,000"), values());
        // The server counts each distinct signed-in member as online, in addition to the guests.
        // So each sign-in raises totalOnline by one: 1,000, then 1,001, then 1,002.
        app.forumManager.signIn(1, "ann", "secret");
        shadowOf(screen).clickMenuItem(R.id.menu_refresh);
        drain();
        assertEquals(Arrays.asList("1,001"), values());
        app.forumManager.signIn(1, "rex", "secret");
        // A result for request code 111 must reload the figures just as the refresh item does.
        screen.getSupportFragmentManager().getFragments().get(0).onActivityResult(111, Activity.RESULT_OK, null);
        drain();
        assertEquals(Arrays.asList("1,002"), values());
    }
}
