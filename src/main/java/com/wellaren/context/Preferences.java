/*
 * Stores each value under its kind plus the session's module id, so module 1 uses the keys token_1
 * and secret_1. A missing key reads as null.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumSession;

/**
 * The forum login kept across starts, per module. Setting null clears a value.
 */
public class Preferences {
	private final SharedPreferences prefs;

	public Preferences(Context context) {
		prefs = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
	}

	public String getForumToken(ForumSession session) {
		return prefs.getString("token_" + session.moduleId, null);
	}

	public String getForumSecret(ForumSession session) {
		return prefs.getString("secret_" + session.moduleId, null);
	}

	/**
	 * apply() writes in the background, and SharedPreferences treats a null value as removing the
	 * key.
	 */
	public void setForumToken(ForumSession session, String value) {
		prefs.edit().putString("token_" + session.moduleId, value).apply();
	}

	public void setForumSecret(ForumSession session, String value) {
		prefs.edit().putString("secret_" + session.moduleId, value).apply();
	}
}
