/*
 * Estimates how long a damped spring takes to settle. Each solution class holds the closed-form
 * displacement for the underdamped, critically damped or overdamped case, computes in its
 * constructor the time at which the displacement comes within epsilon, and returns it from
 * getResult. The inner classes are non-static and read the enclosing solver's epsilon, thresholds,
 * stiffness, mass and step count, so they are created through a solver instance. The searches mix
 * sampling, linear interpolation and Newton steps, each capped near a thousand iterations. A
 * result of -1 means a cap was hit or no search window applied, and 0 means the search left the
 * non-negative finite range.
 */
package a.a.b.a.spring;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 根据弹簧的阻尼、刚度与质量，求解运动进入误差范围所需的时间
 */
public final class DampedSolver {
    /**
     * Settling tolerance on displacement, set to 0.75 by the constructor; stopThreshold becomes
     * 0.75 × 62.5 = 46.875 and bounds the slope at a zero crossing in the underdamped search.
     */
    public float epsilon = Float.MIN_VALUE;
    public float stopThreshold = Float.MIN_VALUE;
    public float lowerBound = 0;
    public float upperBound = 0;
    public float lastDelta = 0.0F;
    /**
     * Serves as the damping coefficient c in ζ = sqrt(c² / (4·m·k)); with the defaults 15, 800 and
     * 1 this gives ζ ≈ 0.265, natural frequency ≈ 28.28 and damped frequency ≈ 27.27, so a half
     * period is about 0.115.
     */
    public float maxValue = 15F;
    public float stiffness = 800F;
    public float mass = 1F;
    /**
     * Number of intervals per sampled range; the sample array and every sampling loop assume 17
     * points, that is stepCount + 1.
     */
    public float stepCount = 16F;
    public SolutionBase solution;
    public WeakReference<Context> contextRef = null;

    public DampedSolver(final Context context) {
        contextRef = new WeakReference<>(context);
        epsilon = Math.abs(0.75F);
        stopThreshold = (float) (epsilon * 62.5);
    }

    /**
     * Subclasses supply f(t) and f'(t), which also store their last output in value and
     * derivative; solveRoot refills samples on each call.
     */
    public abstract class SolutionBase {
        public float[] samples;
        public float derivative;
        public float result;
        public float value;

        public SolutionBase() {
            derivative = 0.0F;
            result = 0.0F;
            value = 0.0F;
            samples = new float[17];
        }

        public abstract float evaluate(float t);

        public abstract float evaluateDerivative(float t);

        public abstract float getResult();

        /**
         * 在采样点之间线性插值，求函数值到达 bias 的位置
         */
        private float bisect(float bias, float min, float max) {
            // Expects samples to hold 17 values of f spaced step apart starting at min. The sign
            // of the derivative at the midpoint fixes the scan direction for the whole range, and
            // the first sample reaching bias is interpolated linearly against its left neighbour.
            // For decreasing samples 1.0 then 0.5 and bias 0.75 the result is index − 0.5, halfway
            // between them. A flat step returns the left point, and max is returned when no sample
            // reaches bias.
            float step = (max - min) / stepCount;
            boolean increasing = evaluateDerivative((max + min) / 2.0F) > 0.0F;
            for (int index = 1; index < 17; index++) {
                float delta = samples[index] - samples[index - 1];
                if (increasing && !(samples[index] < bias)) {
                    if (delta == 0.0F) {
                        return min + (index - 1) * step;
                    }
                    return min + ((index - 1) + (bias - samples[index - 1]) / delta) * step;
                }
                if (!increasing && !(samples[index] > bias)) {
                    if (delta == 0.0F) {
                        return min + (index - 1) * step;
                    }
                    return min + (index - (samples[index] - bias) / delta) * step;
                }
            }
            return max;
        }

