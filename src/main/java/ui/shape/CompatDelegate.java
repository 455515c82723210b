/*
 * Bundles many unrelated callback interfaces into one object, whose behaviour depends on what was
 * stored in delegate, with kind recording which constructor built it. Each constructor stores a
 * target, such as an EditText or TextView helper, a ContentInfo or its builder, the application
 * context or a node provider. Most callbacks cast delegate to the one type they need, so calling a
 * callback on an instance built for another role throws ClassCastException. Only toString reads
 * kind; every other method relies on the delegate's runtime type alone.
 */
package ui.shape;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.ActionMenuView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.T_2;
import androidx.core.view.v0_2;
import androidx.fragment.app.C_2;
import androidx.fragment.app.W_2;
import androidx.profileinstaller.ProfileInstallReceiver;

import app.accessibility.NodeInfo;
import app.accessibility.NodeProvider;
import app.accessibility.ViewCommand;
import app.blur.BlurResultListener;
import app.coordinator.ChildLayoutParams;
import app.emoji.TextViewEmojiHelper;
import app.font.FontCallback;
import app.menu.CascadingPopup;
import app.menu.HoverRunnable;
import app.menu.MenuCallback;
import app.menu.MenuInfo;
import app.menu.MenuItemModel;
import app.menu.MenuModel;
import app.menu.PresenterCallback;
import app.menu.SubMenuModel;
import app.menuview.ActionPresenter;
import app.menuview.ItemHoverListener;
import app.menuview.MenuItemClickListener;
import app.menuview.ToolbarMenuCallbacks;
import app.responsive.ResponsiveViewUtils;
import app.snackbar.ManagerCallback;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.torviria.core.blur.VBlurRelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ui.widget.ViewCallback;

