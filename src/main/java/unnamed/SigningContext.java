package unnamed;

/**
 * The controller a signing belongs to.
 */
final class SigningContext {
    /**
     * Final, so a context stays tied to one dialog for its whole life.
     */
    final SignPdfDialog dialog;

    SigningContext(SignPdfDialog dialog) {
        this.dialog = dialog;
    }
}
