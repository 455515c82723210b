/*
 * Single-child LinearLayout that shows elastic overscroll by translating its first child along the
 * layout's orientation. While dragging, onNestedScroll damps the child's unconsumed scroll into
 * mMoveDistance, and onNestedPreScroll takes scroll back out of it first. On release,
 * onStopNestedScroll starts a FlywheelScroller spring, and computeScroll copies the scroller
 * position into the translation each frame. onNestedPreFling mirrors a fling into the scroller,
 * and when computeScroll finds the child at an edge it springs with the scroller's current
 * velocity. dispatchTouchEvent stops the scroller when a drag begins and can keep the parent from
 * intercepting.
 */
package com.evmerel.widget.common.view;

import a.a.b.a.display.DisplayUtils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;

import androidx.core.view.NestedScrollingParent;
import androidx.core.widget.ListViewCompat;

/**
 * A simple container which supports {@code NestScroll} mechanism and {@code OverScroll} effect
 */
@RemoteViews.RemoteView
public class NestedScrollLayout extends LinearLayout implements NestedScrollingParent {

    // Edge codes passed to the spring-back logic
    private static final int OVER_SCROLL_BOTTOM = 0;
    private static final int OVER_SCROLL_TOP = 1;
    private static final int OVER_SCROLL_RIGHT = 2;
    private static final int OVER_SCROLL_LEFT = 3;

    /**
     * Created in onFinishInflate if still null; abortScroll checks for null, but the spring and
     * fling paths use it directly and so need inflation to have finished.
     */
    private FlywheelScroller mScroller;

    /**
     * First child, fetched in onFinishInflate; it is the only child laid out and the one
     * translated for overscroll.
     */
    private View mChild;

    /**
     * Current translation of mChild along the layout axis: positive moves it down or right (top or
     * left edge stretched), negative moves it up or left, and zero is rest. Only setMoveDistance
     * writes it.
     */
    private float mMoveDistance;

    /**
     * True while the scroller drives the translation; computeScroll then skips its edge checks,
     * follows the scroller with moveTo, and clears this once the scroller finishes.
     */
    private boolean mOverScrolling;

    /**
     * Maximum stretch per edge in pixels: the screen height or width when that edge is enabled,
     * otherwise 0; a size of 0 also makes applyDamping ignore that edge.
     */
    private int mTopOverScrollSize;
    private int mBottomOverScrollSize;
    private int mLeftOverScrollSize;
    private int mRightOverScrollSize;

    /**
     * setMoveDistance refuses a translation toward a disabled edge, and onNestedPreFling refuses a
     * fling toward one while the child is at rest.
     */
    private boolean mTopOverScrollEnable;
    private boolean mBottomOverScrollEnable;
    private boolean mLeftOverScrollEnable;
    private boolean mRightOverScrollEnable;

    /**
     * Scroller position at the previous computeScroll frame; onNestedPreFling resets it to 0
     * before each fling so offsets are measured afresh.
     */
    private int mLastScrollY;
    private int mLastScrollX;

    /**
     * Starts false, so until setTouchEnable(true) dispatchTouchEvent consumes every event and
     * nothing reaches the child.
     */
    private boolean touchEnabled;

    /**
     * When true, the first moves of each gesture decide whether the parent may intercept;
     * setDisallowIntercept and setDisallowInterceptEnable both write it.
     */
    private boolean mDisallowIntercept;


    /**
     * Raw screen coordinates of ACTION_DOWN, so the drag delta does not depend on this view's own
     * position or translation.
     */
    private float downX;
    private float downY;
    /**
     * Set on the third move event; after that the parent-intercept decision is not revisited in
     * the gesture.
     */
    private boolean directionLocked;
    private int moveCount;
    /**
     * Set on ACTION_DOWN so that only the first ACTION_MOVE of a gesture aborts a running fling or
     * spring.
     */
    private boolean touchDown;

