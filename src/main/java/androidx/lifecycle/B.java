/*
 * Abstract C_2 subtype that adds no members of its own.
 */
package androidx.lifecycle;

public abstract class B extends C_2 {
}
