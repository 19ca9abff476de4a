package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;
import android.provider.FontsContract;

public final class FontQueryHelper {
    /** Asks the framework's font provider for the fonts of the request. */
    public static FontQueryResult query(Context context, FontRequest request, CancellationSignal cancellationSignal)
            throws PackageManager.NameNotFoundException {
        FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, cancellationSignal, request.request);
        FontsContract.FontInfo[] infos = result.getFonts();
        FontEntry[] fonts = new FontEntry[infos == null ? 0 : infos.length];
        for (int i = 0; i < fonts.length; i++) {
            fonts[i] = new FontEntry(infos[i]);
        }
        return new FontQueryResult(result.getStatusCode(), fonts);
    }
}
