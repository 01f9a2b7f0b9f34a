/*
 * Sends each call as an HTTP request to the forum URL of the module's session, parses the JSON
 * reply and copies it into the session or into a ForumResult. getSession keeps one ForumSession
 * per module id, which the config and user calls fill in. The token and secret are a single pair
 * for the whole manager, sent with requests for any module once both are set. signIn sets that
 * pair, and loadUser needs it.
 */
package com.wellaren.service.forum;

import com.wellaren.context.MetadataManager;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.util.ExceptionLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The forum client: HTTP and JSON to the module's forum server. Every answer is a JSON object
 * with "success" and either "data" or a "message"; the token and secret held go with each request.
 * Requests block, so they run in background tasks; a failure throws.
 */
public class ForumManager {
	/**
	 * Public so that screens can copy them into Preferences after signIn; setCredentials replaces
	 * both at once.
	 */
	public String token;
	public String secret;

	private final MetadataManager metadataManager;
	/**
	 * Keyed by module id; only getSession touches it, under the object's lock.
	 */
	private final Map<Long, ForumSession> sessions = new HashMap<Long, ForumSession>();

	public ForumManager(MetadataManager metadataManager) {
		this.metadataManager = metadataManager;
	}

	/** The module's one session, made on first use with the forum URL of the settings. */
	public synchronized ForumSession getSession(long moduleId) {
		ForumSession session = sessions.get(moduleId);
		if (session == null) {
			session = new ForumSession(moduleId, metadataManager.metadata.ForumUrl);
			sessions.put(moduleId, session);
		}
		return session;
	}

	public boolean hasCredentials() {
		return token != null && secret != null;
	}

	public void setCredentials(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public void loadForumConfig(long moduleId) throws IOException, JSONException {
		// The success flag is not checked here: a reply without data makes getJSONObject throw
		// JSONException. Flags missing from the reply become null, which the ForumSession checks
		// read as no.
		JSONObject data = request(moduleId, "GET", "/config", null).getJSONObject("data");
		ForumConfig config = new ForumConfig();
		config.signUpEnabled = data.optString("signUpEnabled", null);
		config.guestPeopleEnabled = data.optString("guestPeopleEnabled", null);
		config.guestSearchEnabled = data.optString("guestSearchEnabled", null);
		config.messagesEnabled = data.optString("messagesEnabled", null);
		config.conversationsEnabled = data.optString("conversationsEnabled", null);
		getSession(moduleId).forumConfig = config;
	}

	public ForumResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		JSONObject json = request(moduleId, "GET", "/statistics", null);
		// On a refusal result.data stays null and only the message is set.
		ForumResult<ForumStatistics> result = result(json);
		if (result.success) {
			JSONObject data = json.getJSONObject("data");
			result.data = new ForumStatistics();
			// figure gives null for an absent key, so a reply holding only totalPosts leaves the
			// other five figures null.
			result.data.totalThreads = figure(data, "totalThreads");
			result.data.totalPosts = figure(data, "totalPosts");
			result.data.totalMembers = figure(data, "totalMembers");
			result.data.activeMembers = figure(data, "activeMembers");
			result.data.totalOnline = figure(data, "totalOnline");
			result.data.guestOnline = figure(data, "guestOnline");
		}
		return result;
	}

	/** Signs in with a name and password; on success the token and secret are held. */
	public ForumResult<Void> signIn(long moduleId, String userName, String password) throws IOException, JSONException {
		JSONObject body = new JSONObject();
		body.put("userName", userName);
		body.put("password", password);
		JSONObject json = request(moduleId, "POST", "/signin", body);
		ForumResult<Void> result = result(json);
		if (result.success) {
			JSONObject data = json.getJSONObject("data");
			// Both keys must be present on success, or JSONException is thrown before anything is
			// held. The pair is kept only in memory here, and the caller saves it.
			setCredentials(data.getString("token"), data.getString("secret"));
		}
		return result;
	}

	/** Loads the user of the token and secret held; with none held, or refused, the user stays null. */
	public void loadUser(long moduleId) throws IOException, JSONException {
		if (!hasCredentials()) {
			return;
		}
		JSONObject json = request(moduleId, "GET", "/user", null);
		// A refusal leaves session.user as it was, so a user loaded earlier is not cleared by this
		// method.
		if (json.getBoolean("success")) {
			JSONObject data = json.getJSONObject("data");
			ForumUser user = new ForumUser();
			user.userId = data.getString("userId");
			user.userName = data.getString("userName");
			user.avatarUrl = data.optString("avatarUrl", null);
			user.restricted = data.optBoolean("restricted");
			getSession(moduleId).user = user;
		}
	}

	/** Signs the token held out on the server; says whether the server did. */
	public boolean signOut(long moduleId) {
		try {
			// Network and parsing failures are logged and reported as false, and the held token
			// and secret are left as they are either way.
			return request(moduleId, "POST", "/signout", null).getBoolean("success");
		} catch (IOException | JSONException ex) {
			ExceptionLogger.log(ex);
			return false;
		}
	}

	private static <T> ForumResult<T> result(JSONObject json) throws JSONException {
		ForumResult<T> result = new ForumResult<T>();
		// success must be present, or getBoolean throws; message is optional and null when absent.
		result.success = json.getBoolean("success");
		result.message = json.optString("message", null);
		return result;
	}

	private static Long figure(JSONObject data, String name) throws JSONException {
		return data.has(name) ? data.getLong(name) : null;
	}

	private JSONObject request(long moduleId, String method, String path, JSONObject body) throws IOException, JSONException {
		// The path is joined onto the session's forum URL as plain text, so the ForumUrl from the
		// settings decides the host and port for every module.
		HttpURLConnection connection = (HttpURLConnection) new URL(getSession(moduleId).forumUrl + path).openConnection();
		try {
			connection.setRequestMethod(method);
			// Connecting and reading may each take at most ten seconds before a
			// SocketTimeoutException, which is an IOException.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Before signIn, or after setCredentials(null, null), requests go out without these
			// headers.
			if (hasCredentials()) {
				connection.setRequestProperty("X-Forum-Token", token);
				connection.setRequestProperty("X-Forum-Secret", secret);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.toString().getBytes("UTF-8"));
				}
			}
			// getInputStream throws IOException for an error status, so a refusal's message is
			// read only when it comes with a success status. The whole body is read as one Scanner
			// token, and an empty body makes next() throw NoSuchElementException.
			try (InputStream in = connection.getInputStream()) {
				return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			}
		} finally {
			connection.disconnect();
		}
	}
}
