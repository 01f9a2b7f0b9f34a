/*
 * Filled by ForumManager.loadUser; restricted is false when the server omits it.
 */
package com.wellaren.model.forum;

/** The signed-in member. */
public class ForumUser {
	public String userId;
	public String userName;
	public String avatarUrl;
	public boolean restricted;
}
