/*
 * Builds the closed-form motion of a spring going from fromValue to toValue and estimates when its
 * displacement from the target settles within threshold. configure first picks the solveRoot
 * sample step from the context's refresh rate and clamps stiffness and damping. It then chooses
 * the critically damped, two-exponential or oscillating solution by comparing damping² with
 * 4·stiffness. The chosen solution is stored with its root set, where -1 marks a search that used
 * up its 999 iterations. The solution reads threshold and deltaTimeSec back from this object, so
 * both are written before any root search.
 */
package spring;

import android.content.Context;
import android.os.SystemClock;

import com.evmerel.widget.common.util.VivoLog;
import com.evmerel.widget.common.util.VivoUtils;

import java.lang.ref.WeakReference;

import app.responsive.ResponsiveViewUtils;

public final class SpringEstimator {
	/**
	 * Speed at or below which the oscillating case stops stepping from one target crossing to the
	 * next.
	 */
	public float tolerance;
	/**
	 * Half-width of the band around toValue; configure stores it as an absolute value.
	 */
	public float threshold;
	public WeakReference contextRef = null;
	// 16 (the 60 Hz step) until configure reads another refresh rate; 0 would make solveRoot's
	// sample step infinite.
	public float deltaTimeSec = 16.0F;
	public float fromValue;
	public float stiffness;
	public float initialVelocity;
	public float damping;
    public float toValue;
    /**
     * Cleared at the start of each configure and replaced at its end, so it is null while
     * configure runs.
     */
    public SpringSolution solution;

