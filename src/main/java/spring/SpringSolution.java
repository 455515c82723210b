/*
 * Base for closed-form spring solutions. Subclasses give displacement and velocity relative to the
 * target at a time offset, and this class finds when displacement comes within the estimator's
 * threshold. solveRoot samples a window into a 17-slot array and finds the first pair straddling
 * +threshold or -threshold. It interpolates that crossing with bisectRoot, moves it earlier, then
 * finishes with Newton steps. The estimator supplies threshold and deltaTimeSec, so it must be
 * configured first.
 */
package spring;

import com.evmerel.widget.common.util.VivoLog;

public abstract class SpringSolution {
    public final SpringEstimator estimator;
    /**
     * Scratch space shared by solveRoot and bisectRoot. bisectRoot reads whatever the last fill
     * left, so a fill over the same start and span must come right before it.
     */
    public final float[] samples;
    /**
     * Set by SpringEstimator.configure; -1 marks a search that ran out of iterations.
     */
    public float root;

    public abstract float getDisplacement(float timeOffset);
    public abstract float getRoot();
    public abstract float getVelocity(float timeOffset);

    public SpringSolution(SpringEstimator estimator) {
        this.estimator = estimator;
        this.root = 0.0F;
        samples = new float[17];
    }

    public final float solveRoot(float start, float end) {
        // The sample step is the window divided by deltaTimeSec, taken 16 times. With deltaTimeSec
        // 16 the samples cover exactly start..end; with 8 they reach twice that span.
        float deltaTime = (end - start) / estimator.deltaTimeSec;
        float threshold = estimator.threshold;
        float negThreshold = -threshold;
        float lastDisplacement;
        // return value
        float calculatedRoot;

        for (int i = 0; i < 17; i++) {
            float timeOffset = i * deltaTime;
            samples[i] = getDisplacement(start + timeOffset);
        }

        boolean withinThreshold = false;
        // Check values between time ranges
        for (int i = 1; i < 17; i++) {
            lastDisplacement = samples[i - 1];
            float currentDisplacement = samples[i];
            // A negative product means the two samples lie on opposite sides of the level.
            // Example: threshold 0.2 with samples 0.3 then 0.1 gives 0.1·(-0.1) < 0.
            if ((currentDisplacement - threshold) * (lastDisplacement - threshold) < 0) {
                // negThreshold now holds the level actually crossed: +threshold here, or
                // -threshold by default.
                negThreshold = threshold;
                withinThreshold = true;
                break;
            }
            if ((currentDisplacement + threshold) * (lastDisplacement + threshold) < 0) {
                withinThreshold = true;
                break;
            }
        }

        // Did not cross the threshold - Return start
        if (!withinThreshold) {
            return start;
        }

        // Check tail
        float root = bisectRoot(negThreshold, start, end);
        float tailStart = end - root;
        // While the interpolated time is already inside the band, the window from start to that
        // time is resampled and interpolated again. This moves the time earlier until a step
        // shrinks below 0.0625.
        while (Math.abs(getDisplacement(root)) < threshold && tailStart >= 0.0625f) {
            float tailDelta = (root - start) / estimator.deltaTimeSec;
            for (int i = 0; i < 17; i++) {
                samples[i] = getDisplacement(i * tailDelta + start);
            }
            calculatedRoot = bisectRoot(negThreshold, start, root);
            tailStart = root - calculatedRoot;
            root = calculatedRoot;
        }

        float displacement = getDisplacement(root);
        float velocity = getVelocity(root);

        // Newton steps on displacement = 0, stopping once |displacement| <= threshold; more than
        // 999 steps make the result -1.
        int iterations = 0;
        while (true) {
            if (!(Math.abs(displacement) <= threshold)) {
                iterations++;
                // Is this max number of iterations?
                if (iterations > 999.0F) {
                    iterations++;
                    break;
                }
                root = root - (displacement / velocity);
                displacement = getDisplacement(root);
                velocity = getVelocity(root);
            } else {
                break;
            }
        }
        if (iterations > 999.0F) {
            calculatedRoot = -1;
        } else {
            calculatedRoot = root;
        }
        return calculatedRoot;
    }

    /**
     * Linear interpolation over the current samples. It finds the first sample at or past the
     * level in the direction the curve moves at the window's midpoint, then interpolates between
     * that sample and the one before it. It returns end when no sample qualifies.
     */
    public final float bisectRoot(float threshold, float start, float end) {
        float deltaTime = (end - start) / estimator.deltaTimeSec;
        VivoLog.d("SpringEstimateUtils", "delta=" + deltaTime);
        float timeOffset = (end + start) / 2.0F;
        float velocity = getVelocity(timeOffset);
        boolean increasingTime = velocity > 0.0F;

        for (int i = 1; i < 17; i++) {
            float displacement = samples[i];
            float lastDisplacement = samples[i - 1];
            float displacementDelta = displacement - lastDisplacement;
            float timeProgress;
            if (increasingTime && !(displacement < threshold)) {
                if (displacementDelta != 0.0F) {
                    timeProgress = (i - 1) + ((threshold - lastDisplacement) / displacementDelta);
                } else {
                    timeProgress = (float) (i - 1);
                }
            } else if (!increasingTime && !(displacement > threshold)) {
                if (displacementDelta != 0.0F) {
                    // Example: samples 0.5 then 0.1 at i = 1 with level 0.2 give 1 - (0.1 -
                    // 0.2)/(-0.4) = 0.75 steps after start.
                    timeProgress = i - ((displacement - threshold) / displacementDelta);
                } else {
                    timeProgress = (float) (i - 1);
                }
            } else {
                // Skip samples that have not reached the threshold
                continue;
            }
            return (timeProgress * deltaTime) + start;
        }
        return end;
    }
}
