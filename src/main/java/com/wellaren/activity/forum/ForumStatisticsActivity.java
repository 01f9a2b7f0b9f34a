/*
 * Colours the action bar from the settings and, on first creation only, adds a
 * ForumStatisticsFragment to the content view with the module id the activity was started with.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** Hosts the statistics screen of the module it was started with. */
public class ForumStatisticsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor)));
		// On re-creation the fragment manager restores the fragment itself, so adding it again
		// would stack a second one.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			// A missing extra passes 0 on as the module id.
			args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
			Fragment fragment = new ForumStatisticsFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
