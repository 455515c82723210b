/*
 * Mutable position and velocity pair of a spring state, in doubles.
 */
package spring;

public final class SpringVector {
    public double position;
    public double velocity;
}