    /**
     * Scales the scroller's velocity when a fling hits an edge; left unset it is 0, so
     * doSpringBack passes 0 as the velocity argument.
     */
    private float mVelocityMultiplier;//速度系数
    public void setVelocityMultiplier(float velocityMultiplier) {
        mVelocityMultiplier = velocityMultiplier;
    }
    public void setDisallowIntercept(boolean disallowIntercept) {
        mDisallowIntercept = disallowIntercept;
    }
    public void setTouchEnable(boolean touchEnable) {
        touchEnabled = touchEnable;
    }

    /**
     * Abort post scroller animation
     */
    private void abortScroll() {
        // mScroller is null until onFinishInflate, so this is a no-op before inflation.
        if (mScroller != null && !mScroller.isFinished()){
            mScroller.abortAnimation();
        }
    }

    /**
     * Add a damping factor to {@code distance}
     *
     * @param distance distance
     */
    private void applyDamping(float distance) {

        // Turns leftover scroll into extra translation. A positive distance is scroll the child
        // could not take toward its bottom or right end, so that edge's size is used, and the sign
        // is flipped so the child moves up or left.
        if (distance == 0) {
            return;
        }

        float size;
        if (getOrientation() == VERTICAL) {
            if(distance > 0){
                size = mBottomOverScrollSize;
            }else{
                size = mTopOverScrollSize;
            }
        } else {
            if(distance > 0){
                size = mRightOverScrollSize;
            }else{
                size = mLeftOverScrollSize;
            }
        }

        if (size == 0) {
            return;
        }

        // Resistance grows with the square of the current stretch. With size 2000 and 30 px
        // leftover: at rest the factor is 2 and the stretch grows by 15; at mMoveDistance -1000 it
        // is 4*0.25+2 = 3 and it grows by 10.
        float damping = 4 * (float) Math.pow(mMoveDistance / size, 2) + 2;

        distance /= damping;
        // Truncation drops fractions, so at rest a 1 px leftover (1/2 = 0.5) moves nothing.
        distance = (int) distance;

        distance *= -1;

        new StringBuilder("distance = ").append(-distance).append(", mMoveDistance = ").append(mMoveDistance)
                .append(" , damping = ").append(damping);

        // setMoveDistance may reject the sum if it points to a disabled edge or passes the size
        // limit, and the translation then stays as it was.
        setMoveDistance(distance + mMoveDistance);
    }

    /**
     * Starts the scroller's spring on the layout axis with 0 and the negated, scaled current
     * velocity as arguments; an edge code off the layout's axis starts no spring but still
     * schedules a frame.
     */
    private void doSpringBack(int orientation, float overScrollDistance) {
        new StringBuilder("doSpringBack orientation=").append(orientation)
                .append(" , offset = ").append(overScrollDistance);
        if (getOrientation() == VERTICAL) {
            int velocity = (int) (mScroller.mScrollerY.mCurrVelocity * mVelocityMultiplier);
            if (orientation  == OVER_SCROLL_TOP || orientation == OVER_SCROLL_BOTTOM) {
                mScroller.startSpringY(0, -velocity);
            }
        } else if (getOrientation() == HORIZONTAL) {
            int velocity = (int) (mScroller.mScrollerX.mCurrVelocity * mVelocityMultiplier);
            if (orientation == OVER_SCROLL_LEFT || orientation == OVER_SCROLL_RIGHT) {
                mScroller.startSpringX(0, -velocity);
            }
        }
        postInvalidateOnAnimation();
        mScroller.computeScrollOffset();
    }

    /**
     * Starts the {@code OverScroll} spring-back effect
     *
     * @param orientation   the direction of current scrolling
     * @param overScrollY   {@code OverScroll} distance
     */
    private void overScroll(int orientation, int overScrollY) {

        new StringBuilder("overScroll, orientation = ").append(orientation)
                .append(", offset = ").append(overScrollY);

        // Set before the spring starts so computeScroll stops its edge checks and begins copying
        // the scroller position into the translation.
        mOverScrolling = true;

        doSpringBack(orientation, overScrollY);
    }

    /**
     * Called only from computeScroll while mOverScrolling is set.
     */
    private void moveTo(float moveDistance) {
        // Zero is applied when the child is still displaced, so a spring-back that ends at 0
        // leaves no translation behind.
        if (moveDistance == 0 && mMoveDistance == 0) return;

        setMoveDistance(moveDistance);
    }

