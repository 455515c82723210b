/*
 * Base for an observer wrapper that keeps an active flag and reports changes to its owner C_2.
 * Calling c(boolean) moves the owner's shared active count up or down by one and, on activation,
 * passes the wrapper to owner.c. Subclasses decide e(); z_2 always returns true.
 */
package androidx.lifecycle;

import ui.shape.CompatDelegate;

public abstract class A_2 {
    public boolean c;
    public final CompatDelegate b;
    public final C_2 e;
    public int d;

    public A_2(C_2 owner, CompatDelegate delegate) {
        this.e = owner;
        this.d = -1;
        this.b = delegate;
    }

    public void d() {
    }

    public abstract boolean e();

    // Changes the active flag, adjusts the owner's active count and notifies it on activation.
    public final void c(boolean active) {
        if (active == this.c) {
            return;
        }
        this.c = active;
        int delta = active ? 1 : -1;
        C_2 owner = this.e;
        int count = owner.c;
        owner.c = delta + count;
        // owner.d blocks re-entry: only a call that finds it clear loops until the count stops
        // changing, and the finally clears it after each pass.
        if (!owner.d) {
            owner.d = true;
            while (true) {
                try {
                    int current = owner.c;
                    if (count == current) {
                        break;
                    } else {
                        count = current;
                    }
                } finally {
                    owner.d = false;
                }
            }
        }
        if (this.c) {
            owner.c(this);
        }
    }
}
