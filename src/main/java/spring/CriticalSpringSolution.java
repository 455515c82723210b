package spring;

/**
 * Critically damped case: x(t) = e^(decayRate·t)·(amplitude·t + offset). getVelocity is its time
 * derivative.
 */
public final class CriticalSpringSolution extends SpringSolution {
    public float amplitude;
    public float decayRate;
    public float offset;

    public CriticalSpringSolution(SpringEstimator springEstimator) {
        super(springEstimator);
    }

    @Override
    public final float getDisplacement(float f) {
        return (float) (Math.pow(2.718281828459045d, this.decayRate * f)
                * (this.amplitude * f + this.offset));
    }

    @Override
    public final float getVelocity(float f) {
        float pow = (float) Math.pow(2.718281828459045d, this.decayRate * f);
        float f2 = this.amplitude;
        // Product rule: amplitude·e^(rt) + (amplitude·t + offset)·r·e^(rt).
        return (f2 * pow) + ((f * f2) + this.offset) * this.decayRate * pow;
    }

    @Override
    public final float getRoot() {
        return this.root;
    }
}
