package com.wellaren.forum.account;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.family.fun.pack.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;

import forumserver.ForumServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The app with the forum stand-in server on a free port, serving the test's own small forum. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestCase {
    protected ApplicationContext app;
    /** The test forum; a test may change it before startServer(). */
    protected JSONObject forum;
    protected ForumServer server;

    @Before
    public void loadForum() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        forum = new JSONObject(new Scanner(getClass().getResourceAsStream("/forum-test.json"), "UTF-8").useDelimiter("\\A").next());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the server, unless it runs already. */
    protected void startServer() throws Exception {
        if (server != null) {
            return;
        }
        server = new ForumServer(forum.toString(), 0);
        app.metadataManager.metadata.ForumUrl = server.url();
    }

    /** Runs what the main thread has pending, then lets every task started so far finish. */
    public static void drain() throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        final CountDownLatch reached = new CountDownLatch(1);
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                reached.countDown();
                return null;
            }
        }.execute();
        reached.await(20, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
    }

    /** One text of each row of a card (the views after its header): the view with this id. */
    protected static List<String> rowTexts(View card, int id) {
        List<String> texts = new ArrayList<>();
        ViewGroup group = (ViewGroup) card;
        for (int i = 1; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The texts that a card shows: its title, then each row's label. */
    protected static List<String> texts(View card) {
        List<String> texts = new ArrayList<>();
        texts.add(((TextView) ((ViewGroup) card).getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
        texts.addAll(rowTexts(card, R.id.row_label));
        return texts;
    }

    /** The row of a card with this label. */
    protected static View row(View card, String label) {
        int index = rowTexts(card, R.id.row_label).indexOf(label);
        if (index < 0) {
            throw new AssertionError("no row " + label + " in " + texts(card));
        }
        return ((ViewGroup) card).getChildAt(index + 1);
    }
}
