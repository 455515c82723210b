/*
 * Evaluates a spring that is not critically damped, measured from its target, in a form picked by
 * mode, which is fixed at construction. Mode 0 is the oscillating case e^(rootA·t)·(A·cos(rootB·t)
 * + B·sin(rootB·t)). Any other mode is the two-exponential case A·e^(rootA·t) + B·e^(rootB·t). In
 * each mode getVelocity is the exact derivative of getDisplacement, and SpringEstimator.configure
 * fills the coefficients, the roots and root.
 */
package spring;

public final class DampedSpringSolution extends SpringSolution {
    public float coefficientA;
    public float coefficientB;
    public float rootA;
    public float rootB;
    public final int mode;
    public DampedSpringSolution(SpringEstimator springEstimator, int mode) {
        super(springEstimator);
        this.mode = mode;
    }

    @Override
    public final float getDisplacement(float timeOffset) {
        int mode = this.mode;
        if (mode == 0) {
            return ((float) Math.pow(2.718281828459045d, this.rootA * timeOffset) * ((this.coefficientA * ((float) Math.cos(this.rootB * timeOffset))) + (this.coefficientB * ((float) Math.sin(this.rootB * timeOffset)))));
        } else {
            return (this.coefficientA * ((float) Math.pow(2.718281828459045d, this.rootA * timeOffset))) + (this.coefficientB * ((float) Math.pow(2.718281828459045d, this.rootB * timeOffset)));
        }
    }

    @Override
    public final float getVelocity(float timeOffset) {
        int mode = this.mode;
        if (mode == 0) {
            float pow = (float) Math.pow(2.718281828459045d, this.rootA * timeOffset);
            float rootB = this.rootB;
            float cos = (float) Math.cos(rootB * timeOffset);
            float sin = (float) Math.sin(rootB * timeOffset);
            float coefficientB = this.coefficientB;
            float coefficientA = this.coefficientA;
            // Product rule on the mode-0 form: the envelope's derivative rootA·e^(rootA·t) times
            // the trigonometric part, plus e^(rootA·t) times the trigonometric part's derivative.
            return ((coefficientA * cos) + (coefficientB * sin)) * (this.rootA * pow) + ((coefficientB * rootB * cos) - (rootB * coefficientA * sin)) * pow;
        } else {
            // Each exponential term differentiates to itself times its rate.
            return (this.coefficientA * this.rootA * ((float) Math.pow(2.718281828459045d, this.rootA * timeOffset))) + (this.coefficientB * this.rootB * ((float) Math.pow(2.718281828459045d, this.rootB * timeOffset)));
        }
    }

    @Override
    public final float getRoot() {
        int mode = this.mode;
        if (mode != 0) {
            return this.root;
        }
        return this.root;
    }

}
