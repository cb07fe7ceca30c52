/*
 * Loads key-value settings once from a stream in the constructor and answers every lookup from the
 * loaded Properties afterwards.
 */
package client.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only settings from a properties stream (UTF-8); the stream is closed once read.
 */
public class ConfigurationRO {
    private final Properties properties = new Properties();

    public ConfigurationRO(@NotNull InputStream input) throws IOException {
        // A UTF-8 reader is used instead of Properties.load(InputStream), which reads ISO-8859-1;
        // try-with-resources closes the reader and with it the stream, even when loading throws.
        try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
    }

    @Nullable
    public String getProperty(@NotNull String key) {
        return properties.getProperty(key);
    }
}
