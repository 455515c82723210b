/*
 * Five public float coefficients grouped in one mutable holder with no behavior.
 */
package spring;

public final class SpringCoefficients {
    public float coefficientA;
    public float coefficientB;
    public float coefficientC;
    public float coefficientD;
    public float coefficientE;
}
