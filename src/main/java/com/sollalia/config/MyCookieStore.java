/*
 * Holds one shared, mutable HTTP cookie store, null until some code assigns it.
 */
package com.sollalia.config;

import org.apache.http.client.CookieStore;

public class MyCookieStore {
	
	public static CookieStore cookieStore = null;
}
