/*
 * Reads a user name and password and signs in through the shared ForumManager on the background
 * worker. Back on the main thread, a success stores the token and secret in Preferences under the
 * module's session and finishes with RESULT_OK. A refusal that carries a message shows it as a
 * toast and keeps the screen open.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.family.fun.pack.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.service.forum.ForumResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ExceptionLogger;

/**
 * Signs in on the forum server with a user name and password. On success the login is kept for
 * the module and the activity returns RESULT_OK; a refusal shows the server's message and stays.
 */
public class ForumSignInActivity extends AppCompatActivity {
	private ApplicationContext appContext;
	private long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		appContext = (ApplicationContext) getApplicationContext();
		// Without the extra the module id is 0, and the login is then stored under that module.
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The fields are read at click time. Each click starts its own task, and the
				// shared worker runs them one after another.
				new SignInTask(((EditText) findViewById(R.id.user_name)).getText().toString(),
						((EditText) findViewById(R.id.password)).getText().toString()).execute();
			}
		});
	}

	private final class SignInTask extends BackgroundTask {
		private final String userName;
		private final String password;

		SignInTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		protected Object doInBackground() {
			try {
				return appContext.forumManager.signIn(moduleId, userName, password);
			} catch (Exception ex) {
				// Any failure, such as an unreachable server, becomes null, which onPostExecute
				// ignores: no toast appears and the screen stays.
				ExceptionLogger.log(ex);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object taskResult) {
			ForumResult<?> result = (ForumResult<?>) taskResult;
			if (result != null && result.success) {
				ForumSession session = appContext.forumManager.getSession(moduleId);
				appContext.preferences.setForumToken(session, appContext.forumManager.token);
				appContext.preferences.setForumSecret(session, appContext.forumManager.secret);
				setResult(RESULT_OK);
				finish();
			} else if (result != null && result.message != null) {
				Toast.makeText(ForumSignInActivity.this, result.message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
