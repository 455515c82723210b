/*
 * Abstract MotionAnimator subtype with no members of its own; subclasses implement every abstract
 * method.
 */
package app.transition;

public abstract class DefaultMotionAnimator extends MotionAnimator {
}
