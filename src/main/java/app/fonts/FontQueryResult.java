package app.fonts;

/**
 * What a provider query gave: statusCode 0 is success, 1 wrong certificates (a provider that is
 * not found throws).
 */
public class FontQueryResult {
    public final int statusCode;
    public final FontEntry[] fonts;

    public FontQueryResult(int statusCode, FontEntry[] fonts) {
        this.statusCode = statusCode;
        this.fonts = fonts;
    }
}
