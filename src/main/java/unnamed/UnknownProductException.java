package unnamed;

/**
 * Thrown for a product edition the program does not know.
 */
final class UnknownProductException extends Exception {
    /**
     * Checked, so callers must catch or declare it; the message is passed through unchanged.
     */
    UnknownProductException(String message) {
        super(message);
    }
}
