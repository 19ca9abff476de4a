package app.fonts;

import android.provider.FontsContract;

/** One font a provider returned; resultCode 0 means it can be used. */
public class FontEntry {
    public final FontsContract.FontInfo info;
    public final int resultCode;

    public FontEntry(FontsContract.FontInfo info) {
        this.info = info;
        this.resultCode = info.getResultCode();
    }
}
