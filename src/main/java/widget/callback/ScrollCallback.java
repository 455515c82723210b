/*
 * Marker interface: ScrollListener under the widget callback package, adding no members.
 */
package widget.callback;

import listener.ScrollListener;

public interface ScrollCallback extends ScrollListener {
}
