package widget;

/** Listener a toolbar menu row hands its item clicks to (VActionMenuViewInternal). */
public interface OnMenuItemClickListener {
}
