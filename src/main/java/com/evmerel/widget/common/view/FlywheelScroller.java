/*
 * Turns fling velocities and spring targets into per-frame scroll offsets on two independent axes,
 * each an AxisScroller that a view polls every frame. A fling first boosts the velocity when
 * flings come quickly in the same direction (when the flywheel is on), clamps it to 180000 and
 * starts both axes. Each axis then coasts under pure drag (mode 0), bounces back toward its edge
 * once it leaves its range (mode 3), or runs a spring to a target (mode 1). The caller starts
 * motion with fling or startSpringX/Y, then calls computeScrollOffset each frame and reads
 * currentPosition until it returns false. The static tuning values are shared by every instance,
 * and each constructor call overwrites the velocity thresholds from system properties.
 */
package com.evmerel.widget.common.view;

import a.a.b.a.display.DisplayUtils;
import a.a.b.a.spring.DampedSolver;
import a.a.b.a.spring.SpringAnimation;
import a.a.b.a.spring.SpringConfig;
import a.a.b.a.spring.SpringState;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public final class FlywheelScroller {
    /**
     * Shared by all scrollers: defaultDeceleration (25) is each axis's spring velocity threshold
     * and the drag model's stop speed. defaultDuration (5) is the spring distance threshold
     * whenever fixedDuration is not positive.
     */
    static int defaultDeceleration;
    static int defaultDuration;
    private static boolean defaultFlywheel;
    /**
     * Re-read from system properties by every constructor call, so the value set by the latest
     * constructed instance holds for all instances.
     */
    private static int flywheelThresholdVelocity;
    private static boolean limitVelocity;
    private static int thresholdVelocity;
    /**
     * Picks the computeScrollOffset branch: 0 interpolates both axes over scrollerX's duration, 1
     * steps each axis's physics. It starts at 0, and fling and both startSpring methods set it to
     * 1.
     */
    private int mode;
    /**
     * Wall-clock time of the previous fling, compared against a 700 ms window to decide whether a
     * new fling continues a flywheel run.
     */
    private long lastFlingTime = 0;
    /**
     * Per-axis run length of boosted flings; 1 means no run in progress. applyFlywheel stores the
     * new count here.
     */
    private int flywheelCountX = 1;
    private int flywheelCountY = 1;
    private Interpolator interpolator = new ViscousInterpolator();
    private final boolean flywheel;
    /**
     * Callers read each axis's currentPosition after computeScrollOffset; all positions are
     * offsets from 0 at the start of a fling.
     */
    final AxisScroller scrollerX;
    final AxisScroller scrollerY;

    static {
        defaultFlywheel = true;
        defaultDeceleration = 25;
        defaultDuration = 5;
        thresholdVelocity = 24000;
        flywheelThresholdVelocity = 30000;
        limitVelocity = true;
    }

    public FlywheelScroller(Context context) {
        // The byte overload exists only to route to the flag constructor with defaultFlywheel,
        // which the static block sets to true.
        this(context, (byte) 0);
    }

    private FlywheelScroller(Context context, byte unused) {
        this(context, defaultFlywheel);
    }

    private FlywheelScroller(Context context, boolean flywheelEnabled) {
        flywheel = flywheelEnabled;
        scrollerX = new AxisScroller(context);
        scrollerY = new AxisScroller(context);
        // The default text passed for the property depends on defaultFlywheel, and the parsed
        // result replaces the static value for every instance.
        thresholdVelocity = Integer.valueOf(!defaultFlywheel
                ? DisplayUtils.getSystemProperty("persist.debug.threshold_fling_velocity", "30000")
                : DisplayUtils.getSystemProperty("persist.debug.threshold_fling_velocity", "24000"));
        new StringBuilder("THRESHOLD_FLING_VELOCITY=").append(thresholdVelocity);
        flywheelThresholdVelocity = Integer.valueOf(
                DisplayUtils.getSystemProperty("persist.debug.threshold_fling_velocity_flywheel", "30000")
        );
        new StringBuilder("THRESHOLD_FLING_VELOCITY_FLYWHEEL=").append(flywheelThresholdVelocity);
        limitVelocity = true;
    }

    /**
     * Only the magnitude is capped, and the sign is kept: 200000 becomes 180000 and -250000
     * becomes -180000. Values within ±180000, or any value when limitVelocity is false, pass
     * through unchanged.
     */
    private static int clampVelocity(int velocity) {
        if ((limitVelocity) && (Math.abs(velocity) > 180000)) {
            velocity = (int) (180000 * Math.signum(velocity));
        }
        return velocity;
    }

    // Boosts the fling velocity when quick successive flings go the same direction
    private int applyFlywheel(int count, float currentVelocity, int velocity, String axis) {
        StringBuilder sb = new StringBuilder();
        sb.append(axis)
                .append("-> ").append(Math.abs(currentVelocity))
                .append(" >2300:").append(Math.abs(currentVelocity) > 2300.0F)
                .append("-> ")
                .append(Math.abs(velocity))
                .append(" >12000:").append(Math.abs(velocity) > 12000);
        float f = velocity;
        // Math.signum maps 0 to 0, so a zero velocity against a nonzero current velocity counts as
        // a direction change and resets the count to 1 without a boost.
        boolean oppositeDirection = Math.signum(f) != Math.signum(currentVelocity);
        int newCount = 1;
        if (oppositeDirection) {
            sb = new StringBuilder();
            sb.append("Signum mFlywheelCount").append(axis).append(" = ").append(newCount).append("!");
        } else if ((Math.abs(currentVelocity) > 2300.0F) && (Math.abs(velocity) > 12000)) {
            // A boost needs the axis to still be moving faster than 2300 and the new fling to be
            // faster than 12000; otherwise the count drops back to 1.
            count += 1;
            newCount = count;
            // The still-running speed is added to the new fling, e.g. count 1, current 5000 and
            // fling 15000 give count 2 and velocity 20000.
            velocity = (int) (f + currentVelocity);
            // Extra multipliers apply only to long runs: ×1.5 on the 8th fling and ×2 on the 9th
            // to 13th. From the 14th fling on, the count keeps rising but only the plain sum is
            // used.
            switch (count) {
                case 8:
                    velocity = (int) (velocity * 1.5F);
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    velocity = (int) (velocity * 2.0F);
                    break;
                default:
                    break;
            }
            sb = new StringBuilder();
            sb.append("Satisfied mFlywheelCount").append(axis).append(" = ").append(newCount).append("!");
        } else {
            sb = new StringBuilder();
            sb.append("Unsatisfied mFlywheelCount").append(axis).append(" = ").append(newCount).append("!");
        }
        // The axis label chooses which counter is written; any other label leaves both counters
        // untouched.
        if (axis.equals("X")) {
            flywheelCountX = newCount;
        } else if (axis.equals("Y")) {
            flywheelCountY = newCount;
        }
        return velocity;
    }

    private void doFling(int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        StringBuilder sb = new StringBuilder();
        sb.append("fling: Vx=").append(velocityX).append(" , Vy=").append(velocityY).append(" , minVel=").append(1200).append(" , sX=").append(0).append(" , sY=").append(0);
        // A fling counts only if at least one axis reaches 1200. When both are slower, both axes
        // are zeroed and their positions reset, so the scrollers start at rest.
        if ((Math.abs(velocityX) < 1200) && (Math.abs(velocityY) < 1200)) {
            resetScrollerX();
            resetScrollerY();
            velocityX = 0;
            velocityY = 0;
        }
        long now = System.currentTimeMillis();
        sb = new StringBuilder();
        sb.append("mFlywheel=").append(flywheel);
        if (flywheel) {
            // currVelocity holds each axis's latest velocity from startFling or updateScroll, so a
            // fling made while the previous one is still moving adds to its speed.
            float currentVelocityX = scrollerX.currVelocity;
            float currentVelocityY = scrollerY.currVelocity;
            // Math.abs keeps a backward clock jump within the window check. Outside 700 ms, the
            // counts reset and the fling is used as given.
            if (Math.abs(now - lastFlingTime) > 700L) {
                flywheelCountX = 1;
                flywheelCountY = 1;
            } else {
                velocityX = applyFlywheel(flywheelCountX, currentVelocityX, velocityX, "X");
                velocityY = applyFlywheel(flywheelCountY, currentVelocityY, velocityY, "Y");
            }
        }
        // Recorded even when the flywheel is off, so enabling it never compares against a stale
        // time.
        lastFlingTime = now;
        // Clamping comes after the boost, so even a doubled flywheel velocity stays within
        // ±180000.
        velocityX = clampVelocity(velocityX);
        velocityY = clampVelocity(velocityY);
        sb = new StringBuilder();
        sb.append("mFlywheelCountX=").append(flywheelCountX).append(" ,velocityX=").append(velocityX);
        sb = new StringBuilder();
        sb.append("mFlywheelCountY=").append(flywheelCountY).append(" ,velocityY=").append(velocityY);
        // Mode 1 makes computeScrollOffset step each axis's physics rather than interpolate.
        mode = 1;
        scrollerX.startFling(velocityX, minX, maxX);
        scrollerY.startFling(velocityY, minY, maxY);
    }

    /**
     * Only the position fields are zeroed; the finished flag is left as it was.
     */
    private void resetScrollerX() {
        AxisScroller scroller = scrollerX;
        scroller.currentPosition = 0;
        scroller.finalPosition = 0;
    }

    private void resetScrollerY() {
        AxisScroller scroller = scrollerY;
        scroller.currentPosition = 0;
        scroller.finalPosition = 0;
    }

    public final void fling(int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        doFling(velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public final boolean isFinished() {
        // Both axes must have stopped; one axis still moving keeps the pair running.
        return (scrollerX.finished) && (scrollerY.finished);
    }

    /**
     * Springs the X axis from start back to 0. startSplineScroll clears finished, so this returns
     * true.
     */
    public final boolean startSpringX(int start, int velocity) {
        mode = 1;
        return scrollerX.startScroll(start, velocity);
    }

    public final boolean startSpringY(int start, int velocity) {
        mode = 1;
        return scrollerY.startScroll(start, velocity);
    }

    /**
     * Returns false only once both axes are finished. The frame on which motion ends still returns
     * true, so the caller sees false on the next call.
     */
    public final boolean computeScrollOffset() {
        if (isFinished()) {
            return false;
        }
        switch (mode) {
            case 0:
                // Mode 0 drives both axes from scrollerX's start time and duration; e.g. 250 ms
                // into a 500 ms run feeds 0.5 to the viscous curve.
                long elapsedTime = AnimationUtils.currentAnimationTimeMillis() - scrollerX.startTime;
                if (elapsedTime < scrollerX.duration) {
                    float f = interpolator.getInterpolation((float) elapsedTime / scrollerX.duration);
                    if (!scrollerX.finished) {
                        scrollerX.applyInterpolation(f);
                    }
                    if (!scrollerY.finished) {
                        scrollerY.applyInterpolation(f);
                    }
                } else {
                    abortAnimation();
                }
                break;
            case 1:
                // updateScroll returns false when the axis comes to rest, and forceFinish then
                // snaps currentPosition to finalPosition and marks the axis finished.
                if ((!scrollerX.finished) && (!scrollerX.updateScroll())) {
                    scrollerX.forceFinish();
                }
                if ((!scrollerY.finished) && (!scrollerY.updateScroll())) {
                    scrollerY.forceFinish();
                }
                break;
        }
        return true;
    }

    public final void abortAnimation() {
        // Snaps each axis to its finalPosition and resets its spring, so currentPosition holds the
        // end value after an abort.
        scrollerX.forceFinish();
        scrollerY.forceFinish();
    }

    public static final class ViscousInterpolator
            implements Interpolator {
        /**
         * normalizer scales the curve so that input 1 maps to 1; offset is whatever rounding
         * leaves over, which getInterpolation adds back so that 1.0 maps to 1 up to float
         * rounding.
         */
        public static final float normalizer = 1.0F / viscousFluid(1.0F);
        public static final float offset = 1.0F - normalizer * viscousFluid(1.0F);

        private static float viscousFluid(float input) {
            // The input is stretched by 8. Below 1 the curve x − (1 − e^−x) gives a slow start;
            // above 1 it approaches 1 exponentially. The two branches meet at scaled input 1,
            // where both give 0.36787945.
            input *= 8.0F;
            if (input < 1.0F) {
                input -= (1.0F - (float) Math.exp(-input));
            } else {
                input = 1.0F - (float) Math.exp(1.0F - input);
                input = input * 0.63212055F + 0.36787945F;
            }
            return input;
        }

        @Override
        public final float getInterpolation(float input) {
            float f = normalizer * viscousFluid(input);
            input = f;
            // A zero result skips the offset, so getInterpolation(0) returns exactly 0.
            if (f > 0.0F) {
                input = f + offset;
            }
            return input;
        }
    }

    /**
     * Holds one axis's motion. mode 0 is a drag-only fling, 1 a spring scroll to a target, 3 a
     * bounce back to an edge, and 4 a time-based interpolation. A SpringAnimation integrates the
     * position, and a DampedSolver estimates how long spring scrolls take.
     */
    public static final class AxisScroller {
        public static double velocityScale = 1.0D;
        /**
         * Each SpringConfig is used as (tension, friction). Bounces use flingCoefficients and
         * spring scrolls use scrollCoefficients. Flings use edgeCoefficients, whose zero tension
         * makes the spring force vanish in updateScroll, so only drag acts.
         */
        public static SpringConfig flingCoefficients = new SpringConfig(176.0D, 28.0D);
        public static SpringConfig scrollCoefficients = new SpringConfig(176.0D, 26.0D);
        public static SpringConfig edgeCoefficients = new SpringConfig(0.0D, 2.2D);
        public static SpringConfig springCoefficients = new SpringConfig(90.0D, 38.0D);
        public static float inflectionRatio = (float) (Math.log(0.78D) / Math.log(0.9D));
        public boolean finished;
        /**
         * How far past min/max the axis may travel before a bounce is clamped: 100 for spring
         * scrolls and 0 for flings.
         */
        public int overDistance;
        public float physicalCoefficient;
        public int splineDistance;
        public int startPosition;
        public int currentPosition;
        public int finalPosition;
        public int duration;
        public long startTime;
        public SpringAnimation tracker;
        public SpringState frictionModel;
        public DampedSolver physics;
        public int mode;
        public int fixedDuration;
        public float velocity;
        public Interpolator interpolator;
        public float friction;
        public float currVelocity;
        public int maxPosition;
        public int minPosition;
        public SoftReference<Object> cache;

        public AxisScroller(Context context) {
            friction = ViewConfiguration.getScrollFriction();
            mode = 0;
            maxPosition = Integer.MAX_VALUE;
            minPosition = 0;
            interpolator = new DecelerateInterpolator();
            fixedDuration = -1;
            tracker = new SpringAnimation();
            tracker.distanceThreshold = 1.0D;
            tracker.contextRef = new WeakReference<>(context);
            physics = new DampedSolver(context);
            frictionModel = new SpringState();
            finished = true;
            physicalCoefficient = context.getResources().getDisplayMetrics().density * 160.0F * 386.0878F * 0.84F;
        }

        private void startSplineScroll(int start, int end, int initialVelocity) {
            // Sets up a spring from start toward end with scrollCoefficients and mode 1. It then
            // works out the same spring in closed form only to fill in duration.
            finished = false;
            velocity = initialVelocity;
            currVelocity = velocity;
            mode = 1;
            startPosition = start;
            currentPosition = start;
            finalPosition = end;
            overDistance = 100;
            startTime = SystemClock.uptimeMillis();
            tracker.setSpringConfig(scrollCoefficients);
            tracker.setCurrentValue(start);
            // The tracker and the solver both get the velocity scaled by velocityScale; velocity
            // and currVelocity keep the unscaled value.
            int scaledVelocity = (int) (initialVelocity * velocityScale);
            tracker.setVelocity(scaledVelocity);
            tracker.enabled = true;
            tracker.velocityThreshold = FlywheelScroller.defaultDeceleration;
            SpringAnimation spring = tracker;
            double d;
            // A positive fixedDuration replaces defaultDuration as the spring's distance
            // threshold.
            if (fixedDuration <= 0) {
                d = FlywheelScroller.defaultDuration;
            } else {
                d = fixedDuration;
            }
            spring.distanceThreshold = d;
            tracker.setEndValue(end);

            // Set up the damped spring solver to estimate the scroll duration
            DampedSolver solver = physics;
            float startValue = start;
            float endValue = end;
            SpringConfig config = scrollCoefficients;
            float valueThreshold = fixedDuration <= 0 ? FlywheelScroller.defaultDuration : fixedDuration;
            float velocityThreshold = FlywheelScroller.defaultDeceleration;
            WeakReference<Context> contextRef = solver.contextRef;
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    // The solver's step is set from the display refresh rate, about 1000 divided
                    // by the rate: 60 Hz gives 16 and 120 Hz gives 8. Rates not listed keep the
                    // solver's previous step.
                    switch (DisplayUtils.getRefreshRate(context)) {
                        case 30:
                            solver.deltaTimeSec = 33.0F;
                            break;
                        case 60:
                            solver.deltaTimeSec = 16.0F;
                            break;
                        case 72:
                            solver.deltaTimeSec = 14.0F;
                            break;
                        case 90:
                            solver.deltaTimeSec = 11.0F;
                            break;
                        case 120:
                            solver.deltaTimeSec = 8.0F;
                            break;
                        case 144:
                            solver.deltaTimeSec = 7.0F;
                            break;
                        default:
                            break;
                    }
                    new StringBuilder("DELTA_TIME_SEC=").append(solver.deltaTimeSec);
                }
            }
            solver.mass = 1.0F;
            // Stiffness is kept within 1–999 and damping within 1–99; scrollCoefficients (176, 26)
            // pass through unchanged.
            solver.stiffness = Math.min(Math.max(1.0F, (float) config.tension), 999.0F);
            solver.damping = Math.min(Math.max(1.0F, (float) config.friction), 99.0F);
            solver.solution = null;
            solver.startValue = startValue;
            solver.endValue = endValue;
            solver.velocity = scaledVelocity;
            solver.valueThreshold = Math.abs(valueThreshold);
            solver.velocityThreshold = velocityThreshold;
            float displacement = solver.startValue - solver.endValue;
            float solverVelocity = solver.velocity;
            float damping = solver.damping;
            float mass = solver.mass;
            float stiffness = solver.stiffness;
            float dampingSquared = damping * damping;
            float criticalTerm = 4.0F * mass * stiffness;
            float discriminant = dampingSquared - criticalTerm;
            // Compares c² with 4mk to choose the damping case. With m=1, k=176 and c=26 the values
            // are 676 against 704, so the underdamped branch is taken, with frequency √28/2 ≈ 2.65
            // and decay −13.
            int compare = Float.compare(dampingSquared, criticalTerm);
            DampedSolver.Solution solution;
            if (compare == 0) {
                // Critical damping has the double root −c/2m; the second coefficient makes the
                // solution match the initial velocity.
                float root = -damping / (mass * 2.0F);
                solution = solver.new CriticallyDampedSolution(displacement, solverVelocity - root * displacement, root);
            } else if (compare > 0) {
                double negativeDamping = -damping;
                double discriminantValue = discriminant;
                double lowerNumerator = negativeDamping - Math.sqrt(discriminantValue);
                double twoMass = mass * 2.0F;
                float root1 = (float) (lowerNumerator / twoMass);
                float root2 = (float) ((negativeDamping + Math.sqrt(discriminantValue)) / twoMass);
                // Overdamped: two real roots, with the coefficients split so the solution matches
                // both the initial displacement and the initial velocity.
                float coefficient = (solverVelocity - root1 * displacement) / (root2 - root1);
                solution = solver.new OverDampedSolution(displacement - coefficient, coefficient, root1, root2);
            } else {
                double sqrt = Math.sqrt((double) criticalTerm - dampingSquared);
                float twoMass = mass * 2.0F;
                float frequency = (float) (sqrt / twoMass);
                float decay = -damping / twoMass;
                solution = solver.new UnderDampedSolution(displacement, (solverVelocity - decay * displacement) / frequency, frequency, decay);
            }
            solver.solution = solution;
            SystemClock.elapsedRealtime();
            float result = physics.solution.getResult();
            // A result of −1 falls back to a 500 ms duration; any other result is multiplied by
            // 1000 to fill duration.
            if (Float.compare(result, -1.0F) == 0) {
                result = 500.0F;
            } else {
                result *= 1000.0F;
            }
            duration = (int) result;
        }

        private boolean isOutOfBounds() {
            // Out of range means more than overDistance past an edge: with min 0, max 1000 and
            // over 100, position 1101 is out and 1100 is not.
            int position = currentPosition;
            int over = overDistance;
            return (position > maxPosition + over) || (position < minPosition - over);
        }

        private boolean springBack(int start, int min, int max) {
            // If start already lies within [min, max], no spring starts and the method returns
            // false with finished set. Otherwise it springs with zero velocity to the nearer edge
            // and returns true.
            finished = true;
            finalPosition = start;
            startPosition = start;
            velocity = 0.0F;
            duration = 0;
            if (start < min) {
                startSplineScroll(start, min, 0);
            } else if (start > max) {
                startSplineScroll(start, max, 0);
            }
            return !finished;
        }

        // Starts a bounce spring from the overflung position back to the edge
        private void startBounce(int start, int end, int over) {
            // Only a drag fling (mode 0) turns into a bounce: it keeps the tracker's current
            // velocity, switches to flingCoefficients and heads for end in mode 3. Mode 4 instead
            // finishes at 0, and other modes are left alone.
            switch (mode) {
                case 0:
                    overDistance = over;
                    float f = (float) tracker.currentState.velocity;
                    tracker.setSpringConfig(flingCoefficients);
                    mode = 3;
                    startPosition = start;
                    startTime = SystemClock.uptimeMillis();
                    tracker.setCurrentValue(start);
                    tracker.setVelocity(f);
                    tracker.enabled = true;
                    tracker.velocityThreshold = FlywheelScroller.defaultDeceleration;
                    SpringAnimation spring = tracker;
                    double d;
                    if (fixedDuration <= 0) {
                        d = FlywheelScroller.defaultDuration;
                    } else {
                        d = fixedDuration;
                    }
                    spring.distanceThreshold = d;
                    tracker.setEndValue(end);
                    finalPosition = end;
                    break;
                case 4:
                    currentPosition = 0;
                    finalPosition = 0;
                    finished = true;
            }
        }

        public final void forceFinish() {
            // Snaps currentPosition to finalPosition, marks the axis finished and resets the
            // tracker, whatever mode was running.
            currentPosition = finalPosition;
            finished = true;
            tracker.reset();
        }

        public final void applyInterpolation(float fraction) {
            // Linear mapping from start to final; e.g. start 0, final 400 and fraction 0.25 give
            // 100.
            currentPosition = (startPosition + Math.round(fraction * (finalPosition - startPosition)));
        }

        public final void startFling(int initialVelocity, int min, int max) {
            // Every fling starts at position 0, so min and max are limits relative to the current
            // spot.
            int scaledVelocity = (int) (initialVelocity * velocityScale);
            overDistance = 0;
            finished = false;
            startPosition = 0;
            float f = scaledVelocity;
            velocity = f;
            currVelocity = f;
            currentPosition = 0;
            duration = 0;
            // If 0 already lies outside [min, max], no fling runs. The axis springs to the
            // violated edge instead, keeping the fling velocity.
            if ((max < 0) || (min > 0)) {
                startSplineScroll(0, max < 0 ? max : min, scaledVelocity);
                return;
            }
            maxPosition = max;
            minPosition = min;
            mode = 0;
            float edgeFriction = (float) edgeCoefficients.friction;
            SpringState state = frictionModel;
            // The drag model stores the stop speed in position, |v| in velocity, edgeCoefficients'
            // friction (2.2) as the decay rate in scale, and the direction in mass.
            state.position = FlywheelScroller.defaultDeceleration;
            state.velocity = Math.abs(f);
            state.scale = edgeFriction;
            state.mass = Math.signum(f);
            double distance;
            if (scaledVelocity != 0) {
                // Time until the exponentially decaying velocity reaches the threshold
                duration = (int) (state.velocity == 0.0F || state.scale == 0.0F ? 0.0F
                        : (state.duration = Math.abs(state.duration = (float) (Math.log(state.position / state.velocity) / state.scale))) * 1000.0F);
                float travelled = 0.0F;
                if (state.velocity != 0.0F && state.scale != 0.0F) {
                    float negativeScale = -state.scale;
                    // The distance is the integral of v·e^−kt up to that time. For v=5000 that is
                    // 5000/2.2 × (1 − 0.005) ≈ 2261, signed by the direction.
                    travelled = state.mass * (float) (state.velocity / negativeScale * (Math.exp(negativeScale * state.duration) - 1.0));
                    state.distance = travelled;
                }
                distance = travelled;
            } else {
                distance = 0.0D;
            }
            finalPosition = ((splineDistance = (int) distance) + 0);
            // The predicted stop is clamped into [min, max]; the tracker itself is not clamped, so
            // crossing an edge is caught later in updateScroll.
            if (finalPosition < min) {
                finalPosition = min;
            }
            if (finalPosition > max) {
                finalPosition = max;
            }
            startTime = SystemClock.uptimeMillis();
            tracker.setCurrentValue(0.0D);
            tracker.setVelocity(scaledVelocity);
            tracker.setSpringConfig(edgeCoefficients);
            tracker.enabled = true;
            tracker.velocityThreshold = FlywheelScroller.defaultDeceleration;
            SpringAnimation spring = tracker;
            double d;
            if (fixedDuration <= 0) {
                d = FlywheelScroller.defaultDuration;
            } else {
                d = fixedDuration;
            }
            spring.distanceThreshold = d;
            // With zero tension the end value exerts no pull in updateScroll; the tracker coasts
            // under drag alone.
            if (max > 0) {
                tracker.setEndValue(max);
            } else {
                tracker.setEndValue(min);
            }
        }

        public final boolean startScroll(int start, int initialVelocity) {
            // Springs from start back to 0. startSplineScroll clears finished, so the return value
            // is true.
            finalPosition = start;
            startPosition = start;
            velocity = initialVelocity;
            duration = 0;
            startSplineScroll(start, 0, initialVelocity);
            return !finished;
        }

        public final boolean updateScroll() {
            // Advances this axis to the present time and returns false once it has come to rest.
            // mode 4 is purely time-based; every other mode steps the tracker's spring.
            long now = SystemClock.uptimeMillis();
            if (mode == 4) {
                long elapsed = now - startTime;
                int total = duration;
                if (elapsed < total) {
                    float f = interpolator.getInterpolation((float) elapsed / total);
                    if (!finished) {
                        applyInterpolation(f);
                    }
                    return true;
                }
                forceFinish();
                return false;
            }

            // Advance the spring in fixed 1 ms RK4 steps
            SpringAnimation spring = tracker;
            // Seconds since the previous update (startTime is moved to now below), capped at
            // SpringAnimation.maxDeltaTime so a long pause cannot take a huge step.
            double deltaTime = (now - startTime) / 1000.0D;
            boolean atRest = spring.isAtRest();
            // The integration is skipped only when the spring was already at rest on the previous
            // call and still is.
            if (!atRest || !spring.wasAtRest) {
                double maxDelta = SpringAnimation.maxDeltaTime;
                double adjustedDelta = deltaTime > maxDelta ? maxDelta : deltaTime;
                spring.timeAccumulator += adjustedDelta;
                SpringConfig config = spring.springConfig;
                double tension = config.tension;
                double springFriction = config.friction;
                SpringAnimation.PhysicsState current = spring.currentState;
                double position = current.position;
                double springVelocity = current.velocity;
                SpringAnimation.PhysicsState temp = spring.tempState;
                double tempPosition = temp.position;
                double tempVelocity = temp.velocity;
                double accumulator;
                // Consumes the accumulated time in fixed 1 ms Runge–Kutta steps; e.g. 16.4 ms runs
                // 16 steps and carries about 0.4 ms over.
                while (true) {
                    accumulator = spring.timeAccumulator;
                    if (!(accumulator >= 0.001)) {
                        break;
                    }
                    // Before the last whole step, the state is saved as previousState so the
                    // leftover time can be blended afterwards.
                    if ((spring.timeAccumulator = accumulator - 0.001) < 0.001) {
                        SpringAnimation.PhysicsState previous = spring.previousState;
                        previous.position = position;
                        previous.velocity = springVelocity;
                    }
                    double endValue = spring.endValue;
                    // Spring force is tension × (end − position) minus friction × velocity. With
                    // edgeCoefficients' zero tension this reduces to drag alone.
                    double aAcceleration = (endValue - tempPosition) * tension - springFriction * springVelocity;
                    double bVelocity = springVelocity + aAcceleration * 0.001 * 0.5;
                    double bAcceleration = (endValue - (position + springVelocity * 0.001 * 0.5)) * tension - springFriction * bVelocity;
                    double cVelocity = springVelocity + bAcceleration * 0.001 * 0.5;
                    double cAcceleration = (endValue - (position + bVelocity * 0.001 * 0.5)) * tension - springFriction * cVelocity;
                    tempPosition = position + cVelocity * 0.001;
                    tempVelocity = springVelocity + cAcceleration * 0.001;
                    position += (springVelocity + (bVelocity + cVelocity) * 2.0 + tempVelocity) * 0.16666666666666666 * 0.001;
                    springVelocity += (aAcceleration + (bAcceleration + cAcceleration) * 2.0 + ((endValue - tempPosition) * tension - springFriction * tempVelocity)) * 0.16666666666666666 * 0.001;
                }
                SpringAnimation.PhysicsState tempState = spring.tempState;
                tempState.position = tempPosition;
                tempState.velocity = tempVelocity;
                SpringAnimation.PhysicsState currentState = spring.currentState;
                currentState.position = position;
                currentState.velocity = springVelocity;
                if (accumulator > 0.0) {
                    // Interpolate between the previous and current state for the leftover time
                    double alpha = accumulator / 0.001;
                    SpringAnimation.PhysicsState previous = spring.previousState;
                    double previousPosition = previous.position;
                    double remaining = 1.0 - alpha;
                    currentState.position = position * alpha + previousPosition * remaining;
                    currentState.velocity = springVelocity * alpha + previous.velocity * remaining;
                }
                if (spring.isAtRest()) {
                    // A spring with tension lands exactly on its end value. A zero-tension coast
                    // instead adopts its current position as its end, and either way the velocity
                    // is zeroed.
                    if (spring.enabled && tension > 0.0) {
                        double end = spring.startValue = spring.endValue;
                        spring.currentState.position = end;
                    } else {
                        spring.startValue = spring.endValue = spring.currentState.position;
                    }
                    spring.setVelocity(0.0);
                    atRest = true;
                }
                // wasAtRest ends up true only on an update that found the spring at rest, which is
                // what lets the next call skip integrating.
                if (spring.wasAtRest) {
                    spring.wasAtRest = false;
                }
                if (atRest) {
                    spring.wasAtRest = true;
                }
            }
            float currentVelocity = (float) tracker.currentState.velocity;
            velocity = currentVelocity;
            currVelocity = currentVelocity;
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE : mVelocity=").append(velocity);
            // Moving startTime forward means the next call integrates only the time that has
            // passed since this one.
            startTime = now;

            switch (mode) {
                case 1:
                    // A spring scroll reports false once the tracker rests; the caller's
                    // forceFinish then sets currentPosition to finalPosition, which is the
                    // spring's target.
                    currentPosition = ((int) Math.round(tracker.currentState.position));
                    sb = new StringBuilder();
                    sb.append("CUBIC : mCurrentPosition=").append(currentPosition);
                    if (tracker.isAtRest()) {
                        currentPosition = 0;
                        if (!tracker.isAtRest()) {
                            tracker.reset();
                        }
                        return false;
                    }
                    break;
                case 0:
                    currentPosition = ((int) Math.round(tracker.currentState.position));
                    sb = new StringBuilder();
                    sb.append("SPLINE : mCurrentPosition=").append(currentPosition);
                    boolean overflung = false;
                    if (mode == 0) {
                        int position = currentPosition;
                        // Falling below min ends the coast whenever it happens; passing max does
                        // so only while the velocity is nonzero.
                        if ((position < minPosition) || ((position > maxPosition) && (velocity != 0.0F))) {
                            if ((cache != null) && (cache.get() != null)) {
                                cache.get();
                            }
                            sb = new StringBuilder();
                            sb.append("mOverflingMinRange=").append(minPosition).append(" , mOverflingMaxRange=").append(maxPosition).append(" , mCurrentPosition=").append(currentPosition).append(" , mOver=").append(overDistance);
                            if (currentPosition < minPosition) {
                                if (currentPosition > maxPosition + overDistance) {
                                    startBounce(maxPosition + overDistance, minPosition, overDistance);
                                } else {
                                    startBounce(currentPosition, minPosition, overDistance);
                                }
                            }
                            // With a fling's overDistance of 0, the bounce starts at most at max
                            // and heads back to max. The first startBounce switches the axis to
                            // mode 3, so a later call in the same update does nothing.
                            if (currentPosition > maxPosition) {
                                if (currentPosition > maxPosition + overDistance) {
                                    startBounce(maxPosition + overDistance, maxPosition, overDistance);
                                } else {
                                    startBounce(currentPosition, maxPosition, overDistance);
                                }
                            }
                            overflung = true;
                        }
                    }
                    if (overflung) {
                        // On the bounce frame the reported position jumps to the edge that
                        // startBounce stored in finalPosition.
                        currentPosition = finalPosition;
                    } else if (tracker.isAtRest()) {
                        finalPosition = currentPosition;
                    }
                    // The coast continues until the tracker rests, and the final resting position
                    // is kept in finalPosition.
                    return !tracker.isAtRest();
                default:
                    return true;
                case 3:
                    currentPosition = ((int) Math.round(tracker.currentState.position));
                    sb = new StringBuilder();
                    sb.append("BOUNCE : mCurrentPosition=").append(currentPosition);
                    // If a bounce overshoots by more than overDistance, the position is pinned at
                    // the edge ± overDistance and a zero-velocity spring back to the edge takes
                    // over.
                    if (isOutOfBounds()) {
                        if (!tracker.isAtRest()) {
                            tracker.reset();
                        }
                        if (currentPosition < minPosition) {
                            currentPosition = (minPosition - overDistance);
                            springBack(currentPosition, minPosition, maxPosition);
                        } else if (currentPosition > maxPosition) {
                            currentPosition = (overDistance + maxPosition);
                            springBack(currentPosition, minPosition, maxPosition);
                        }
                    }
                    // At rest the bounce reports false; the caller's forceFinish then places the
                    // axis at finalPosition, the edge it bounced to.
                    if (tracker.isAtRest()) {
                        currentPosition = 0;
                        if (!tracker.isAtRest()) {
                            tracker.reset();
                        }
                        return false;
                    }
                    return true;
            }
            return true;
        }
    }
}
