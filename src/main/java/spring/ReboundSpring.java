/*
 * Holds one spring's state: current, initial and previous position/velocity vectors, a rest
 * target, speed and distance bands, and a SpringConfig. snapshotState settles the spring where it
 * stands. setMaxDeltaTime moves the spring to a new position and updates the shared step cap from
 * the context's refresh rate. setPosition retargets the spring, and isAtRest logs and evaluates
 * both bands against the current state.
 */
package spring;

import static java.lang.Math.abs;

import android.content.Context;

import com.evmerel.widget.common.util.VivoLog;
import com.evmerel.widget.common.util.VivoUtils;

import java.lang.ref.WeakReference;

import app.responsive.ResponsiveViewUtils;

public final class ReboundSpring {
    public double restPosition;
    public WeakReference contextRef = null;
    public static int instanceCount;
    /**
     * Static, so a call to setMaxDeltaTime on any spring rewrites it for every spring.
     */
    public static double maxDeltaTimeSec = 0.064D;
    public final SpringVector currentState;
    public final SpringVector initialState;
    public SpringConfig config;
    public final SpringVector previousState;
    public boolean isActive;
    /**
     * These bands are tested by isAtRest against the absolute velocity and against the absolute
     * distance between restPosition and position; the constructor sets both to 0.005.
     */
    public double speedThreshold;
    public double distanceThreshold;
    public double restVelocity;
    public boolean isSettled;

    /**
     * Ends motion in place: the rest target and the previous position both take the current
     * position, and velocity becomes 0.
     */
    public final void snapshotState() {
        restPosition = currentState.position;
        previousState.position = currentState.position;
        currentState.velocity = 0.0D;
    }

    public final void setVelocity(double velocity) {
        if (velocity == currentState.velocity) {
            return;
        }
        currentState.velocity = velocity;
    }

    /**
     * The argument becomes both the current and the rest position. The static cap then follows the
     * value VivoUtils.getRefreshRate returns. A missing context or an unlisted value keeps the previous
     * cap.
     */
    public final void setMaxDeltaTime(double maxDeltaTime) {
        currentState.position = maxDeltaTime;
        // Runs after the position write, so the new value also becomes the rest and previous
        // position, with velocity 0.
        snapshotState();
        VivoLog.d("ReboundSpring", "setMaxDeltaTimeSec");
        if (contextRef == null) {
            VivoLog.d("ReboundSpring", "null == mContextWeakReference");
            return;
        }

        final Context context = (Context)contextRef.get();
        if (context == null) {
            VivoLog.d("ReboundSpring", "null == context");
            return;
        }

        switch (VivoUtils.getRefreshRate(context)) {
            case 30:
                maxDeltaTimeSec = 0.125;
                break;
            case 60:
                maxDeltaTimeSec = 0.064;
                break;
            case 72:
                maxDeltaTimeSec = 0.052;
                break;
            case 90:
                maxDeltaTimeSec = 0.041;
                break;
            case 120:
                maxDeltaTimeSec = 0.032;
                break;
            case 144:
                maxDeltaTimeSec = 0.026;
                break;
            default:
                break;
        }
        VivoLog.d("ReboundSpring", ResponsiveViewUtils.newStringBuilder("MAX_DELTA_TIME_SEC=").append(maxDeltaTimeSec).toString());
    }

    public final void setPosition(double position) {
        // Because of the short-circuit, isAtRest and its logging run only when the target is
        // unchanged; a new target is stored without touching the motion state.
        if (restPosition == position && isAtRest()) {
            return;
        }
        restPosition = position;
    }

    public final boolean isAtRest() {
        StringBuilder stringBuilder = ResponsiveViewUtils.newStringBuilder("SpeedThreshold =");
        stringBuilder.append(abs(currentState.velocity) <= speedThreshold);
        stringBuilder.append(" , DistanceThreshold =");
        stringBuilder.append(abs(restPosition - currentState.position) <= distanceThreshold);
        VivoLog.d("ReboundSpring", stringBuilder.toString());

        VivoLog.d("ReboundSpring",
                "mCurrentState.velocity =" + abs(currentState.velocity) + " , mCurrentDistance =" + abs(restPosition - currentState.position));
        // Speed must be inside its band, and distance must be too unless tension is 0. Example:
        // velocity 0.003, distance 0.01 and tension 176 give false; with tension 0 the result is
        // true.
        return abs(currentState.velocity) <= speedThreshold && (abs(restPosition - currentState.position) <= distanceThreshold || config.tension == 0.0D);
    }

    public ReboundSpring() {
        currentState = new SpringVector();
        initialState = new SpringVector();
        previousState = new SpringVector();
        isActive = true;
        speedThreshold = 0.005D;
        distanceThreshold = 0.005D;
        restVelocity = 0.0D;
        isSettled = true;
        ResponsiveViewUtils.newStringBuilder("spring:").append(instanceCount++);
        // This is the shared DEFAULT object itself, so writing its fields through one spring
        // changes them for every spring that holds it.
        config = SpringConfig.DEFAULT;
    }
}
