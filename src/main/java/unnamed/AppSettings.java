/*
 * Keeps application settings as text pairs in a properties file in the user's home folder. The
 * single instance is made on first use, loads the file once, and writes the whole file again after
 * each set or remove. Boolean values are stored as true or false text. The two feature switches
 * count as enabled unless their text is exactly false, while the demo flag counts as false unless
 * it is stored as true. Failures to read or write come out as UncheckedIOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Application settings: a properties file in the user's home folder, written at each change.
 */
public final class AppSettings {
    /**
     * Filled on the first getInstance call and reused afterwards.
     */
    static AppSettings instance;
    /**
     * A hidden file directly under user.home, for example /home/u/.signpdf.properties.
     */
    private final Path file = Paths.get(System.getProperty("user.home"), ".signpdf.properties");
    private final Properties properties = new Properties();

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * When the file is missing the properties stay empty, so every getValue answers null until a
     * value is set.
     */
    private AppSettings() {
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The stored value, or null. */
    public String getValue(String name) {
        return properties.getProperty(name);
    }

    public boolean getBooleanValue(String name) {
        // parseBoolean ignores case and gives false for null, so a name that was never set reads
        // as false.
        return Boolean.parseBoolean(getValue(name));
    }

    public void setValue(String name, String value) {
        properties.setProperty(name, value);
        // Each change rewrites the whole file at once.
        save();
    }

    public void setValue(String name, boolean value) {
        setValue(name, Boolean.toString(value));
    }

    public void removeValue(String name) {
        properties.remove(name);
        save();
    }

    /** True unless stored as false. */
    public boolean isSigningEnabled() {
        // A missing value (null), or any text other than exactly lowercase false, keeps signing
        // on.
        return !"false".equals(getValue("app.signingEnabled"));
    }

    /** True unless stored as false. */
    public boolean isCertificationEnabled() {
        return !"false".equals(getValue("app.certificationEnabled"));
    }

    public boolean isDemoSignAccepted() {
        return getBooleanValue("app.demoSignAccepted");
    }

    public void setDemoSignAccepted(boolean accepted) {
        setValue("app.demoSignAccepted", accepted);
    }

    private void save() {
        try {
            // The parent is the home folder; createDirectories does nothing when it already
            // exists.
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                // With a null comment, the only header written is the timestamp line that
                // Properties.store adds.
                properties.store(out, null);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
