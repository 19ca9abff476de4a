/*
 * Acts as the consumer that receives a font result for one font name and passes it on to every
 * consumer waiting on that name. It takes the whole waiting list out of FontLoader.pendingRequests
 * under FontLoader.lock, so each list is delivered only once.
 */
package app.fonts;

import java.util.ArrayList;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Consumer;

public class FontRequestCallback implements Consumer<FontLoader.FontResult>
{
    public final String fontName;

    public FontRequestCallback(String fontName)
    {
        this.fontName = fontName;
    }

    @Override
    public void accept(FontLoader.FontResult result)
    {
        final ArrayList<Consumer<FontLoader.FontResult>> callbacks;
        synchronized(FontLoader.lock)
        {
            SimpleArrayMap<String, ArrayList<Consumer<FontLoader.FontResult>>> pendingRequests = FontLoader.pendingRequests;
            callbacks = pendingRequests.get(this.fontName);
            // With no list left, for example after a second delivery for the same name, the result
            // is dropped.
            if(callbacks == null) return;
            pendingRequests.remove(this.fontName);
        }
        // Runs after the lock is released, so the callbacks do not keep other threads waiting on
        // it.
        for(int i = 0; i < callbacks.size(); i++) {
            Consumer<FontLoader.FontResult> callback = callbacks.get(i);
            callback.accept(result);
        }
    }
}
