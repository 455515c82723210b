package listener;

/**
 * A listener of a view's scrolling; widget.callback.ScrollCallback names it in its own package.
 */
public interface ScrollListener {
}