public class CompatDelegate implements BlurResultListener, androidx.core.view.e, androidx.core.view.g_2,
        androidx.emoji2.text.g_2, androidx.emoji2.text.m_2, androidx.core.os.a_2, androidx.profileinstaller.e,
        ViewCommand, ItemHoverListener, PresenterCallback, MenuCallback, FontCallback, androidx.core.view.r_2 {
    public static CompatDelegate instance = null;
    /**
     * Set once by each constructor; the only reader is toString, where 11 marks a ContentInfo
     * wrapper.
     */
    public final int kind;
    /**
     * The object the callbacks forward to; its runtime type must match the callback being invoked,
     * as noted for each method below.
     */
    public Object delegate;

    /**
     * Records kind only; delegate stays null, so any callback here that dereferences it throws
     * NullPointerException.
     */
    public CompatDelegate(int kind, boolean value) {
        this.kind = kind;
    }

    /**
     * The caller picks both kind and delegate and must keep them consistent with the callbacks it
     * will use.
     */
    public CompatDelegate(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    public CompatDelegate(EditText delegate) {
        this.kind = 7;
        this.delegate = new ViewCallback(delegate);
    }

    public CompatDelegate(TextView delegate) {
        this.kind = 8;
        this.delegate = new TextViewEmojiHelper(delegate);
    }

    public CompatDelegate(ContentInfo delegate) {
        this.kind = 11;
        // getClass throws NullPointerException for a null ContentInfo, so a null is rejected
        // before it can be stored.
        delegate.getClass();
        this.delegate = delegate;
    }

    public CompatDelegate(ClipData clip, int source) {
        this.kind = 10;
        // Stores what the static call returns for the clip and source, not the ClipData itself.
        this.delegate = androidx.core.view.d.e(clip, source);
    }

    public CompatDelegate(int val) {
        this.kind = val;
        // A val of 2 gets a plain Object as delegate and creates a main-looper Handler whose
        // callback is a ManagerCallback bound to this; every other value gets a NodeProvider bound
        // to this.
        switch (val) {
            case 2:
                this.delegate = new Object();
                new Handler(Looper.getMainLooper(), new ManagerCallback(this));
                return;
            default:
                this.delegate = new NodeProvider(this);
                return;
        }
    }

    public CompatDelegate(Context delegate) {
        this.kind = 12;
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held.
        this.delegate = delegate.getApplicationContext();
    }

    /**
     * Throws UnsupportedClassVersionError on API 29 and above and returns normally below it, so it
     * works as a guard called before legacy-only code.
     */
    public static void ensureLegacyApi() {
        if (Build.VERSION.SDK_INT >= 29) {

            throw new UnsupportedClassVersionError("This function can only be used for API Level < 29.");
        }
    }

    public void flushHostActions() {
        ((androidx.fragment.app.v_2) delegate).v.L();
    }

    /**
     * Always returns false, so no accessibility action is reported as handled.
     */
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    @Override
    public void onCloseMenu(MenuModel menu, boolean closeAll) {
        // When a submenu closes, the root of its parent menu is closed too; the presenter's
        // callback, if set, is then told in either case. delegate must be an ActionPresenter.
        if (menu instanceof SubMenuModel) ((SubMenuModel) menu).parentMenu.getRootMenu().close(false);
        PresenterCallback callback = ((ActionPresenter) delegate).callback;
        if (callback != null) {
            callback.onCloseMenu(menu, closeAll);
        }
    }

    @Override
    public void onMenuModeChange(MenuModel destComponent) {
        // delegate must be an ActionMenuView; the event is dropped when its ToolbarMenuCallbacks
        // field is null.
        ToolbarMenuCallbacks presenter = ((ActionMenuView) delegate).v;
        if (presenter != null) {
            presenter.onMenuModeChange(destComponent);
        }
    }

    @Override
    public Object c() {
        return this;
    }

    @Override
    public void onItemHoverExit(MenuModel menu, MenuItemModel item) {
        CascadingPopup presenter = (CascadingPopup) delegate;
        // Removes only the callbacks that onItemHoverEnter posted with this menu as token, so
        // leaving an item cancels a pending 200 ms hover task for that menu.
        presenter.hoverHandler.removeCallbacksAndMessages(menu);
    }

    @RequiresApi(31)
    @Nullable
    @Override
    public ClipData e() {
        // Requires delegate to be a ContentInfo, as built by the kind-11 constructor; see m().
        return m().getClip();
    }

    @Override
    public boolean perform(View view) {
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) delegate;
        // Nothing moves and false is returned when s(view) is false.
        if (swipeDismissBehavior.s(view)) {
            WeakHashMap weakHashMap = T_2.a;
            // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
            boolean isRtl = view.getLayoutDirection() == 1;
            int i = swipeDismissBehavior.d;
            // The view moves by its full width: left (negative) when d is 0 in RTL or 1 in LTR,
            // otherwise right. Example: width 300, LTR, d of 1 gives offsetLeftAndRight(-300).
            view.offsetLeftAndRight((i == 0 && isRtl) || (i == 1 && !isRtl) ? -view.getWidth() : view.getWidth());
            // Alpha 0 hides the view at its new offset, and true reports the action handled.
            view.setAlpha(0.0f);
            return true;
        }
        return false;
    }

    @RequiresApi(31)
    @NonNull
    @Override
    public androidx.core.view.h_2 g() {
        // Builds the ContentInfo from the ContentInfo.Builder in delegate and wraps it in a new
        // kind-11 CompatDelegate, so the result's toString reads ContentInfoCompat{...}.
        return new androidx.core.view.h_2(new CompatDelegate(((ContentInfo.Builder) delegate).build()));
    }

    @Override
    public void h(int resultCode, Serializable data) {
        // Maps the installer result code to its name for logging, then passes the code on to the
        // receiver; 9 and any code outside 1 to 11 log an empty message.
        String resultMsg = "";
        switch (resultCode) {
            case 1:
                resultMsg = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                resultMsg = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                resultMsg = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                resultMsg = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                resultMsg = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                resultMsg = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                resultMsg = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                resultMsg = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                resultMsg = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                resultMsg = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }

        // Only codes 6, 7 and 8 log as errors, and they cast data to Throwable, so for these codes
        // data must be a Throwable or null or the cast throws ClassCastException.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", resultMsg, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", resultMsg);
        }

        ((ProfileInstallReceiver) this.delegate).setResultCode(resultCode);
    }

    @Override
    public void onBlurResult(boolean result) {
        VBlurRelativeLayout vBlurRelativeLayout = (VBlurRelativeLayout) this.delegate;
        // The result is stored on the layout before logging and styling, and b is called with it
        // whatever its value.
        vBlurRelativeLayout.h = result;
        com.torviria.core.utils.f_2.b("VBlurRelativeLayoutBase", "blurBackground-result:" + result);
        // On success setMaterialForceUpdateBg(false) and setMaterialGroupID(0) are invoked by
        // name, and a ColorDrawable of 0, which is fully transparent, becomes the background; on
        // failure the background is left as it was.
        if (result) {
            com.torviria.core.utils.d.e(vBlurRelativeLayout, vBlurRelativeLayout.d_2);
            reflect.w_2.invokeHiddenMethod(vBlurRelativeLayout, "setMaterialForceUpdateBg", new Class[]{boolean.class}, new Object[]{false});
            reflect.w_2.invokeHiddenMethod(vBlurRelativeLayout, "setMaterialGroupID", new Class[]{int.class}, new Object[]{0});
        }
        if (result) {
            vBlurRelativeLayout.setBackground(new ColorDrawable(0));
        }
        vBlurRelativeLayout.b(vBlurRelativeLayout, result);

    }

    @Override
    public boolean onOpenSubMenu(MenuModel subMenu) {
        ActionPresenter presenter = (ActionPresenter) delegate;
        // The presenter's own menu is never forwarded; the callback is only asked about real
        // submenus.
        if (subMenu == presenter.menu) return false;
        // subMenu must be a SubMenuModel here; the getClass calls below throw NullPointerException
        // if its item or the presenter is null.
        SubMenuModel openedSubMenu = (SubMenuModel) subMenu;
        openedSubMenu.item.getClass();
        presenter.getClass();
        PresenterCallback cb = presenter.callback;
        // The answer is the callback's own, or false when no callback is set.
        return cb != null && cb.onOpenSubMenu(openedSubMenu);
    }

    @Override
    public int k() {
        return m().getFlags();
    }

    @Override
    public void l() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public ContentInfo m() {
        // Single cast behind e, k, t and toString; throws ClassCastException unless delegate is a
        // ContentInfo.
        return (ContentInfo) delegate;
    }

    @Override
    public void n(ResponsiveViewUtils callback) {
        androidx.emoji2.text.a_2 threadFactory = new androidx.emoji2.text.a_2("EmojiCompatInitializer");
        // No core threads, at most one worker and an unbounded LinkedBlockingDeque, so queued
        // tasks run one at a time in order and the idle worker ends after 15 seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // The task receives this object, the callback and the executor itself.
        threadPoolExecutor.execute(new androidx.emoji2.text.i_2(this, callback, threadPoolExecutor));
    }

    @Override
    public void onItemHoverEnter(MenuModel menu, MenuItemModel item) {
        CascadingPopup presenter = (CascadingPopup) delegate;
        // A null token removes every pending hover callback on the handler, not only this menu's.
        presenter.hoverHandler.removeCallbacksAndMessages(null);
        ArrayList<MenuInfo> menuItems = presenter.showingMenus;
        int index = -1;
        // Linear search by identity for the showing entry of the hovered menu; index stays -1 when
        // the menu is not showing, and then nothing is posted.
        for (int i = 0, size = menuItems.size(); i < size; i++) {
            if (menu == menuItems.get(i).menu) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            index++;
            // The entry after the hovered one, or null when the hovered menu is the last shown.
            // Example: with [A, B] showing, hovering in A gives B and hovering in B gives null.
            MenuInfo nextEntry = index < menuItems.size() ? menuItems.get(index) : null;
            Runnable task = new HoverRunnable(this, nextEntry, item, menu);
            // uptimeMillis is the clock postAtTime uses; menu is the token so onItemHoverExit can
            // cancel this task before the 200 ms delay runs out.
            long time = SystemClock.uptimeMillis() + 200L;
            presenter.hoverHandler.postAtTime(task, menu, time);
        }
    }

    @RequiresApi(31)
    @Override
    public void p(@NonNull Bundle bundle) {
        // delegate must be a ContentInfo.Builder, as it must for s and w.
        androidx.core.view.d.k((ContentInfo.Builder) delegate, bundle);
    }

    @Override
    public boolean q(CharSequence seq, int start, int end, androidx.emoji2.text.t_2 metadata) {
        // delegate must be the String this instance matches against.
        String emojiString = (String) delegate;
        // Returns false once the text in [start, end) equals that string, and true for any other
        // span.
        if (TextUtils.equals(seq.subSequence(start, end), emojiString)) {
            // Example: c = 9 (binary 1001) becomes (9 & 3) | 4 = 5, while c = 7 stays 7.
            int flag = metadata.c;
            // Keep the two low bits and set bit 4.
            metadata.c = (flag & 3) | 4;
            return false;
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem item) {
        // With no listener on the ActionMenuView, the selection is not consumed.
        MenuItemClickListener presenter = ((ActionMenuView) delegate).A;
        if (presenter != null) {
            // The listener must be a ToolbarMenuCallbacks. A CopyOnWriteArrayList iterates over a
            // snapshot, so changes to the list during the loop are not seen; the first callback
            // whose a.o() returns true ends the search with true.
            for (C_2 callback : (CopyOnWriteArrayList<C_2>) ((ToolbarMenuCallbacks) presenter).toolbar.H.c) {
                if (callback.a.o()) {
                    return true;
                }
            }
        }
        return false;
    }

    @RequiresApi(31)
    @Override
    public void s(@NonNull Uri url) {
        androidx.core.view.d.j((ContentInfo.Builder) delegate, url);
    }

    @Override
    public int t() {
        return m().getSource();
    }

    @NonNull
    @Override
    public String toString() {
        // Only kind 11 has its own form, printing the wrapped ContentInfo; every other kind falls
        // back to Object.toString.
        switch (kind) {
            case 11:
                return "ContentInfoCompat{" + m() + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public void u() {
        ((W_2) delegate).a();
    }

    /**
     * Always returns null, as does findTabByIndex below, so no tab is ever found through this
     * object.
     */
    public NodeInfo findTabForPosition(int position) {
        return null;
    }

    public NodeInfo findTabByIndex(int index) {
        return null;
    }

    @Override
    public v0_2 v(View view, v0_2 insets) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) delegate;
        // Objects.equals also treats two nulls as equal; insets equal to the stored o skip all
        // work, including requestLayout, and the insets are returned unchanged either way.
        if (!Objects.equals(coordinatorLayout.o, insets)) {
            coordinatorLayout.o = insets;
            // p records whether insets.d() is positive.
            boolean hasTopInset = insets.d() > 0;
            coordinatorLayout.p = hasTopInset;
            // Drawing is skipped only when that flag is false and there is no background, so the
            // layout draws whenever it has either one.
            coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.getBackground() == null);
            androidx.core.view.t0_2 insetsImpl = insets.a;
            if (!insetsImpl.m()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = coordinatorLayout.getChildAt(i);
                    WeakHashMap weakHashMap = T_2.a;
                    if (childAt.getFitsSystemWindows()) {
                        if (((ChildLayoutParams) childAt.getLayoutParams()).behavior != null) {
                            if (insetsImpl.m()) {
                                break;
                            }
                        }
                    }
                }
            }
            // Layout is requested once per change, after the flags are set.
            coordinatorLayout.requestLayout();
        }
        return insets;
    }

    @RequiresApi(31)
    @Override
    public void w(int flags) {
        androidx.core.view.d.i((ContentInfo.Builder) delegate, flags);
    }

    public void applyTypeface(Typeface tf) {
        // delegate must be the b_2 instance; h(false) runs only when j(tf) returns true.
        com.google.android.material.internal.b_2 delegate = (com.google.android.material.internal.b_2) this.delegate;
        if (delegate.j(tf)) {
            delegate.h(false);
        }
    }
}
