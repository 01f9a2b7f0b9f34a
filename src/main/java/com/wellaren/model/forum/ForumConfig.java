package com.wellaren.model.forum;

/** The forum's flags as its server gives them: "1" = yes. */
public class ForumConfig {
	public String signUpEnabled;
	public String guestPeopleEnabled;
	public String guestSearchEnabled;
	public String messagesEnabled;
	public String conversationsEnabled;
}
