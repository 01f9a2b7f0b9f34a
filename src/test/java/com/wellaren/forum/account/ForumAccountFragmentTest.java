/*
 * Drives the account screen end to end under Robolectric. Each test may change the server's forum
 * config or the app's settings, may sign in directly through ForumManager and Preferences, then
 * starts MainActivity. It then checks the cards' texts, the avatar request, the search menu item
 * and the intents that clicked rows start. main always holds the latest MainActivity, and
 * session() is the same session object the app fills. drain() follows the start and the sign-in or
 * sign-out clicks, before anything is read.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.family.fun.pack.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ForumAccountFragmentTest extends ForumTestCase {
    private static final long MODULE = 1;
    private MainActivity main;

    /**
     * May be called more than once in a test. Each call builds a new MainActivity, which reads the
     * current settings and saved login, and replaces main.
     */
    private void startApp() throws Exception {
        startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drain();
    }

    private ForumAccountFragment fragment() {
        // MainActivity.refresh puts the fragment in android.R.id.content, so it is found by that
        // container id.
        return (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The account screen of the same module, added to an activity other than MainActivity. */
    private ForumAccountFragment hostedElsewhere() throws Exception {
        AppCompatActivity other = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ForumAccountFragment hosted = new ForumAccountFragment();
        // Same arguments, hence the same module id, so only the host differs from the screen in
        // main.
        hosted.setArguments(fragment().getArguments());
        // commitNow attaches the fragment at once, so its view exists before drain and for the
        // caller.
        other.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hosted).commitNow();
        drain();
        return hosted;
    }

    private ForumSession session() {
        return app.forumManager.getSession(MODULE);
    }

    /** Signs in on the server as ForumSignInActivity does, before the app starts. */
    private void signIn(String name) throws Exception {
        startServer();
        // Done before the app starts, so the screen sees the login only through what Preferences
        // holds. The password is the one the sign-in screen test sees accepted.
        assertTrue(app.forumManager.signIn(MODULE, name, "secret").success);
        app.preferences.setForumToken(session(), app.forumManager.token);
        app.preferences.setForumSecret(session(), app.forumManager.secret);
    }

    private List<String> account() {
        return texts(main.findViewById(R.id.card_account));
    }

    private List<String> forumRows() {
        return texts(main.findViewById(R.id.card_forum));
    }

    /** Whether the account card's avatar shows the image at this URI. */
    private boolean avatar(Uri uri) {
        SimpleDraweeView avatar = main.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        // Compares the request given to the avatar's controller with one built for the URI. It
        // checks which image was asked for, not whether it has loaded.
        return avatar.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build()).build());
    }

    private boolean avatar(int resId) {
        // UriUtil turns the resource id into a resource URI to compare against.
        return avatar(UriUtil.getUriForResourceId(resId));
    }

    private Intent click(View card, String label) {
        row(card, label).performClick();
        // Rows opened with plain startActivity are read back here. Sign in and sign up go through
        // startActivityForResult on main and are read from its shadow instead.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startShowsSignedOutCards() throws Exception {
        startApp();
        // With the server data as given, a guest sees Sign in, Sign up, both forum rows and the
        // light default avatar.
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), account());
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), forumRows());
        assertTrue(avatar(R.drawable.default_avatar_light));
        assertEquals(MODULE, fragment().getArguments().getLong("ARG_MODULE_ID"));
    }

    @Test
    public void signInThroughItsScreenShowsTheUser() throws Exception {
        startApp();
        row(main.findViewById(R.id.card_account), "Sign in").performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // MainActivity.onActivityResult reloads the screen for request code 3, the code the
        // sign-in row uses.
        assertEquals(3, started.requestCode);
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.user_name)).setText("ann");
        ((EditText) signIn.findViewById(R.id.password)).setText("wrong");
        signIn.findViewById(R.id.sign_in).performClick();
        drain();
        // The server's refusal message reaches a toast, and the activity stays open for another
        // try.
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());

        ((EditText) signIn.findViewById(R.id.password)).setText("secret");
        signIn.findViewById(R.id.sign_in).performClick();
        drain();
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals(app.forumManager.token, app.preferences.getForumToken(session()));
        // The result is handed to MainActivity by hand. For code 3 it calls refresh, which
        // rebuilds the account card with the user.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        drain();
        // There is no Conversations row here; signedInRowsOpenTheirScreens turns its flag on to
        // get one.
        assertEquals(Arrays.asList("ann", "Messages", "Profile", "Sign out"), account());
        assertTrue(avatar(Uri.parse("http://localhost:1/ann.png")));
    }

    @Test
    public void newStartRestoresTheSavedLogin() throws Exception {
        signIn("ann");
        // Clears the pair held in memory, so only Preferences can supply the token this new start
        // ends up holding.
        app.forumManager.setCredentials(null, null);
        startApp();
        assertEquals("ann", account().get(0));
        assertEquals(app.preferences.getForumToken(session()), app.forumManager.token);
    }

    @Test
    public void signedOutRowsOpenTheirScreens() throws Exception {
        startApp();
        row(main.findViewById(R.id.card_account), "Sign up").performClick();
        ShadowActivity.IntentForResult signUp = shadowOf(main).getNextStartedActivityForResult();
        // Sign up uses request code 7, which MainActivity also reloads on.
        assertEquals(7, signUp.requestCode);
        assertOpens(ForumSignUpActivity.class, signUp.intent);
        assertOpens(ForumPeopleActivity.class, click(main.findViewById(R.id.card_forum), "People"));
        assertOpens(ForumStatisticsActivity.class, click(main.findViewById(R.id.card_forum), "Statistics"));
    }

    @Test
    public void signedInRowsOpenTheirScreens() throws Exception {
        // Changed before signIn and startApp, so the server reports the conversations flag as on
        // when the screen loads.
        forum.getJSONObject("config").put("conversationsEnabled", "1");
        signIn("ann");
        startApp();
        View card = main.findViewById(R.id.card_account);
        assertOpens(ForumMessageActivity.class, click(card, "Messages"));
        assertOpens(ForumConversationActivity.class, click(card, "Conversations"));
        Intent profile = click(card, "Profile");
        assertOpens(ForumProfileActivity.class, profile);
        assertEquals("ann", profile.getStringExtra("ARG_USER_NAME"));
        // The profile screen gets the user's id and name as the server gave them.
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // -1 as the default makes a missing module id fail, since MODULE is 1.
        assertEquals(MODULE, intent.getLongExtra("ARG_MODULE_ID", -1));
    }

    @Test
    public void signOutAsksThenSignsOutOnTheServer() throws Exception {
        signIn("ann");
        String token = app.forumManager.token;
        String secret = app.forumManager.secret;
        startApp();
        row(main.findViewById(R.id.card_account), "Sign out").performClick();
        // The negative button cancels: the user and the saved token both stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        drain();
        assertEquals("ann", account().get(0));
        assertEquals(token, app.preferences.getForumToken(session()));

        row(main.findViewById(R.id.card_account), "Sign out").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), account());
        assertNull(app.preferences.getForumToken(session()));
        assertNull(app.preferences.getForumSecret(session()));
        // loadUser leaves session.user unchanged on a refusal. This passes only if sign-out
        // cleared the user and the server now refuses the old pair.
        app.forumManager.setCredentials(token, secret);
        app.forumManager.loadUser(MODULE);
        assertNull("the old token still works", session().user);
    }

    @Test
    public void signOutInAnotherHostShowsTheSignedOutCard() throws Exception {
        signIn("ann");
        startApp();
        View card = hostedElsewhere().getView().findViewById(R.id.card_account);
        row(card, "Sign out").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        // texts(card) is used because account() looks in main, not in the other host.
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(card));
    }

    @Test
    public void searchSubmitOpensForumSearch() throws Exception {
        // With guest search on, the item shows before any sign-in. setQuery with submit true
        // starts the search screen with the query.
        forum.getJSONObject("config").put("guestSearchEnabled", "1");
        startApp();
        assertTrue(fragment().searchItem.isVisible());
        fragment().searchItem.expandActionView();
        ((SearchView) fragment().searchItem.getActionView()).setQuery("board games", true);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertOpens(ForumSearchActivity.class, search);
        assertEquals("board games", search.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void refreshAndRequest111ReloadTheCardsOnce() throws Exception {
        startApp();
        // The listener sits on the card view found before the clicks, so counts rise only if the
        // cards are rebuilt inside that same view.
        final int[] added = {0};
        ((ViewGroup) main.findViewById(R.id.card_account)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        drain();
        // Both refresh clicks come before drain, and three additions mean the second click did not
        // start another rebuild.
        assertEquals("one rebuild of header and two rows", 3, added[0]);
        // Request code 111 sent to the fragment itself also reloads, adding the same three
        // children again.
        fragment().onActivityResult(111, Activity.RESULT_OK, null);
        drain();
        assertEquals(6, added[0]);
    }

    @Test
    public void signUpRowNeedsTheFlagExactlyOne() throws Exception {
        // "0" hides the Sign up row, since ForumConfig counts only "1" as yes.
        forum.getJSONObject("config").put("signUpEnabled", "0");
        startApp();
        assertEquals(Arrays.asList("Account", "Sign in"), account());
    }

    @Test
    public void peopleShowsForGuestsWhenAllowedAndForUnrestrictedMembers() throws Exception {
        // With guest people off a guest loses the row, while a signed-in member still gets it.
        forum.getJSONObject("config").put("guestPeopleEnabled", "0");
        startApp();
        assertEquals(Arrays.asList("Forum", "Statistics"), forumRows());
        signIn("ann");
        startApp();
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), forumRows());
    }

    @Test
    public void restrictedMemberSeesNoPeople() throws Exception {
        // The server data marks rex as restricted, so People is hidden even for a member.
        signIn("rex");
        startApp();
        assertEquals(Arrays.asList("Forum", "Statistics"), forumRows());
    }

    @Test
    public void onlyExactDarkPicksTheDarkLayouts() throws Exception {
        // The settings are changed in memory before each start, and each new screen reads them as
        // it builds.
        app.metadataManager.metadata.PrimaryBgColor = "DARK";
        startApp();
        assertTrue(avatar(R.drawable.default_avatar_dark));
        TextView title = main.findViewById(R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        app.metadataManager.metadata.PrimaryBgColor = "dark";
        startApp();
        assertTrue(avatar(R.drawable.default_avatar_light));
    }

    @Test
    public void searchShowsForGuestSearchOrMembersInMainActivityOnly() throws Exception {
        startApp();
        assertFalse(fragment().searchItem.isVisible());
        signIn("ann");
        startApp();
        assertTrue(fragment().searchItem.isVisible());

        // Visible in MainActivity for a member, yet hidden in the same fragment hosted in another
        // activity.
        assertFalse(hostedElsewhere().searchItem.isVisible());
    }

    @Test
    public void actionBarIconsContrastWithTheActionBar() throws Exception {
        forum.getJSONObject("config").put("guestSearchEnabled", "1");
        // By the weights in ColorUtil.getContrastColor, #212121 has brightness 33 and #FFEB3B has
        // 220, so a white and then a black icon are expected.
        app.metadataManager.metadata.ActionBarBgColor = "#212121";
        startApp();
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(fragment().searchItem.getIcon()).getCreatedFromResId());
        app.metadataManager.metadata.ActionBarBgColor = "#FFEB3B";
        startApp();
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(fragment().searchItem.getIcon()).getCreatedFromResId());
    }
}
