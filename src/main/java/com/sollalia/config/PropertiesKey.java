/*
 * Holds the property keys that Configurations.getUrl looks up for login and registration.
 */
package com.sollalia.config;

public class PropertiesKey {
    public static final String URL_LOGIN = "";
    public static final String URL_REGISTER = "";
}