        public final float solveRoot(final float min, final float max) {
            float rangeSample = (max - min) / stepCount;
            // Samples f at 17 evenly spaced times from min to max, both ends included.
            for (int index = 0; index < 17; index++) {
                samples[index] = evaluate(index * rangeSample + min);
            }
            boolean found = false;
            float target = 0.0F;
            float err = epsilon;

            // Finds the first interval where f crosses +epsilon or −epsilon, and the level crossed
            // becomes the interpolation target; with no crossing, min is returned as is.
            for (int index = 1; index < 17; index++) {
                float sampleLeft = samples[index - 1] - err;
                float sampleRight = samples[index] - err;
                if (sampleLeft * sampleRight < 0.0F) {
                    found = true;
                    target = err;
                    break;
                }
                float rootNegLeft = samples[index - 1] + err;
                float rootNegRight = samples[index] + err;
                if (rootNegLeft * rootNegRight < 0.0F) {
                    found = true;
                    target = -err;
                    break;
                }
            }
            // 无根
            if (!found) {
                return min;
            }
            float resultValue = max;
            // Each pass moves the right end to the interpolated crossing and resamples from min to
            // it; passes continue only while the new point is already within epsilon and the end
            // moved by at least 0.0625, so the search shrinks toward the earliest point inside the
            // band.
            do {
                float prep = resultValue;
                resultValue = bisect(target, min, resultValue);
                float precision = prep - resultValue;
                float sampleResult = evaluate(resultValue);
                if (!(Math.abs(sampleResult) < epsilon && precision >= 0.0625F)) {
                    break;
                }
                rangeSample = (resultValue - min) / stepCount;
                for (int index = 0; index < 17; index++) {
                    samples[index] = evaluate(index * rangeSample + min);
                }
            } while (true);

            float f = evaluate(resultValue);
            float df = evaluateDerivative(resultValue);
            float deviation = 0.0F;

            // 牛顿迭代逼近
            while (!(Math.abs(f) <= epsilon)) {
                if (deviation >= 999F) {
                    deviation++;
                    break;
                }
                resultValue = resultValue - f / df;
                f = evaluate(resultValue);
                df = evaluateDerivative(resultValue);
                deviation++;
            }
            return deviation > 999F ? -1.0F : resultValue;
        }
    }

    /**
     * Displacement e^(rt)·(A·cos ωt + B·sin ωt). Its constructor walks zero crossings half a
     * damped period at a time until the slope there is small enough, then runs solveRoot over one
     * half period.
     */
    public final class UnderdampedSolution extends SolutionBase {
        public float cosAmplitude;
        public float sinAmplitude;
        public float dampingRate;
        public float angularFrequency;

        public UnderdampedSolution(float cosAmplitude, float sinAmplitude, float angularFrequency, float dampingRate) {
            super();
            this.cosAmplitude = cosAmplitude;
            this.sinAmplitude = sinAmplitude;
            this.angularFrequency = angularFrequency;
            this.dampingRate = dampingRate;
            float dampingRatio = (float) Math.sqrt(maxValue * maxValue / (4.0F * mass * stiffness));
            float naturalFrequency = (float) Math.sqrt(stiffness / mass);
            float dampedFrequency = naturalFrequency * (float) Math.sqrt(1.0F - dampingRatio * dampingRatio);
            float timeStep = (float) Math.PI / dampedFrequency;
            // Phase of A·cos + B·sin. It is NaN only for 0/0 (both amplitudes zero) or a NaN
            // input, and then the result is 0 with no search; a zero cosAmplitude gives ±Infinity
            // and a phase of ±π/2.
            float initialPhase = (float) Math.atan(sinAmplitude / cosAmplitude);
            if (Float.isNaN(initialPhase)) {
                result = 0.0F;
                return;
            }
            // Time in the first half cycle where A·cos ωt + B·sin ωt is zero, since that sum
            // equals R·cos(ωt − phase).
            float t0 = (((float) Math.PI / 2.0F + initialPhase) % (float) Math.PI) / angularFrequency;
            float ft0 = evaluateDerivative(t0);
            // Adding atan(ωd / (ζ·ωn)) shifts the phase to where e^(−ζωn·t)·R·cos(ωd·t − phase)
            // has zero slope, a turning point of the curve when the passed rate and frequency
            // match those derived here.
            float tCorrection = ((float) Math.atan(dampedFrequency / (dampingRatio * naturalFrequency)) + (float) Math.PI / 2.0F + initialPhase) % (float) Math.PI / dampedFrequency;
            StringBuilder builder = new StringBuilder();
            builder.append("tx0=").append(t0).append(" , ti=").append(tCorrection);

            int samples = 0;
            float sampleSum = 0.0F;
            // Advances both times by one half period per pass until the slope at t0 is at most
            // 46.875, stopping at the 999th pass; sampleSum records the total shift.
            while (!(Math.abs(ft0) <= stopThreshold)) {
                samples++;
                if (samples >= 999F) {
                    break;
                }
                t0 += timeStep;
                ft0 = evaluateDerivative(t0);
                sampleSum += timeStep;
                tCorrection += timeStep;
            }
            float finalT = -1.0F;
            if (samples < 999F) {
                // Chooses the half period to search: after tCorrection when it lies between the
                // total shift and t0 (or t0 equals the shift), before it, clamped at 0, when t0
                // comes first. Any other arrangement, or reaching the step cap, leaves -1.
                if (sampleSum <= tCorrection && tCorrection < t0 || sampleSum == t0) {
                    finalT = solveRoot(tCorrection, tCorrection + timeStep);
                } else if (sampleSum < t0 && t0 < tCorrection) {
                    finalT = solveRoot(Math.max(0.0F, tCorrection - timeStep), tCorrection);
                }
            }

            result = finalT;
        }

