package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.service.forum.ForumManager;

/**
 * The application: holds the app's settings, its forum client and its saved preferences, which
 * the screens reach by casting getApplicationContext().
 */
public class ApplicationContext extends Application {
	public MetadataManager metadataManager;
	public ForumManager forumManager;
	public Preferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		metadataManager = new MetadataManager(this);
		forumManager = new ForumManager(metadataManager);
		preferences = new Preferences(this);
	}
}
