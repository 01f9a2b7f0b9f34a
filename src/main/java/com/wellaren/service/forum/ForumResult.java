package com.wellaren.service.forum;

/** The server's answer: success with its data, or a refusal with its message. */
public class ForumResult<T> {
	public boolean success;
	public T data;
	public String message;
}
