package app.fonts;

/** What a provider query gave: statusCode 0 is success, 1 a provider that was not found. */
public class FontQueryResult {
    public final int statusCode;
    public final FontEntry[] fonts;

    public FontQueryResult(int statusCode, FontEntry[] fonts) {
        this.statusCode = statusCode;
        this.fonts = fonts;
    }
}
