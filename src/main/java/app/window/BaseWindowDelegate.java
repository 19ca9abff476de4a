package app.window;

/** Base of the window delegates. */
public abstract class BaseWindowDelegate {
}
