/*
 * Abstract class implementing kotlinx.coroutines.w_2 without adding members.
 */
package androidx.lifecycle;

public abstract class q_2 implements kotlinx.coroutines.w_2 {
}