        @Override
        public final float getResult() {
            return this.result;
        }

        @Override
        public final float evaluate(float t) {
            float expVal = (float) Math.pow(Math.E, dampingRate * t);
            float cosVal = (float) Math.cos(angularFrequency * t);
            float sinVal = (float) Math.sin(angularFrequency * t);
            value = expVal * (cosAmplitude * cosVal + sinAmplitude * sinVal);
            return value;
        }

        @Override
        public final float evaluateDerivative(float t) {
            // Product rule on evaluate: e^(rt)·(Bω·cos ωt − Aω·sin ωt) + r·e^(rt)·(A·cos ωt +
            // B·sin ωt).
            float expVal_f = (float) Math.pow(Math.E, dampingRate * t);
            float cosVal_f = (float) Math.cos(angularFrequency * t);
            float sinVal_f = (float) Math.sin(angularFrequency * t);
            float oscillation = sinAmplitude * angularFrequency * cosVal_f - angularFrequency * cosAmplitude * sinVal_f;
            float decay = dampingRate * expVal_f * (sinAmplitude * sinVal_f + cosAmplitude * cosVal_f);
            derivative = expVal_f * oscillation + decay;
            return derivative;
        }
    }

    /**
     * Displacement (c1 + c2·t)·e^(rt) for critical damping, settled by Newton's method started
     * near the inflection point.
     */
    public final class CriticalSolution extends SolutionBase {
        public float constantTerm;
        public float linearTerm;
        public float rate;

        public CriticalSolution(float c1, float c2, float decayRate) {
            super();
            StringBuilder builder = new StringBuilder();
            builder.append("Solution3 c1=").append(c1).append(" , c2=").append(c2)
                    .append(" , r=").append(decayRate);
            constantTerm = c1;
            linearTerm = c2;
            rate = decayRate;
            initSolution();
        }

        private void initSolution() {
            // Setting f'' = e^(rt)·(r²(c1 + c2·t) + 2r·c2) to zero gives this inflection time,
            // where the slope is steepest. With c2 = 0 it is −Infinity, so the start falls back to
            // 0.
            float t0 = (-2.0F * linearTerm / rate - constantTerm) / linearTerm;
            if (!(t0 < 0.0F) && !Float.isInfinite(t0) && !Float.isNaN(t0)) {
                // 起点已在误差范围内时，向 0 折半逼近
                float ft0 = evaluate(t0);
                int halving = 0;
                // While the start is already inside the band, it is halved toward 0 so that Newton
                // approaches the crossing from before it; after 999 halvings that point is taken
                // as the result.
                while (Math.abs(ft0) < epsilon) {
                    halving++;
                    if (halving > 999) {
                        result = t0;
                        return;
                    }
                    t0 /= 2.0F;
                    ft0 = evaluate(t0);
                }
            } else {
                t0 = 0.0F;
            }
            float ft0 = evaluate(t0);
            float fdt0 = evaluateDerivative(t0);
            int i = 0;
            // Newton steps until |f| ≤ epsilon; a negative or non-finite time sets the result to
            // 0, and more than 999 steps gives -1.
            while (Math.abs(ft0) > epsilon) {
                i++;
                if (i > 999) {
                    break;
                }
                t0 -= ft0 / fdt0;
                if (t0 < 0.0F || Float.isNaN(t0) || Float.isInfinite(t0)) {
                    result = 0.0F;
                    return;
                }
                ft0 = evaluate(t0);
                fdt0 = evaluateDerivative(t0);
            }
            result = i > 999 ? -1.0F : t0;
        }

