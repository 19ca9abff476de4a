package app.fonts;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/** Makes threads with the given name that run at the given Android thread priority. */
public class FontThreadFactory implements ThreadFactory {
    public final String threadName;
    public final int priority;

    public FontThreadFactory(String threadName, int priority) {
        this.threadName = threadName;
        this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(priority);
                runnable.run();
            }
        }, threadName);
    }
}
