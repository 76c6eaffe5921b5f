/*
 * Loads one properties resource on the first getInstance and answers lookups from it for the rest
 * of the process. A missing resource or a read error leaves the set empty, so every get then
 * returns "" instead of null.
 */
package com.braletor.lib_billing.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The channel's settings, read from platform_config.properties on the class path.
 */
public class PlatformConfig {

    private static PlatformConfig sInstance;

    private final Properties mConfig = new Properties();

    private PlatformConfig() {
        // try-with-resources closes the stream; a null stream means the resource is absent and is
        // skipped.
        try (InputStream in = PlatformConfig.class.getResourceAsStream("/platform_config.properties")) {
            if (in != null) {
                mConfig.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized, so two first callers cannot both load the file.
     */
    public static synchronized PlatformConfig getInstance() {
        if (sInstance == null) {
            sInstance = new PlatformConfig();
        }
        return sInstance;
    }

    /**
     * @return the value of the key, or "" when it is missing
     */
    public String get(String key) {
        return mConfig.getProperty(key, "");
    }
}
