/*
 * Key type that overrides equality and hashing.
 */
package app.transition;

public final class EmptyKey {
    @Override
    public final boolean equals(Object other) {
        if (other instanceof EmptyKey) {
            ((EmptyKey) other).getClass();
            // Always throws a NullPointerException.
            throw null;
        }
        // Null and objects of any other type compare unequal.
        return false;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
