package listener;

/**
 * A listener of a view tree; widget.callback.ViewTreeCallback names it in its own package.
 */
public interface ViewTreeListener {
}
