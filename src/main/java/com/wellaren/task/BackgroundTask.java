package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A background job: onPreExecute on the calling (main) thread, doInBackground on the one worker
 * thread that all tasks share, so tasks run one at a time in the order they were started, then
 * onPostExecute on the main thread.
 */
public abstract class BackgroundTask {
	public enum Status { PENDING, RUNNING, FINISHED }

	private static final Executor WORKER = Executors.newSingleThreadExecutor();

	public Status status = Status.PENDING;

	public final void execute() {
		status = Status.RUNNING;
		onPreExecute();
		final Handler main = new Handler(Looper.getMainLooper());
		WORKER.execute(() -> {
			final Object result = doInBackground();
			main.post(() -> {
				onPostExecute(result);
				status = Status.FINISHED;
			});
		});
	}

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	/** Called instead of onPostExecute for a cancelled task; no task here is cancelled. */
	protected void onCancelled() {
	}
}
