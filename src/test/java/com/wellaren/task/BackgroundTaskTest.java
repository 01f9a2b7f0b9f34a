/*
 * Checks BackgroundTask's contract on threads and order. At execute(), onPreExecute runs on the
 * main thread; doInBackground runs off it; onPostExecute runs back on the main thread. Tasks run
 * one at a time in the order they were started. Each Step records its phases in `steps` and
 * asserts which thread it is on.
 */
package com.wellaren.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.wellaren.forum.account.ForumTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
    /**
     * Synchronized because worker threads add to it as well as the main thread.
     */
    private final List<String> steps = Collections.synchronizedList(new ArrayList<String>());

    private final class Step extends BackgroundTask {
        private final String name;
        private final long millis;

        Step(String name, long millis) {
            this.name = name;
            this.millis = millis;
        }

        @Override
        protected void onPreExecute() {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            steps.add("pre " + name);
        }

        @Override
        protected Object doInBackground() {
            assertNotSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            try {
                // The sleep makes "slow" the longer task, so "run quick" would come first if the
                // tasks ran in parallel.
                Thread.sleep(millis);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
            steps.add("run " + name);
            return name;
        }

        @Override
        protected void onPostExecute(Object result) {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            // The status is still RUNNING during onPostExecute; it becomes FINISHED only
            // afterwards.
            assertEquals(Status.RUNNING, status);
            steps.add("post " + result);
        }
    }

    @Test
    public void tasksRunOneAtATimeInTheOrderStarted() throws Exception {
        Step slow = new Step("slow", 300);
        Step quick = new Step("quick", 0);
        assertEquals(BackgroundTask.Status.PENDING, slow.status);
        // execute() calls onPreExecute at once on the calling thread. This is why both "pre" steps
        // come before any "run".
        slow.execute();
        quick.execute();
        assertEquals(BackgroundTask.Status.RUNNING, slow.status);
        // drain() starts one more task and waits until it runs, which means both earlier tasks
        // have finished. It then idles the main looper, which delivers both onPostExecute calls.
        ForumTestCase.drain();
        assertEquals(BackgroundTask.Status.FINISHED, slow.status);
        assertEquals(BackgroundTask.Status.FINISHED, quick.status);
        assertEquals(List.of("pre slow", "pre quick", "run slow", "run quick", "post slow", "post quick"), steps);
    }
}
