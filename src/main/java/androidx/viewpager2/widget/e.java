/*
 * Turns a pager's raw scroll-state and scroll callbacks into page events for callback e: a scroll
 * state via e.b, a page index via e.a(int), and a page, fraction and pixel offset via e.a(int,
 * float, int). Each callback first refreshes the shared a_2 snapshot i through d(), which measures
 * the view at the position h.k() reports. Fields a, j, c, k and l follow one drag from its start
 * to idle and are cleared together by c(), which the constructor also calls so a new instance
 * starts idle.
 */
package androidx.viewpager2.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

final class e extends RecyclerView.m {
    /**
     * Internal scroll phase: a drag sets 1, e() treats 1 and 4 as dragging, and 0 means no drag is
     * running.
     */
    int a;
    /**
     * Last state sent to e.b; a(int) compares against it so repeated states are dropped.
     */
    int b;
    boolean d;
    /**
     * Page the scroll is heading to, or -1 when none; if a new drag starts first, it becomes that
     * drag's starting page.
     */
    int c;
    private ViewPager2.a_2 e;
    private LinearLayoutManager h;
    private RecyclerView g;
    private a_2 i;
    /**
     * Page at the start of the current drag, or -1; a page event fires only when the landing page
     * differs from it.
     */
    private int j;
    /**
     * Set when settling follows a drag, so the next scroll callback picks the target page once.
     */
    private boolean k;
    /**
     * True once any scroll callback has arrived since the last reset.
     */
    private boolean l;
    private boolean m;
    private ViewPager2 f;

    e(ViewPager2 viewPager, RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        f = viewPager;
        g = recyclerView;
        h = layoutManager;
        i = new a_2();
        c();
    }

    /**
     * Sets the callback e that page events go to.
     */
    final void a(ViewPager2.a_2 callback) {
        e = callback;
    }

