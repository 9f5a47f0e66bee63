package com.android.network;

/** A reply of the payment server: its HTTP status (408 for a timeout) and its text. */
public final class HttpResponse {
	public int statusCode;
	public String body;
}
