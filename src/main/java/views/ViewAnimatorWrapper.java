package views;

/** The animators kept for one view. */
public class ViewAnimatorWrapper {
}
