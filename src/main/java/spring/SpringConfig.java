/*
 * Mutable pair of spring tension and friction; DEFAULT is one shared 176/26 instance.
 */
package spring;

public final class SpringConfig {
    public double tension;
    public double friction;
    public static final SpringConfig DEFAULT = new SpringConfig(176.0D, 26.0D);

    public SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }
}
