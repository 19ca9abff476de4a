package app.graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.provider.FontsContract;

import app.fonts.FontEntry;

public class TypefaceFactory {
    public static final TypefaceFactory impl = new TypefaceFactory();

    /** Builds a typeface of the given style from the fonts a provider returned; null if none loads. */
    public Typeface createTypeface(Context context, CancellationSignal cancellationSignal, FontEntry[] fonts, int style) {
        FontsContract.FontInfo[] infos = new FontsContract.FontInfo[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            infos[i] = fonts[i].info;
        }
        Typeface typeface = FontsContract.buildTypeface(context, cancellationSignal, infos);
        return typeface == null ? null : Typeface.create(typeface, style);
    }
}
