/*
 * Returns color state lists and drawables for a resource id. On API 23 and later
 * loadColorStateList defers to Context.getColorStateList. Below that it first looks in a
 * per-context cache, then inflates XML color lists with the context's theme and caches the result,
 * and otherwise falls back to the framework loader. The cache maps each Context weakly to a
 * SparseArray of entries keyed by resource id, and every read or write of it goes through
 * cacheLock. An entry is only returned while the context's current Configuration equals the one
 * stored with it.
 */
package app.colorstate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

/**
 * Loads color state lists and drawables. Color state lists inflated from XML
 * are cached per context together with the configuration they were made for.
 */
@SuppressLint("RestrictedAPI")
public final class ColorStateListResources {

    /**
     * One TypedValue per thread, reused by loadColorStateList so a lookup does not allocate a new
     * one on each call.
     */
    public static final ThreadLocal<TypedValue> tempTypedValue = new ThreadLocal<>();

    /**
     * Weak keys let a context's entries be dropped once the context itself is garbage collected.
     */
    public static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>>
            colorStateListCaches = new WeakHashMap<>(0);
    public static final Object cacheLock = new Object();

    public static ColorStateList loadColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }

        final ColorStateList tintColorStateList = getCachedColorStateList(context, resId);
        if (tintColorStateList != null) {
            return tintColorStateList;
        }

        ColorStateList tintList = null;
        Resources res = context.getResources();
        // Created lazily the first time a thread loads a list below API 23.
        TypedValue value = tempTypedValue.get();
        if (value == null) {
            value = new TypedValue();
            tempTypedValue.set(value);
        }
        // With resolveRefs true, references are followed, so the type checked next is that of the
        // final value.
        res.getValue(resId, value, true);
        // A local color resource is left to the framework
        if (!(value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT)) {
            // The resource is either not valid or points to a file.
            XmlResourceParser xmlParser = res.getXml(resId);
            try {
                tintList = ColorStateListInflaterCompat.createFromXml(res, xmlParser, context.getTheme());
            } catch (Exception e) {
                // Any inflation failure leaves tintList null, so the call falls through to the
                // framework loader below instead of throwing.
                Log.e("AppCompatResources", "Failed to inflate ColorStateList,"
                        + " leaving it to the framework", e);
            }
        }
        // Only lists inflated from XML are cached; plain color values go to the framework each
        // time.
        if (tintList != null) {
            addColorStateListToCache(context, resId, tintList);
            return tintList;
        }

        return Build.VERSION.SDK_INT >= 23 ? context.getColorStateList(resId)
                : context.getResources().getColorStateList(resId);
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            final SparseArray<ColorStateListCacheEntry> entries = colorStateListCaches.get(context);
            if (entries != null && entries.size() > 0) {
                final ColorStateListCacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // Compare the current config with the entry's, and return the cached item if they
                    // match. If not, remove the cache entry
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }
                    // A stale entry is removed so the caller inflates afresh and
                    // addColorStateListToCache stores the list with the new configuration; for
                    // example, after a rotation the orientation differs and the old entry is
                    // discarded.
                    entries.remove(resId);
                }
            }
        }
        return null;
    }

    private static void addColorStateListToCache(Context context, int resId,
            ColorStateList cacheEntry) {
        synchronized (cacheLock) {
            SparseArray<ColorStateListCacheEntry> entries = colorStateListCaches.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorStateListCaches.put(context, entries);
            }
            // SparseArray.append also accepts keys out of order, and replaces any existing entry
            // for resId.
            entries.append(resId,
                    new ColorStateListCacheEntry(cacheEntry, context.getResources().getConfiguration()));
        }
    }

    public static Drawable loadDrawable(Context context, int resId) {
		// Delegates to the shared AppCompatDrawableManager instance, with no caching of its own
		// here.
		return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    /**
     * Pairs an inflated list with the Configuration it was built under, so getCachedColorStateList
     * can tell when it is stale.
     */
    public static class ColorStateListCacheEntry {
        public final ColorStateList colorStateList;
        public final Configuration configuration;

        public ColorStateListCacheEntry(final ColorStateList colorStateList, final Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }
}
