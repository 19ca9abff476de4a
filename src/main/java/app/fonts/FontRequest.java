package app.fonts;

/** A downloadable-font request, handed on to the framework's font provider. */
public class FontRequest {
    public final android.provider.FontRequest request;

    public FontRequest(android.provider.FontRequest request) {
        this.request = request;
    }
}
