package com.solvonex.translator.rom;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads the key=value pairs of build.prop in the system root directory into memory, once per
 * instance.
 */
public class BuildPropReader {
    private final Properties properties;

    /**
     * Throws IOException when build.prop is missing or unreadable, and create() passes it on to
     * the caller.
     */
    private BuildPropReader() throws IOException {
        properties = new Properties();
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            properties.load(in);
        }
    }

    /**@param key    The name of the property.
     *@param defaultValue The default value in case the property is not found.
     *@return  the string property value, or the given default value if a property
     * with the given key is not found.
     *
     */
    public String getProperty(String key, String defaultValue){

        // Returns defaultValue, which may be null, when the key is absent.
        return properties.getProperty(key, defaultValue);
    }

    public static BuildPropReader create() throws IOException {

        return new BuildPropReader();
    }

}
