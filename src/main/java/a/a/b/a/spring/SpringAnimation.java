/*
 * Holds the state of a one-dimensional spring: current, scratch and rest position-velocity pairs,
 * start and end values, rest thresholds and a SpringConfig with tension and friction.
 * setCurrentValue places the spring at rest at a position and, when a live context is attached,
 * picks the maximum per-frame time step from the display's snapped refresh rate. setEndValue and
 * setVelocity change the target and speed, and isAtRest compares velocity and distance with their
 * thresholds.
 */
package a.a.b.a.spring;

import a.a.b.a.display.DisplayUtils;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 自定义动效
 */
public final class SpringAnimation {
    /**
     * Incremented by every constructor call and never decremented here.
     */
    public static int instanceCount = 0;

    /**
     * Static, so a value set by any instance's setCurrentValue applies to every instance; 0.064 is
     * the value chosen at 60 Hz.
     */
    public static double maxDeltaTime = 0.064;

    public SpringConfig springConfig;

    public WeakReference<Context> contextRef = null;

    public final SpringVector currentState = new SpringVector();

    public final SpringVector scratchState = new SpringVector();

    public final SpringVector restState = new SpringVector();

    public boolean running = true;

    /**
     * Both thresholds must hold for isAtRest, unless tension is 0, when speed alone decides.
     */
    public double velocityThreshold = .005;

    public double distanceThreshold = .005;
    public double startValue;
    public double endValue;
    public double elapsedTime = 0;

    public boolean enabled = true;

    public SpringAnimation() {
        instanceCount++;
        setSpringConfig(SpringConfig.DEFAULT);
    }


    private double currentDistance(final SpringVector spring) {
        return Math.abs(endValue - spring.position);
    }

    /**
     * After reset the end, rest and current positions all equal pos and velocity is 0, so the
     * spring is at rest; the shared maxDeltaTime is then updated only if contextRef is set and its
     * context is still alive.
     */
    public final SpringAnimation setCurrentValue(double pos) {
        this.startValue = pos;
        currentState.position = pos;
        reset();
        WeakReference<Context> contextRef = this.contextRef;
        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                // 按屏幕刷新率调整单帧最大时间步长
                switch (DisplayUtils.getRefreshRate2(context)) {
                    case 30:
                        maxDeltaTime = 0.125;
                        break;
                    case 60:
                        maxDeltaTime = 0.064;
                        break;
                    case 72:
                        maxDeltaTime = 0.052;
                        break;
                    case 90:
                        maxDeltaTime = 0.041;
                        break;
                    case 120:
                        maxDeltaTime = 0.032;
                        break;
                    case 144:
                        maxDeltaTime = 0.026;
                        break;
                    default:
                        break;
                }
                new StringBuilder("MAX_DELTA_TIME_SEC=").append(maxDeltaTime);
            }
        }
        return this;
    }

    /**
     * DEFAULT is a single shared static object, so changing its tension or friction affects every
     * spring still using it.
     */
    public final SpringAnimation setSpringConfig(final SpringConfig springConfig) {
        if (springConfig == null) {
            throw new IllegalArgumentException("springConfig is required");
        }
        this.springConfig = springConfig;
        return this;
    }

    /**
     * With velocity 0.003, end 10 and position 9.996 the distance is 0.004, so both checks pass
     * and the spring is at rest.
     */
    public final boolean isAtRest() {
        boolean speed = Math.abs(currentState.velocity) <= velocityThreshold;
        boolean distance = currentDistance(currentState) <= distanceThreshold;
        new StringBuilder("SpeedThreshold =").append(speed).append(" , DistanceThreshold =").append(distance);
        new StringBuilder("mCurrentState.velocity =").append(Math.abs(currentState.velocity))
                .append(" , mCurrentDistance =").append(currentDistance(currentState));
        return speed && (distance || springConfig.tension == 0);
    }

    public final SpringAnimation reset() {
        // endValue and restState take the current position, so right after reset the distance is
        // 0.
        endValue = restState.position = currentState.position;
        currentState.velocity = 0;
        return this;
    }

    public final SpringAnimation setEndValue(double endValue) {
        // Returns early only when the target is unchanged and the spring is already at rest;
        // otherwise the start is re-anchored at the current position even when the end stays the
        // same.
        if (this.endValue == endValue && isAtRest()) {
            return this;
        }
        startValue = currentState.position;
        this.endValue = endValue;
        return this;
    }

    public final SpringAnimation setVelocity(double velocity) {
        if (velocity == currentState.velocity) {
            return this;
        }
        currentState.velocity = velocity;
        return this;
    }

    /**
     * Mutable position and velocity pair; isAtRest reads only currentState.
     */
    public static final class SpringVector {
        public double position;
        public double velocity;

        public SpringVector() {
            super();
        }
    }

}
