/*
 * Fetches a typeface from a downloadable font provider on the calling thread, turns every failure
 * into a FontsContractCompat fail reason, and keeps successful typefaces in a small LRU cache.
 * FontResult carries either a typeface with resultCode 0, or no typeface and the given code. The
 * static state is shared with FontRequestCallback: lock guards pendingRequests, which holds the
 * consumers waiting on each font name. The executor runs queued work on at most one thread, one
 * task at a time, in submission order.
 */
package app.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FontLoader
{
    /**
     * Holds one outcome of fetchFont: a typeface with resultCode 0, or a null typeface with the
     * code passed in.
     */
    public static final class FontResult {
        public final Typeface typeface;
        public final int resultCode;

        @SuppressLint("WrongConstant")
        public FontResult(Typeface typeface) {
            this.typeface = typeface;
            resultCode = 0;
        }

        public FontResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
        }
    }

    /**
     * Has a core size of 0, a maximum of one thread and an unbounded deque, so tasks queue up and
     * run one after another; an idle thread ends after 10 seconds.
     */
    public static final ExecutorService executor;
    public static final Object lock;
    /**
     * Maps each font name to the consumers waiting on it; read and changed only while holding
     * lock.
     */
    public static final SimpleArrayMap<String, ArrayList<Consumer<FontResult>>> pendingRequests;
    /**
     * Keeps up to 16 typefaces by font name, dropping the least recently used.
     */
    public static final LruCache<String, Typeface> typefaceCache;

    /**
     * The cache is keyed by fontName alone: a hit returns the cached typeface without querying,
     * whatever request and style are.
     */
    public static FontResult fetchFont(String fontName, Context context, FontRequest request, int style)
    {
        Typeface typefaceCached = typefaceCache.get(fontName);
        if(typefaceCached != null) return new FontResult(typefaceCached);
        FontsContractCompat.FontFamilyResult queryResult;
        try {
            // Queries the provider with no cancellation signal; a provider package that cannot be
            // found becomes FAIL_REASON_PROVIDER_NOT_FOUND.
            queryResult = FontsContractCompat.fetchFonts(context, null, request);
        } catch(PackageManager.NameNotFoundException nameNotFoundException) {
            return new FontResult(FontsContractCompat.FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }
        // Stays 0 only if the query and every font succeeded; any other value ends the call before
        // a typeface is built.
        int resultCode = 0;
        if(queryResult.getStatusCode() == FontsContractCompat.FontFamilyResult.STATUS_OK) {
            FontsContractCompat.FontInfo queriedFonts[] = queryResult.getFonts();
            // A null or empty font list counts as FAIL_REASON_FONT_NOT_FOUND.
            boolean noFonts = queriedFonts == null || queriedFonts.length == 0;
            if(noFonts) resultCode = FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND;
            else {
                int size = queriedFonts.length;
                int i = 0;
                // Stops at the first font whose status is not OK. A negative status becomes
                // FAIL_REASON_FONT_LOAD_ERROR and a positive one is passed through unchanged:
                // statuses [OK, OK] leave 0, [OK, -1] give FONT_LOAD_ERROR, and [OK, 2] give 2.
                while(true) {
                    if(i >= size) {
                        break;
                    }
                    int status = queriedFonts[i].getResultCode();
                    if(status == FontsContractCompat.Columns.RESULT_CODE_OK) {
                        i++;
                        continue;
                    }
                    if(status < 0) {
                        resultCode = FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
                        break;
                    }
                    resultCode = status;
                    break;
                }
            }
        } else if(queryResult.getStatusCode() == FontsContractCompat.FontFamilyResult.STATUS_WRONG_CERTIFICATES) {
            resultCode = FontsContractCompat.FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES;
        } else {
            resultCode = FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
        }
        if(resultCode != 0) {
            return new FontResult(resultCode);
        } else {

            // Builds one typeface from all returned fonts in the requested style.
            Typeface typefaceNative = TypefaceCompat.createFromFontInfo(context, null, queryResult.getFonts(), style);
            if(typefaceNative != null) {
                // Only a non-null typeface is cached, so a failed fetch is tried again on the next
                // call.
                typefaceCache.put(fontName, typefaceNative);
                return new FontResult(typefaceNative);
            } else {
                return new FontResult(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
            }

        }

    }

    static {
        FontThreadFactory fontThreadFactoryExec = new FontThreadFactory("fonts-androidx", 10);
        // Because the core size is 0, the pool starts its single thread only when work is queued
        // and keeps no idle thread past the keep-alive.
        final ThreadPoolExecutor fontThreadExec = new ThreadPoolExecutor(0, 1, 10000, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque(),
                fontThreadFactoryExec);
        fontThreadExec.allowCoreThreadTimeOut(true);
        executor = fontThreadExec;

        lock = new Object();
        pendingRequests = new SimpleArrayMap<>();
        typefaceCache = new LruCache<>(16);
    }

}
