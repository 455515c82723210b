/*
 * Touch forwarder for an AppCompatSpinner: getPopupHelper returns the dropdown popup given at
 * construction, and performClick acts on the spinner field, which may differ from the view handed
 * to the forwarder.
 */
package widget;

import androidx.appcompat.widget.AppCompatSpinner;

import menu.ListMenuPopup;

public final class SpinnerPopupHelper extends TouchForwarder {
    public final AppCompatSpinner spinner;
    public final SpinnerDropdownPopup popupHelper;

    public SpinnerPopupHelper(AppCompatSpinner appCompatSpinner, AppCompatSpinner forwardingSpinner, SpinnerDropdownPopup dropdownPopup) {
        super(forwardingSpinner);
        this.spinner = appCompatSpinner;
        this.popupHelper = dropdownPopup;
    }

    @Override
    public final ListMenuPopup getPopupHelper() {
        return this.popupHelper;
    }

    @Override
    public final boolean performClick() {
        AppCompatSpinner appCompatSpinner = this.spinner;
        // When getInternalPopup().b() is false, the spinner's text direction and alignment are
        // passed to g.e. The method returns true either way.
        if (!appCompatSpinner.getInternalPopup().b()) {
            int textDirection = appCompatSpinner.getTextDirection();
            int textAlignment = appCompatSpinner.getTextAlignment();
            appCompatSpinner.g.e(textDirection, textAlignment);
            return true;
        }
        return true;
    }
}
