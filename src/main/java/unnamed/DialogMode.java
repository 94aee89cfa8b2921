package unnamed;

/**
 * How the Sign PDF dialog places the signature.
 */
public enum DialogMode {
    /**
     * INVISIBLE adds no visible field; the other two use a named field or a rectangle.
     */
    INVISIBLE, FIELD_NAME, FIELD_RECTANGLE
}
