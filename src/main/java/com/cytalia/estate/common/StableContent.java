/*
 * Holds app-wide constants: the server base URL that method names are appended to, HTTP timeouts
 * in milliseconds, and the local database name and version.
 */
package com.cytalia.estate.common;

public class StableContent {
	public static final String PRE_URL = "http://www.property-app.example";
	public static final String BASE_URL = PRE_URL + "/app/";
	/**
	 * connection timeout
	 */
	public static final int CONNECTION_TIMEOUT = 5000;

	/**
	 * SOCKET_TIMEOUT
	 */
	public static final int SOCKET_TIMEOUT = 30000;
	
	public static final String DATABASE_NAME = "Estate";

	public static final int DATABASE_VERSION = 22;
	
	public static final String DROP_DATABASE = "";
	
	
}
