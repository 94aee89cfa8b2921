/*
 * Keeps one lazily created SignatureSettings object, loaded from storage on the first getInstance
 * call, and saves it whenever it is replaced or its appearance id changes.
 */
package unnamed;

/**
 * Manages signature settings.
 */
public final class SignatureSettingsManager {
    private static SignatureSettingsManager instance = null;
    private SignatureSettings settings;

    public static SignatureSettingsManager getInstance() {
        if (instance == null) {
            instance = new SignatureSettingsManager();
        }
        return instance;
    }

    private SignatureSettingsManager() {
        settings = new SignatureSettings();
        settings.loadSettings();
    }

    public final SignatureSettings getSettings() {
        return settings;
    }

    public final void setSettings(SignatureSettings signatureSettings) {
        this.settings = signatureSettings;
        this.settings.saveSettings();
    }

    public final void setAppearanceId(int appearanceId) {
        this.settings.appearanceId = appearanceId;
        this.settings.saveSettings();
    }

    /**
     * Returns a new object with default values and nothing loaded; passing it to setSettings saves
     * it.
     */
    public static SignatureSettings newSettings() {
        return new SignatureSettings();
    }
}
