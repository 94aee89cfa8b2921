package unnamed;

/**
 * Stand-in for the licence check, which cannot be had here: it always answers unlicensed, so
 * signing with certification enabled runs in demo mode.
 */
public final class LicenseState {
    private static final LicenseState INSTANCE = new LicenseState();

    public static LicenseState getInstance() {
        return INSTANCE;
    }

    /** Always false. */
    public boolean isLicensed() {
        // Every caller therefore takes the unlicensed path.
        return false;
    }
}