	public final void configure(float fromValue, float toValue, int velocity, SpringConfig springConfig, float threshold, float tolerance) {
        float deltaTime;
        VivoLog.d("SpringEstimateUtils", "setMaxDeltaTimeSec");
        if (contextRef == null) {
            VivoLog.d("SpringEstimateUtils", "null == mContextWeakReference");
        } else {
            Context context = (Context)contextRef.get();
            if (context == null) {
                VivoLog.d("SpringEstimateUtils", "null == context");
            } else {
                // Sample step for solveRoot, chosen from the value VivoUtils.getRefreshRate returns. A
                // missing context or an unlisted value keeps the previous deltaTimeSec, which
                // starts at 16.
                switch (VivoUtils.getRefreshRate(context)) {
                    case 30:
                        deltaTime = 33.0f;
                        this.deltaTimeSec = deltaTime;
                        break;
                    case 60:
                        deltaTime = 16.0f;
                        this.deltaTimeSec = deltaTime;
                        break;
                    case 72:
                        deltaTime = 14.0f;
                        this.deltaTimeSec = deltaTime;
                        break;
                    case 90:
                        deltaTime = 11.0f;
                        this.deltaTimeSec = deltaTime;
                        break;
                    case 120:
                        deltaTime = 8.0f;
                        this.deltaTimeSec = deltaTime;
                        break;
                    case 144:
                        deltaTime = 7.0f;
                        this.deltaTimeSec = deltaTime;
                        break;
                    default:
                        break;
                }
                VivoLog.d("SpringEstimateUtils", ResponsiveViewUtils.newStringBuilder("DELTA_TIME_SEC=").append(this.deltaTimeSec).toString());
            }
        }

        // Clamped to 1..999 and 1..99: tension 2000 becomes 999, and friction 0.5 becomes 1.
        stiffness = Math.min(Math.max(1.0F, (float) springConfig.tension), 999.0F);
        damping = Math.min(Math.max(1.0F, (float) springConfig.friction), 99.0F);
        solution = null;
        this.fromValue = fromValue;
        this.toValue = toValue;
        this.initialVelocity = velocity;
        this.threshold = Math.abs(threshold);
        this.tolerance = tolerance;
        // Every solution describes position minus toValue, so x(0) = fromValue - toValue and x'(0)
        // = velocity.
        float c1 = this.fromValue - this.toValue;
        float c2 = this.initialVelocity;
        float g = this.damping;
        float k = this.stiffness;
        float g2 = g * g;
        float k4 = k * 4.0F;
        float w2 = g2 - k4;
        // Exact float comparison: only damping² equal to 4·stiffness is critical, for example
        // friction 20 with tension 100. DEFAULT (176, 26) gives 676 < 704, which takes the
        // oscillating branch.
        int compare = Float.compare(g2, k4);
        VivoLog.d("SpringEstimateUtils", "compare=" + compare);
        if (compare == 0) {
            float r = -g / 2.0F;
            // The amplitude makes the derivative at 0 equal c2. Example: c1 100, c2 0 and r -10
            // give an amplitude of 1000.
            float c22 = c2 - (r * c1);
            CriticalSpringSolution critical = new CriticalSpringSolution(this);
            VivoLog.d("SpringEstimateUtils", "Solution3 c1=" + c1 + " , c2=" + c22 + " , r=" + r);
            critical.offset = c1;
            critical.amplitude = c22;
            critical.decayRate = r;
            // Time where the second derivative is zero, -2/r - c1/amplitude; with the numbers
            // above this is 0.2 - 0.1 = 0.1.
            float closeRootLocation = (-((c22 * 2.0F) / r) - c1) / c22;
            boolean halvingExhausted = false;
            if (closeRootLocation >= 0.0f && !Float.isInfinite(closeRootLocation) && !Float.isNaN(closeRootLocation)) {
                // Pull the estimate back while it is already inside the threshold
                float disp = critical.getDisplacement(closeRootLocation);
                int count = 0;
                // The halving makes Newton below start from a point outside the band. After 999
                // halvings the small value is kept as the root and Newton is skipped.
                while (Math.abs(disp) < this.threshold) {
                    count++;
                    if (count > 999.0F) {
                        halvingExhausted = true;
                        break;
                    }
                    closeRootLocation = closeRootLocation / 2.0F;
                    disp = critical.getDisplacement(closeRootLocation);
                }
            } else {
                // Negative, infinite (amplitude 0) or NaN estimates start Newton at 0.
                closeRootLocation = 0.0F;
            }

            boolean withinThreshold = false;
            if (! halvingExhausted) {
                // Newton iteration towards the threshold
                float disp = critical.getDisplacement(closeRootLocation);
                float vel = critical.getVelocity(closeRootLocation);

                int count = 0;
                // Steps aim at displacement 0 but stop as soon as the value is inside the band. A
                // step to a negative, NaN or infinite time resets the root to 0 and stops.
                while (Math.abs(disp) > this.threshold) {
                    count++;
                    // Despite its name, this is true only once more than 999 steps have run, and
                    // that makes the root -1.
                    withinThreshold = count > 999.0F;
                    if (withinThreshold) {
                        break;
                    }
                    closeRootLocation -= disp / vel;
                    if (closeRootLocation < 0.0f || Float.isNaN(closeRootLocation) || Float.isInfinite(closeRootLocation)) {
                        closeRootLocation = 0.0F;
                        break;
                    }
                    disp = critical.getDisplacement(closeRootLocation);
                    vel = critical.getVelocity(closeRootLocation);
                }
            }
            float clampedRoot = withinThreshold ? -1.0f : closeRootLocation;
            critical.root = clampedRoot;
            solution = critical;
        } else if (compare > 0) {
            float r1 = (float) (((-g) - Math.sqrt(w2)) / 2.0d);
            // Since stiffness is at least 1, sqrt(damping² - 4·stiffness) < damping, so r1 < r2 <
            // 0 and the r1 term decays faster.
            float r2 = (float) (((-g) + Math.sqrt(w2)) / 2.0d);
            float A = (r2 - r1);
            // Coefficients are chosen so the sum matches x(0) = c1 and x'(0) = c2.
            float c22 = (c2 - (r1 * c1)) / A;
            float c1h = c1 - c22;
            DampedSpringSolution dampedSpringSolution = new DampedSpringSolution(this, 1);
            VivoLog.d("SpringEstimateUtils", "Solution2 c1=" + c1h + " , c2=" + c22 + " , r1=" + r1 + " , r2=" + r2);
            dampedSpringSolution.coefficientA = c1h;
            dampedSpringSolution.coefficientB = c22;
            dampedSpringSolution.rootA = r1;
            dampedSpringSolution.rootB = r2;
            VivoLog.d("SpringEstimateUtils", "Solution2 doEstimateDuration");
            // Time where c1h·r1²·e^(r1·t) + c22·r2²·e^(r2·t) = 0, the inflection of the curve. A
            // zero product gives an infinite log, so the start falls back to 0 below, as it also
            // does for a negative time.
            float closeRootLocation = ((((float) Math.log(Math.abs(c1h * r1 * r1))) - ((float) Math.log(Math.abs(((-c22) * r2) * r2)))) / A);
            boolean halvingExhausted = false;
            // Same start rule, halving and Newton search as the critical branch.
            if (closeRootLocation >= 0.0f && !Float.isInfinite(closeRootLocation) && !Float.isNaN(closeRootLocation)) {
                // Pull the estimate back while it is already inside the threshold
                float disp = dampedSpringSolution.getDisplacement(closeRootLocation);
                int count = 0;
                while (Math.abs(disp) < this.threshold) {
                    count++;
                    if (count > 999.0F) {
                        halvingExhausted = true;
                        break;
                    }
                    closeRootLocation = closeRootLocation / 2.0F;
                    disp = dampedSpringSolution.getDisplacement(closeRootLocation);
                }
            } else {
                closeRootLocation = 0.0F;
            }

            boolean withinThreshold = false;
            if (! halvingExhausted) {
                // Newton iteration towards the threshold
                float disp = dampedSpringSolution.getDisplacement(closeRootLocation);
                float vel = dampedSpringSolution.getVelocity(closeRootLocation);

                int count = 0;
                while (Math.abs(disp) > this.threshold) {
                    count++;
                    withinThreshold = count > 999.0F;
                    if (withinThreshold) {
                        break;
                    }
                    closeRootLocation -= disp / vel;
                    if (closeRootLocation < 0.0f || Float.isNaN(closeRootLocation) || Float.isInfinite(closeRootLocation)) {
                        closeRootLocation = 0.0F;
                        break;
                    }
                    disp = dampedSpringSolution.getDisplacement(closeRootLocation);
                    vel = dampedSpringSolution.getVelocity(closeRootLocation);
                }
            }
            float clampedRoot = withinThreshold ? -1.0f : closeRootLocation;
            dampedSpringSolution.root = clampedRoot;
            solution = dampedSpringSolution;
        } else {
            // Damped angular frequency sqrt(4·stiffness - damping²)/2; DEFAULT gives sqrt(28)/2 ≈
            // 2.646, with decay rate -13.
            float w = (float) (Math.sqrt((double) (k * 4.0F) - g2) / 2.0d);
            float A2 = g / 2.0F;
            // The sine coefficient is chosen so that x'(0) = -(damping/2)·c1 + w·B equals c2.
            // Example: DEFAULT with c1 100 and c2 0 gives B = 1300/2.646 ≈ 491.
            float c22h = (c2 - ((-A2) * c1)) / w;
            DampedSpringSolution dampedSpringSolution3 = new DampedSpringSolution(this, 0);
            dampedSpringSolution3.coefficientA = c1;
            dampedSpringSolution3.coefficientB = c22h;
            dampedSpringSolution3.rootB = w;
            dampedSpringSolution3.rootA = -A2;
            VivoLog.d("SpringEstimateUtils", "Solution3 doEstimateDuration");
            float r = damping;
            float beta = (float) Math.sqrt((r * r) / (4.0F * stiffness));
            float w2h = (float) Math.sqrt(stiffness / 1.0F);
            float wd = w2h * (float) Math.sqrt(1 - (beta * beta));
            // beta is the damping ratio and wd works out equal to w, so delta_t is half an
            // oscillation period. DEFAULT gives beta ≈ 0.98, wd ≈ 2.646 and delta_t ≈ 1.187.
            float delta_t = 3.1415927F / wd;
            // Phase of the oscillation. It is NaN when B/c1 is NaN, as when the spring starts at
            // its target with no velocity, and that sets root 0. c1 of 0 with a nonzero B gives
            // ±π/2 instead.
            float m = (float) Math.atan(c22h / c1);
            if (!Float.isNaN(m)) {
                float n = (float) Math.acos(0);
                // With n = π/2, tx0 is the first time the cos/sin part is zero, which is a target
                // crossing, reduced modulo a half period.
                float tx0 = ((n + m) % 3.1415927F) / w;
                float closeRootLocation = (beta * w2h);
                // ti is the matching first zero of velocity, a turning point; its angle adds
                // atan(w/(damping/2)) to the crossing's angle.
                float ti = (n + (float) Math.atan((double) (wd / closeRootLocation)) + m) % 3.1415927F / wd;
                float v = tx0;
                float tx = ti;
                VivoLog.d("SpringEstimateUtils", "tx0=" + tx0 + " , ti=" + ti);
                float tsi = 0.0F;
                float td = -1.0F;

                float vel1 = dampedSpringSolution3.getVelocity(v);
                int count = 0;
                boolean continueIteration = !(Math.abs(vel1) <= tolerance);
                // Steps one half period at a time from crossing to crossing until the speed there
                // is within tolerance. Each step scales the envelope by e^(-damping/2·delta_t),
                // and the scan gives up after 999 steps.
                while (continueIteration) {
                    if (count >= 999.0F) {
                        break;
                    }
                    count++;
                    v += delta_t;
                    vel1 = dampedSpringSolution3.getVelocity(v);
                    tsi += delta_t;
                    // tsi counts the time stepped and tx moves with it, so tx stays ti + tsi and v
                    // stays tx0 + tsi.
                    tx += delta_t;
                    continueIteration = !(Math.abs(vel1) <= tolerance);
                }
                boolean isOutOfBounds = count >= 999.0F;
                if (! isOutOfBounds) {
                    // These tests compare ti with tx0. When the turning point precedes the
                    // crossing, or tx0 is 0, the search covers the half period after tx. When it
                    // follows, the search covers the half period before tx, clipped at 0.
                    // Otherwise td stays -1.
                    if ((tsi <= tx && tx < v) || tsi == v) {
                        td = dampedSpringSolution3.solveRoot(tx, delta_t + tx);
                        VivoLog.d("SpringEstimateUtils", "res=" + td);
                    } else if (tsi < v && v < tx) {
                        td = dampedSpringSolution3.solveRoot(Math.max(0.0F, tx - delta_t), tx);
                    }
                }
                float rootVal = isOutOfBounds ? -1.0F : td;
                dampedSpringSolution3.root = rootVal;
            } else {
                dampedSpringSolution3.root = 0.0F;
            }
            solution = dampedSpringSolution3;
        }
        SystemClock.elapsedRealtime();
    }

}
