package com.wellaren.context;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the app's settings from assets/settings.json.
 */
public class MetadataManager {
	public final Metadata metadata = new Metadata();

	public MetadataManager(Context context) {
		try (InputStream in = context.getAssets().open("settings.json")) {
			JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			metadata.PrimaryBgColor = json.getString("PrimaryBgColor");
			metadata.ActionBarBgColor = json.getString("ActionBarBgColor");
			metadata.ForumModuleId = json.getLong("ForumModuleId");
			metadata.ForumUrl = json.getString("ForumUrl");
		} catch (Exception ex) {
			throw new IllegalStateException("assets/settings.json can't be read", ex);
		}
	}

	/** The settings: "DARK" as PrimaryBgColor picks the dark layouts; the forum module and its server. */
	public static class Metadata {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
		public long ForumModuleId;
		public String ForumUrl;
	}
}