    private void a(int index, float positionOffset, int positionOffsetPixels) {
        if (e != null) {
            e.a(index, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * 重置状态
     */
    private void c() {
        a = 0;
        b = 0;
        i.a();
        j = -1;
        c = -1;
        k = false;
        l = false;
        d = false;
        m = false;
    }

    /**
     * 更新滚动信息
     */
    private void d() {
        a_2 scrollInfo = this.i;
        scrollInfo.a = h.k();
        // With no reported position or no laid-out view, the snapshot falls back to position -1
        // with zero offsets.
        if (scrollInfo.a == -1) {
            scrollInfo.a();
            return;
        }
        View view = h.b(scrollInfo.a);
        if (view == null) {
            scrollInfo.a();
            return;
        }
        int leftMargin = LinearLayoutManager.l(view);
        int rightMargin = LinearLayoutManager.m(view);
        int topMargin = LinearLayoutManager.j(view);
        int bottomMargin = LinearLayoutManager.k(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int totalSize;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            leftMargin += marginLayoutParams.leftMargin;
            rightMargin += marginLayoutParams.rightMargin;
            topMargin += marginLayoutParams.topMargin;
            bottomMargin += marginLayoutParams.bottomMargin;
        }
        RecyclerView recyclerView = this.g;
        // Horizontal case: with width 1000, no margins, padding 0 and left -250, the offset is 250
        // pixels and the fraction 250 / 1000 = 0.25.
        if (h.i_2 == 0) {
            totalSize = view.getWidth() + leftMargin + rightMargin;
            int offset = view.getLeft() - leftMargin - recyclerView.getPaddingLeft();
            // 判断RTL的逻辑
            if (f.a()) {
                offset = -offset;
            }
            scrollInfo.c = -offset;
        } else {
            totalSize = view.getHeight() + topMargin + bottomMargin;
            int offset = view.getTop() - topMargin - recyclerView.getPaddingTop();
            scrollInfo.c = -offset;
        }
        if (scrollInfo.c >= 0) {
            // A zero-size page gives fraction 0 instead of dividing by zero.
            scrollInfo.b = (totalSize == 0) ? 0.0F : (float) scrollInfo.c / totalSize;
            return;
        }
        // 偏移量为负，说明偏移的page有问题即可以是view有问题
        androidx.viewpager2.widget.a_2 transitionDetector = new androidx.viewpager2.widget.a_2(h);
        // A negative offset always throws; the layout-transition message is chosen when the a_2
        // check on h reports one.
        if (transitionDetector.a()) {
            throw new IllegalStateException(
                    "Page(s) contain a ViewGroup with a LayoutTransition (or animateLayoutChanges=\"true\"), "
                            + "which interferes with the scrolling animation. Make sure to call getLayoutTransition().setAnimateParentHierarchy(false) on all ViewGroups with a LayoutTransition before an animation is started.");
        }
        throw new IllegalStateException(String.format(
                Locale.US,
                "Page can only be offset by a positive amount, not by %d",
                scrollInfo.c));
    }

    private boolean e() {
        return a == 1 || a == 4;
    }

    /**
     * Sends a state to e.b only when it changes, and drops it while phase a is 3 and the last
     * state sent is idle.
     */
    final void a(int type) {
        if (a == 3 && b == 0) {
            return;
        }
        if (b == type) {
            return;
        }
        b = type;
        if (e != null) {
            e.b(type);
        }
    }

    @Override
    public final void a(RecyclerView recyclerView, int state) {
        // state: 0 空闲，1 拖动，2 惯性滑动
        if (!(a == 1 && b == 1) && state == 1) {
            // 开始拖动
            d = false;
            a = 1;
            // A pending target becomes the drag's start page; otherwise j is kept, or read from
            // h.k() if unset.
            if (c != -1) {
                j = c;
                c = -1;
            } else if (j == -1) {
                j = h.k();
            }
            a(1);
        } else if (e() && state == 2) {
            // Settling is reported only after scroll callbacks have arrived, and k makes the next
            // scroll callback choose the target page.
            if (l) {
                a(2);
                k = true;
            }
        } else if (e() && state == 0) {
            d();
            boolean dispatchIdle = true;
            // Idle after a drag: with no scroll seen, offset 0 is reported for the current page;
            // at an exact page edge a new page is announced if it differs from j; mid-page, idle
            // is held back so the scroll callback can finish the settle.
            if (!l) {
                if (i.a != -1) {
                    a(i.a, 0f, 0);
                }
            } else if (i.c == 0) {
                if (j != i.a) {
                    b(i.a);
                }
            } else {
                dispatchIdle = false;
            }
            if (dispatchIdle) {
                a(0);
                c();
            }
        }
        if (a == 2 && state == 0 && m) {
            d();
            if (i.c == 0) {
                if (c != i.a) {
                    b(i.a == -1 ? 0 : i.a);
                }
                this.a(0);
                this.c();
            }
        }
    }

    @Override
    public final void a(RecyclerView recyclerView, int dx, int dy) {
        l = true;
        d();
        if (k) {
            k = false;
            // Forward means dy > 0, or with dy = 0, dx > 0 when f.a() is false and dx < 0 when it
            // is true; for example dx = 30 with f.a() false gives (false == false), so forward.
            boolean scrollingForward = dy > 0 || (dy == 0 && (dx < 0 == f.a()));
            // Moving forward while part-way into a page targets the next page, i.a + 1; otherwise
            // the current page is the target.
            if (scrollingForward && i.c != 0) {
                c = i.a + 1;
            } else {
                c = i.a;
            }
            if (j != c) {
                b(c);
            }
        } else if (a == 0) {
            int page = i.a;
            if (page == -1) {
                page = 0;
            }
            b(page);
        }
        int index;
        if (i.a == -1) {
            index = 0;
        } else {
            index = i.a;
        }
        a(index, i.b, i.c);
        // Settled once the target, if any, is reached at offset 0 and the last state sent is not
        // dragging; then idle is sent and all drag state is cleared.
        boolean settled = (i.a == this.c || this.c == -1)
                && i.c == 0 && this.b != 1;
        if (settled) {
            a(0);
            c();
        }
    }

    final boolean a() {
        return this.b == 0;
    }

    /**
     * Refreshes the snapshot and returns a fractional position, e.g. page 2 with fraction 0.25
     * gives 2.25.
     */
    final double b() {
        d();
        return (double) i.a + i.b;
    }

    final void b(int index) {
        if (e != null) {
            e.a(index);
        }
    }

    /**
     * Snapshot of page position a, fraction b of its size scrolled past, and pixel offset c; a()
     * resets them to -1, 0 and 0.
     */
    static final class a_2 {
        int a;
        float b;
        int c;

        final void a() {
            this.a = -1;
            this.b = 0.0F;
            this.c = 0;
        }
    }
}