        @Override
        public final float getResult() {
            return result;
        }

        @Override
        public final float evaluate(float t) {
            value = (float) ((constantTerm + linearTerm * t) * Math.pow(Math.E, rate * t));
            return value;
        }

        @Override
        public final float evaluateDerivative(float t) {
            float expTerm1 = (float) Math.pow(Math.E, rate * t);
            derivative = rate * (constantTerm + t * linearTerm) * expTerm1 + linearTerm * expTerm1;
            return derivative;
        }
    }

    /**
     * Displacement a·e^(rA·t) + b·e^(rB·t) for overdamping, settled with the same inflection
     * start, halving and Newton steps as the critical case.
     */
    public final class OverdampedSolution extends SolutionBase {
        public float coefficientA;
        public float coefficientB;
        public float rateA;
        public float rateB;

        public OverdampedSolution(float a, float b, float rA, float rB) {
            super();
            StringBuilder builder = new StringBuilder();
            builder.append("Solution2 c1=").append(a).append(" , c2=").append(b).append(" , r1=").append(rA).append(" , r2=").append(rB);
            coefficientA = a;
            coefficientB = b;
            rateA = rA;
            rateB = rB;
            initSolution();
        }


        private void initSolution() {
            float shift = Math.abs(coefficientA * rateA * rateA);
            float exponentialRatio = -coefficientB * rateB * rateB;
            float log = (float) Math.log(shift);
            float log2fix = (float) Math.log(Math.abs(exponentialRatio));
            // Setting f'' = a·rA²·e^(rA·t) + b·rB²·e^(rB·t) to zero gives t = (ln|a·rA²| −
            // ln|b·rB²|) / (rB − rA) when the two terms have opposite signs; equal rates divide by
            // zero and fall back to a start of 0.
            float t0B = (log - log2fix) / (rateB - rateA);
            if (!(t0B < 0.0F) && !Float.isInfinite(t0B) && !Float.isNaN(t0B)) {
                // 起点已在误差范围内时，向 0 折半逼近
                float ft0B = evaluate(t0B);
                int halving = 0;
                while (Math.abs(ft0B) < epsilon) {
                    halving++;
                    if (halving > 999) {
                        result = t0B;
                        return;
                    }
                    t0B /= 2.0F;
                    ft0B = evaluate(t0B);
                }
            } else {
                t0B = 0.0F;
            }
            float ft0B = evaluate(t0B);
            float fdt0B = evaluateDerivative(t0B);
            int count = 0;

            // Newton steps until |f| ≤ epsilon; a negative or non-finite time sets the result to
            // 0, and more than 999 steps gives -1.
            while (Math.abs(ft0B) > epsilon) {
                count++;
                if (count > 999) {
                    break;
                }
                t0B -= ft0B / fdt0B;
                if (t0B < 0.0F || Float.isNaN(t0B) || Float.isInfinite(t0B)) {
                    result = 0.0F;
                    return;
                }
                ft0B = evaluate(t0B);
                fdt0B = evaluateDerivative(t0B);
            }

            result = count > 999 ? -1.0F : t0B;
        }

        @Override
        public final float getResult() {
            return result;
        }

        @Override
        public final float evaluate(float t) {
            float a = coefficientA * (float) Math.pow(Math.E, rateA * t);
            float b = coefficientB * (float) Math.pow(Math.E, rateB * t);
            value = a + b;
            return value;
        }

        @Override
        public final float evaluateDerivative(float t) {
            float a = coefficientA * rateA * (float) Math.pow(Math.E, rateA * t);
            float b = coefficientB * rateB * (float) Math.pow(Math.E, rateB * t);
            derivative = a + b;
            return derivative;
        }
    }
}
