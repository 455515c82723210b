/*
 * Observer interface extending u_2 with one no-argument callback, a().
 */
package androidx.lifecycle;

public interface d extends u_2 {
    void a();
}
