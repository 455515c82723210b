/*
 * Abstract pair of operations a and b, each taking a u_2 observer.
 */
package androidx.lifecycle;

public abstract class n {
    public abstract void a(u_2 observer);

    public abstract void b(u_2 observer);
}
