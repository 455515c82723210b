/*
 * Evaluates a critically damped spring measured from its target: displacement is (offset +
 * amplitude·t)·e^(decayRate·t), and getVelocity is its exact derivative. SpringEstimator.configure
 * fills the three fields and root.
 */
package spring;

public final class CriticalSpringSolution extends SpringSolution {
    public float amplitude;
    public float decayRate;
    public float offset;

    public CriticalSpringSolution(SpringEstimator springEstimator) {
        super(springEstimator);
    }

    @Override
    public final float getDisplacement(float timeOffset) {
        return (float) (Math.pow(2.718281828459045d, this.decayRate * timeOffset)
                * (this.amplitude * timeOffset + this.offset));
    }

    @Override
    public final float getVelocity(float timeOffset) {
        // Product rule: amplitude·e^(rt) plus (amplitude·t + offset)·r·e^(rt), with the
        // exponential computed once.
        float pow = (float) Math.pow(2.718281828459045d, this.decayRate * timeOffset);
        float amplitude = this.amplitude;
        return (amplitude * pow) + ((timeOffset * amplitude) + this.offset) * this.decayRate * pow;
    }

    @Override
    public final float getRoot() {
        return this.root;
    }
}
