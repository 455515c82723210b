/*
 * A_2 subtype whose e() always returns true; its constructor only forwards the owner and delegate.
 */
package androidx.lifecycle;

import ui.shape.CompatDelegate;

public final class z_2 extends A_2 {
    public z_2(C_2 owner, CompatDelegate delegate) {
        super(owner, delegate);
    }

    @Override // androidx.lifecycle.A_2
    public final boolean e() {
        return true;
    }
}
