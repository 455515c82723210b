/*
 * Resolves a widget base class and its onActive, onInactive and deep-shortcut methods by
 * reflection once, inside a lazily created shared instance. Callers then use it to test whether a
 * view derives from that class and to invoke onActive on it. Lookups run in sequence, so if one
 * fails the fields resolved before it keep their values and the later ones stay null; each caller
 * checks its field for null first.
 */
package a.a.b.a.display;

import android.view.View;

import java.lang.reflect.Method;

/**
 * 负责 Widget 激活与未激活状态的相关处理
 */
public final class WidgetAnimHelper {
    // Widget 的父类全路径
    private static final String BBK_WIDGET_PATH = "com.vivo.common.widget.BBKAnimWidgetBase";

    /**
     * Holds the single instance built by getInstance.
     */
    public static WidgetAnimHelper helper;

    public Class widgetClass;
    public Method onActiveMethod;
    public Method onInactiveMethod;
    public Method deepShortcutsMethod;

    /**
     * Exceptions are swallowed, so a missing class leaves every field null and the helper acts as
     * a no-op.
     */
    public WidgetAnimHelper() {
        try {
            widgetClass = Class.forName(BBK_WIDGET_PATH);
            onActiveMethod = widgetClass.getMethod("onActive", int.class, int.class);
            onInactiveMethod = widgetClass.getMethod("onInactive", int.class);

            deepShortcutsMethod = widgetClass.getMethod("getWidgetDeepShortcutsData");

            new StringBuilder("init onActive success ").append(onActiveMethod == null)
                    .append(";onInactive success ").append(onInactiveMethod == null)
                    .append(";getWidgetDeepShortcutsData success ").append(deepShortcutsMethod == null);
        } catch (Exception e) {
        }
    }

    /**
     * 获取 Helper 实例化对象
     *
     * @return WidgetAnimHelper 对象
     */
    public static WidgetAnimHelper getInstance() {
        // Locking on the class makes the null check and the creation one step, so concurrent first
        // calls still build only one instance.
        synchronized (WidgetAnimHelper.class) {
            if (helper == null) {
                helper = new WidgetAnimHelper();
            }
            return helper;
        }
    }

    /**
     * 回调 Widget onActive() 方法
     *
     * @param view   当前 view
     * @param action 当前的 action
     * @param type   当前的类型
     */
    public final void callOnActive(Object view, int action, int type) {
        // Does nothing when the method was not resolved; invocation errors, such as passing an
        // object that is not a widget, are swallowed.
        if (onActiveMethod == null) {
            return;
        }
        try {
            onActiveMethod.invoke(view, action, type);
        } catch (Exception e) {
            new StringBuilder("onActive error, ").append(view);
        }
    }

    /**
     * 通过反射判断当前 view 是否为继承自 BBKAnimWidgetBase 的小组件
     *
     * @param view 当前 View
     * @return boolean
     */
    public final boolean isWidget(View view) {
        boolean is = false;
        // With no resolved base class every view is reported as not a widget, and a null view also
        // yields false.
        if (widgetClass == null) {
            return is;
        }
        try {
            if (view != null) {
                Class clz = view.getClass();
                is = widgetClass.isAssignableFrom(clz);
            }
        } catch (Exception e) {
        }
        return is;
    }
}
