package app.bar;

/** The state an overlay action bar keeps; the library pieces only hold a reference to it. */
public class BarState {
}
