package com.wellaren.model.forum;

/**
 * One forum module as this app knows it: its server, the forum's config and the signed-in user.
 */
public class ForumSession {
	public final long moduleId;
	public final String forumUrl;
	public ForumConfig forumConfig;
	public ForumUser user;

	public ForumSession(long moduleId, String forumUrl) {
		this.moduleId = moduleId;
		this.forumUrl = forumUrl;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
	}

	public boolean supportsMessages() {
		return forumConfig != null && "1".equals(forumConfig.messagesEnabled);
	}

	public boolean supportsConversations() {
		return forumConfig != null && "1".equals(forumConfig.conversationsEnabled);
	}

	/** The signed-in account is restricted, as the server says of the user. */
	public boolean isRestricted() {
		return user != null && user.restricted;
	}
}
