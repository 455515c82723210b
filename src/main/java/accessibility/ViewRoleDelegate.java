package accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Accessibility delegate that reports a view under another class name (a screen reader then
 * announces it with that role). A null class keeps the view's own name.
 */
public class ViewRoleDelegate extends View.AccessibilityDelegate {
    private final int kind;
    private final Class<?> roleClass;

    public ViewRoleDelegate(int kind, Class<?> roleClass) {
        this.kind = kind;
        this.roleClass = roleClass;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        if (kind == 1 && roleClass != null) {
            info.setClassName(roleClass.getName());
        }
    }
}
