/*
 * Marker interface: ViewTreeListener under the widget callback package, adding no members.
 */
package widget.callback;

import listener.ViewTreeListener;

public interface ViewTreeCallback extends ViewTreeListener {
}