    /**
     * The only writer of mMoveDistance and the child's translation. Disallowed or out-of-range
     * values are dropped, not clamped: with top disabled, a value of 5 is ignored, and with sizes
     * of 2000, -2001 is ignored.
     */
    private void setMoveDistance(float moveDistance) {
        // Only the edges on the layout's own axis count.
        if (getOrientation() == VERTICAL ? !mTopOverScrollEnable : !mLeftOverScrollEnable) {
            if (moveDistance > 0) return;
        }
        if (getOrientation() == VERTICAL ? !mBottomOverScrollEnable : !mRightOverScrollEnable) {
            if (moveDistance < 0) return;
        }

        int limit;
        if (getOrientation() == VERTICAL) {
            // Taking the larger size is enough, because a value toward a disabled edge was already
            // rejected above.
            limit = Math.max(mTopOverScrollSize, mBottomOverScrollSize);
        } else {
            limit = Math.max(mRightOverScrollSize, mLeftOverScrollSize);
        }
        if (Math.abs(moveDistance) > limit) return;
        mMoveDistance = moveDistance;

        if (mChild != null) {
            if (getOrientation() == VERTICAL) {
                mChild.setTranslationY(mMoveDistance);
            } else {
                mChild.setTranslationX(mMoveDistance);
            }
        }
    }

    /**
     * 计算Fling效果
     */
    @Override
    public void computeScroll() {
        // Per-frame step while the scroller runs. The change in scroller position since the last
        // frame gives the direction. When not overscrolling, moving into an edge the child cannot
        // scroll past starts a velocity spring; while overscrolling, the scroller position becomes
        // the translation.
        if (mScroller != null && !mScroller.isFinished()) {
            if (!mScroller.computeScrollOffset()){
                mOverScrolling = false;
                return;
            }
        } else {
            mOverScrolling = false;
            return;
        }
        int flywheelDistance;
        if (getOrientation() == VERTICAL) {
            flywheelDistance = mScroller.mScrollerY.mCurrPosition;
            // For example, positions 120 then 95 give offset -25, heading toward the top. The
            // mMoveDistance >= 0 check skips this while the child is stretched the other way.
            int offset = flywheelDistance - mLastScrollY;
            mLastScrollY = flywheelDistance;
            // If the child is at the top edge and has no more scroll space, show {@code OverScroll} effect
            if (!mOverScrolling && offset < 0 && mMoveDistance >= 0) {
                // ListView children are checked with ListViewCompat.canScrollList, which also
                // covers older platform versions; other children use canScrollVertically.
                if (mChild instanceof ListView) {
                    if (ListViewCompat.canScrollList((ListView) mChild, -1) == false) {
                        overScroll(OVER_SCROLL_TOP, offset);
                        invalidate();
                        return;
                    }
                } else {
                    // If it reach the top edge
                    if (!mChild.canScrollVertically(-1)) {
                        overScroll(OVER_SCROLL_TOP, offset);
                        invalidate();
                        return;
                    }
                }
            }
            // If the child is at the bottom edge and has no more scroll space, show {@code OverScroll} effect
            if (!mOverScrolling && offset > 0 && mMoveDistance <= 0) {
                if (mChild instanceof ListView) {
                    if (ListViewCompat.canScrollList((ListView) mChild, 1) == false) {
                        overScroll(OVER_SCROLL_BOTTOM, offset);
                        invalidate();
                        return;
                    }
                } else {
                    if (!mChild.canScrollVertically(1)) {
                        overScroll(OVER_SCROLL_BOTTOM, offset);
                        invalidate();
                        return;
                    }
                }
            }
            // The scroller position is absolute here, so it replaces the translation rather than
            // adding to it.
            if (mOverScrolling) {
                moveTo(flywheelDistance);
            }

        } else {

            flywheelDistance = mScroller.mScrollerX.mCurrPosition;
            int offset = flywheelDistance - mLastScrollX;
            mLastScrollX = flywheelDistance;

            // Same edge checks as the vertical branch, using the X scroller and the left and right
            // edges.
            if (!mOverScrolling && offset < 0 && mMoveDistance >= 0) {
                if (mChild instanceof ListView) {
                    if (ListViewCompat.canScrollList((ListView) mChild, -1) == false) {
                        overScroll(OVER_SCROLL_LEFT, offset);
                        invalidate();
                        return;
                    }
                } else {
                    if (!mChild.canScrollHorizontally(-1)) {
                        overScroll(OVER_SCROLL_LEFT, offset);
                        invalidate();
                        return;
                    }
                }
            }

            // If the child is at the right edge and has no more scroll space, show {@code OverScroll} effect
            if (!mOverScrolling && offset > 0 && mMoveDistance <= 0) {
                if (mChild instanceof ListView) {
                    if (ListViewCompat.canScrollList((ListView) mChild, 1) == false) {
                        overScroll(OVER_SCROLL_RIGHT, offset);
                        invalidate();
                        return;
                    }
                } else {
                    if (!mChild.canScrollHorizontally(1)) {
                        overScroll(OVER_SCROLL_RIGHT, offset);
                        invalidate();
                        return;
                    }
                }
            }
            if(mOverScrolling){
                moveTo(flywheelDistance);
            }
        }
        // Another frame is requested so computeScroll keeps running until the scroller reports it
        // has finished.
        invalidate();
    }

