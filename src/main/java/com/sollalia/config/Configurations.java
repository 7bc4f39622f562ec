/*
 * Reads key/value pairs from a bundled properties resource on first use, caches them in a static
 * field, and turns a key into a URL by putting a fixed server prefix in front of its value. getUrl
 * is the entry point and reaches the cache through the synchronized getInstance, so the resource
 * is read by the first caller only.
 */
package com.sollalia.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Configurations {

    private static final String CONFIG_FILE = "/assets/configuration.properties";
    private static Properties prop = null;

    private static final String url_prefix = "http://203.0.113.10:8080/growthPlan-web";

    public static String getUrl(String key) {
        Properties prop = Configurations.getInstance();
        String url = prop.getProperty(key);
        // An empty value is returned without the prefix; a value such as "/a.do" comes back as the
        // prefix followed by "/a.do".
        if (!url.isEmpty()) {
            url = url_prefix + url;
        }
        return url;
    }

    private static synchronized Properties getInstance() {
        if (prop == null) {
            InputStream inputStream = null;// 文件输入流
            try {
                inputStream = Configurations.class.getResourceAsStream(CONFIG_FILE);
                // The table is created before load runs, so a failed load leaves an empty table in
                // place and later calls do not try again.
                prop = new Properties();
                prop.load(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return prop;
    }
}
