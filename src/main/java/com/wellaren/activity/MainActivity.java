package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: the account screen of the settings' forum module. */
public class MainActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor)));
		if (savedInstanceState == null) {
			refresh();
		}
	}

	/** Puts a fresh account screen in place, which loads again. */
	public void refresh() {
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).metadataManager.metadata.ForumModuleId);
		Fragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	/** Sign in (3) and sign up (7) are started by the account screen through this activity. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3 || requestCode == 7) {
			refresh();
		}
	}
}