    /**
     * Once touch is enabled, every event still goes to the normal dispatch; this method only stops
     * scroller motion on the first move and, with mDisallowIntercept, sets parent interception
     * during the first three moves.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!touchEnabled) {
            return true;
        }
        int action = ev.getActionMasked();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                moveCount = 0;
                directionLocked = false;
                downX = ev.getRawX();
                downY = ev.getRawY();
            break;
            case MotionEvent.ACTION_MOVE:
                if(touchDown) {
                    // A new drag cancels any fling or spring still running, so the finger takes
                    // over from the current translation.
                    abortScroll();
                    touchDown = false;
                }
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (!directionLocked) {
                    if (mDisallowIntercept) {
                        ViewParent mViewParent = getParent();
                        final int orientation = getOrientation();
                        float absDx = Math.abs(dx);
                        float absDy = Math.abs(dy);
                        // Ties count as horizontal for a horizontal layout, while a vertical
                        // layout needs a strictly larger dy; with dx 10 and dy 10, the parent is
                        // kept out only when horizontal.
                        boolean scrollToLeftOrRight = (orientation == HORIZONTAL && (absDx >= absDy));
                        boolean scrollToUpOrDown = (orientation != HORIZONTAL && (absDx < absDy));
                        if(scrollToLeftOrRight || scrollToUpOrDown) {
                            mViewParent.requestDisallowInterceptTouchEvent(true);
                        }else{
                            mViewParent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                moveCount = moveCount + 1;
                // The counter rises after the check, so the first three moves are evaluated and
                // the third one locks the decision.
                if(moveCount > 2) {
                    directionLocked = true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Releasing the parent here keeps a finished or cancelled gesture from leaving
                // interception blocked.
                if (mDisallowIntercept) {
                    ViewParent mViewParent = getParent();
                    mViewParent.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        abortScroll();
    }

    /**
     * Binds the first child, creates the scroller, and turns the edge flags set so far into pixel
     * sizes (screen height for top and bottom, width for left and right); a layout with no
     * children throws.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mChild = getChildAt(0);

        if (mChild == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        }

        if (mScroller == null) {
            mScroller = new FlywheelScroller(getContext());
        }

        int height = DisplayUtils.getScreenHeight(getContext());
        int width = DisplayUtils.getScreenWidth(getContext());
        mTopOverScrollSize = mTopOverScrollEnable ? height : 0;
        mBottomOverScrollSize = mBottomOverScrollEnable ? height : 0;
        mRightOverScrollSize = mRightOverScrollEnable ? width : 0;
        mLeftOverScrollSize = mLeftOverScrollEnable ? width : 0;
    }

    /**
     * Places only the first child at padding plus its margins with its measured size, instead of
     * LinearLayout's stacking; the cast relies on LinearLayout's margin-aware params.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        MarginLayoutParams lp = (MarginLayoutParams) mChild.getLayoutParams();

        mChild.layout(getPaddingLeft() + lp.leftMargin,
                getPaddingTop() + lp.topMargin,
                getPaddingLeft() + lp.leftMargin +
                        mChild.getMeasuredWidth(),
                getPaddingTop() + lp.topMargin +
                        mChild.getMeasuredHeight());


    }

    /**
     * Re-measures every child with margins after LinearLayout's own pass, so the sizes onLayout
     * uses respect the child margins.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0,
                    heightMeasureSpec, 0);
        }
    }

    /**
     * {@code NestListener} method,
     * fling up or down will call this method
     *
     * @param target    {@code NestChild}
     * @param velocityX float
     * @param velocityY float
     * @return boolean
     */
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {

        // Below Lollipop the fling is reported as consumed; otherwise the default handling
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        }
        return true;
    }

    /**
     * {@code NestListener} method,
     * handle fling event before {@code NestChild} fling scroll space
     *
     * @param target    {@code NestChild}
     * @param velocityX float
     * @param velocityY float
     * @return boolean
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {

        // Feeds the fling velocity on the layout axis into the scroller so computeScroll can catch
        // an edge. It returns true, taking the fling from the child, only when the velocity has
        // the same sign as the current stretch, which means flinging back toward rest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            new StringBuilder("onNestedPreFling, velocityX = ").append(velocityX).append(", velocityY = ")
                    .append(velocityY).append(", moveDistance = ").append(mMoveDistance);

            // At rest, a fling toward a disabled edge is refused before the scroller starts;
            // velocityY -800 with the top disabled returns false.
            if (mMoveDistance == 0) {

                if (getOrientation() == VERTICAL) {

                    if (!mTopOverScrollEnable) {
                        if (velocityY < 0) return false;
                    }
                    if (!mBottomOverScrollEnable) {
                        if (velocityY > 0) return false;
                    }

                } else {
                    if(!mLeftOverScrollEnable) {
                        if (velocityX < 0) return false;
                    }
                    if(!mRightOverScrollEnable) {
                        if (velocityX > 0) return false;
                    }
                }
            }

            if (getOrientation() == VERTICAL) {

                // Reset so the first computeScroll offset of this fling is measured against 0.
                mLastScrollY = 0;

                mScroller.fling(0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);

            } else {

                mLastScrollX = 0;

                mScroller.fling((int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            }

            invalidate();

            if (getOrientation() == VERTICAL) {
                if ((velocityY > 0 && mMoveDistance > 0) || (velocityY < 0 && mMoveDistance < 0)) {
                    return true;
                }
            } else {
                if ((velocityX > 0 && mMoveDistance > 0) || (velocityX < 0 && mMoveDistance < 0)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * {@code NestListener} method, eat up scroll distance before {@code NestChild} scroll
     *
     * @param target {@code NestChild}
     * @param dx     x
     * @param dy     y
     * @param consumed consumed
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Before the child scrolls, scroll against the stretch is spent undoing it and reported in
        // consumed, never more than the stretch itself. With a stretch of 30 and dy 50, it
        // consumes 30 and resets to 0; with dy 10, it consumes 10 and leaves 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getOrientation() == VERTICAL) {
                // 向上滚动
                if (dy > 0 && mMoveDistance > 0) {

                    if (dy > mMoveDistance) {
                        consumed[1] += mMoveDistance;
                        setMoveDistance(0);
                    } else {
                        consumed[1] += dy;
                        setMoveDistance(mMoveDistance - dy);
                    }

                }
                // 向下滚动
                else if (dy < 0 && mMoveDistance < 0) {

                    // Both values are negative here, so dy < mMoveDistance means the scroll is
                    // larger than the stretch; a stretch of -30 with dy -50 consumes -30 and
                    // resets to 0.
                    if (dy < mMoveDistance) {
                        consumed[1] += mMoveDistance;
                        setMoveDistance(0);
                    } else {
                        consumed[1] += dy;
                        setMoveDistance(mMoveDistance - dy);
                    }
                }

            }else {

                if(dx > 0 && mMoveDistance > 0){

                    if(dx > mMoveDistance){
                        consumed[0] += mMoveDistance;
                        setMoveDistance(0);
                    }else{
                        consumed[0] += dx;
                        setMoveDistance(mMoveDistance - dx);
                    }

                }else if(dx < 0 && mMoveDistance < 0){

                    if(dx < mMoveDistance){

                        consumed[0] += mMoveDistance;
                        setMoveDistance(0);
                    }else{
                        consumed[0] += dx;
                        setMoveDistance(mMoveDistance - dx);
                    }

                }
            }
        }
    }

    /**
     * {@code NestListener} method, apply scroll damping
     *
     * @param target {@code NestChild}
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Only the scroll the child could not use is damped into the stretch; the consumed amounts
        // are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            new StringBuilder("onNestedScroll, dyConsumed = ").append(dyConsumed).append(", dyUnconsumed = ")
                    .append(dyUnconsumed);

            if (getOrientation() == VERTICAL) {
                applyDamping(dyUnconsumed);
            }else{
                applyDamping(dxUnconsumed);
            }
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
    }

    /**
     * {@code NestListener} method, should return true when
     * the direction of nested scroll match current scroll direction
     *
     * @param child {@code NestChild}'s parent
     * @param target {@code NestChild}
     * @param axes {@code axes}
     * @return whether the nested scroll is accepted
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {

        // Accepts only nested scrolls on the layout's own axis, and none below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getOrientation() == VERTICAL) {
                // 竖向滚动
                return (axes & SCROLL_AXIS_VERTICAL) != 0;
            }else {
                //横向
                return (axes & SCROLL_AXIS_HORIZONTAL) != 0;
            }
        }
        return false;
    }

    /**
     * {@code NestListener} method, hide {@code OverScroll} View
     * when {@code NestChild} stop nested scroll
     *
     * @param target {@code NestChild}
     */
    @Override
    public void onStopNestedScroll(View target) {
        // When a drag ends with the child stretched, a spring starts from the current stretch, and
        // mOverScrolling makes computeScroll copy its positions into the translation; at rest
        // nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            new StringBuilder("onStopNestedScroll, mMoveDistance = ").append(mMoveDistance);

            if (mMoveDistance != 0) {

                mOverScrolling = true;

                if (getOrientation() == VERTICAL) {
                    mScroller.startSpringY((int) mMoveDistance, 0);
                }else{
                    mScroller.startSpringX((int) mMoveDistance, 0);
                }

                postInvalidateOnAnimation();
            }
        }
    }

    // --------- API ------------
    public void setTopOverScrollEnable(boolean enable){
        // Vertical edges use the screen height, allowing up to one screen of stretch; disabling
        // sets the size to 0, which also stops damping at that edge.
        mTopOverScrollSize = enable ? DisplayUtils.getScreenHeight(getContext()) : 0;
        mTopOverScrollEnable = enable;
    }

    public void setBottomOverScrollEnable(boolean enable){
        mBottomOverScrollSize = enable ? DisplayUtils.getScreenHeight(getContext()) : 0;
        mBottomOverScrollEnable = enable;
    }
    public void setLeftOverScrollEnable(boolean enable){
        // Horizontal edges use the screen width instead.
        mLeftOverScrollSize = enable ? DisplayUtils.getScreenWidth(getContext()) : 0;
        mLeftOverScrollEnable = enable;
    }

    public void setRightOverScrollEnable(boolean enable){
        mRightOverScrollSize = enable ? DisplayUtils.getScreenWidth(getContext()) : 0;
        mRightOverScrollEnable = enable;
    }

    /**
     * Writes the same field as setDisallowIntercept.
     */
    public void setDisallowInterceptEnable(boolean disallowInterceptEnable) {
        mDisallowIntercept = disallowInterceptEnable;
    }

    public NestedScrollLayout(Context context) {
        super(context);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
