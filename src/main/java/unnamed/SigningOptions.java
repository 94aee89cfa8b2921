package unnamed;

/**
 * Whether a signing runs in demo mode, and whether the user accepted that.
 */
final class SigningOptions {
    /**
     * Both flags start false: no demo mode and nothing accepted.
     */
    boolean demoMode;
    boolean demoAccepted;
}
