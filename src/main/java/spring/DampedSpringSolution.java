package spring;

/**
 * Mode 0 is underdamped: x(t) = e^(rootA·t)·(A·cos(rootB·t) + B·sin(rootB·t)). Any other mode is
 * overdamped: x(t) = A·e^(rootA·t) + B·e^(rootB·t). A and B are coefficientA and coefficientB.
 */
public final class DampedSpringSolution extends SpringSolution {
    public float coefficientA;
    public float coefficientB;
    public float rootA;
    public float rootB;
    public final int mode;
    public DampedSpringSolution(SpringEstimator springEstimator, int i) {
        super(springEstimator);
        this.mode = i;
    }

    @Override
    public final float getDisplacement(float f) {
        int i = this.mode;
        if (i == 0) {
            return ((float) Math.pow(2.718281828459045d, this.rootA * f) * ((this.coefficientA * ((float) Math.cos(this.rootB * f))) + (this.coefficientB * ((float) Math.sin(this.rootB * f)))));
        } else {
            return (this.coefficientA * ((float) Math.pow(2.718281828459045d, this.rootA * f))) + (this.coefficientB * ((float) Math.pow(2.718281828459045d, this.rootB * f)));
        }
    }

    @Override
    public final float getVelocity(float f) {
        int i = this.mode;
        if (i == 0) {
            float pow = (float) Math.pow(2.718281828459045d, this.rootA * f);
            float f2 = this.rootB;
            float cos = (float) Math.cos(f2 * f);
            float sin = (float) Math.sin(f2 * f);
            float f3 = this.coefficientB;
            float f4 = this.coefficientA;
            // Derivative of the mode-0 form by the product rule.
            return ((f4 * cos) + (f3 * sin)) * (this.rootA * pow) + ((f3 * f2 * cos) - (f2 * f4 * sin)) * pow;
        } else {
            return (this.coefficientA * this.rootA * ((float) Math.pow(2.718281828459045d, this.rootA * f))) + (this.coefficientB * this.rootB * ((float) Math.pow(2.718281828459045d, this.rootB * f)));
        }
    }

    @Override
    public final float getRoot() {
        // Both modes return the root the estimator stored.
        int i = this.mode;
        if (i != 0) {
            return this.root;
        }
        return this.root;
    }

}
