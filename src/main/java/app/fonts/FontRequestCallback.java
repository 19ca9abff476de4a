package app.fonts;

import java.util.ArrayList;

import app.collection.SimpleMap;
import app.util.Callback;

/**
 * Delivers one font result to every callback waiting on fontName in FontLoader.pendingRequests.
 */
public class FontRequestCallback implements Callback<FontLoader.FontResult>
{
    public final String fontName;

    public FontRequestCallback(String fontName)
    {
        this.fontName = fontName;
    }

    @Override
    public void onResult(FontLoader.FontResult result)
    {
        final ArrayList<Callback<FontLoader.FontResult>> callbacks;
        // The list is read and removed under FontLoader.lock, so only the first result for a name
        // reaches the waiters; later calls find no entry and return.
        synchronized(FontLoader.lock)
        {
            SimpleMap<String, ArrayList<Callback<FontLoader.FontResult>>> pendingRequests = FontLoader.pendingRequests;
            callbacks = pendingRequests.get(this.fontName);
            if(callbacks == null) return;
            pendingRequests.remove(this.fontName);
        }
        // Callbacks run outside the lock, so a slow callback doesn't hold up threads waiting on
        // FontLoader.lock.
        for(int i = 0; i < callbacks.size(); i++) {
            Callback<FontLoader.FontResult> callback = callbacks.get(i);
            callback.onResult(result);
        }
    }
}
