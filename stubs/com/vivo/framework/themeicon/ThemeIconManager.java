/*
 * Stand-in for the phone's theme service client com.vivo.framework.themeicon.ThemeIconManager (the
 * vendor ROM provides the real class). It holds the system colour, fillet and icon-colour values in
 * this process; setSystemColors / setIconColors play the theme app's part: they store new values and
 * notify the registered listeners, as the theme service does when the user picks a theme.
 */
package com.vivo.framework.themeicon;

import java.util.ArrayList;
import java.util.List;

public class ThemeIconManager {
    public interface SystemColorWheelChangeListener {
        void onSystemColorWheelChange();
    }

    public interface SystemColorChangeListener {
        void onSystemColorChange();
    }

    public interface SystemFilletChangeListener {
        void onSystemFilletChange();
    }

    public interface IconColorChangeListener {
        void onIconColorChange();
    }

    private static final ThemeIconManager INSTANCE = new ThemeIconManager();

    private final List<Object> listeners = new ArrayList<>();
    private int systemColorMode = -1;
    private int[] systemColorWheel;
    private int primaryColor = -1;
    private int secondaryColor = -1;
    private int filletLevel = -1;
    private int fillet = -1;
    private int iconColorMode;
    private int iconForeColor;
    private int iconMainColor;
    private int iconBackColor;

    public static ThemeIconManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean registerSystemColorWheelChangeListener(SystemColorWheelChangeListener l) {
        return l != null && listeners.add(l);
    }

    public synchronized boolean registerSystemColorChangeListener(SystemColorChangeListener l) {
        return l != null && listeners.add(l);
    }

    public synchronized boolean registerSystemFilletChangeListener(SystemFilletChangeListener l) {
        return l != null && listeners.add(l);
    }

    public synchronized boolean registerIconColorChangeListener(IconColorChangeListener l) {
        return l != null && listeners.add(l);
    }

    public synchronized boolean unregisterIconColorChangeListener(IconColorChangeListener l) {
        return listeners.remove(l);
    }

    public int getSystemColorMode() {
        return systemColorMode;
    }

    public int[] getSystemColorWheelIntArray() {
        return systemColorWheel;
    }

    public int getSystemPrimaryColor() {
        return primaryColor;
    }

    public int getSystemSecondaryColor() {
        return secondaryColor;
    }

    public int getSystemFilletLevel() {
        return filletLevel;
    }

    public int getSystemFillet() {
        return fillet;
    }

    public int getIconColorMode() {
        return iconColorMode;
    }

    public int getIconForeColor() {
        return iconForeColor;
    }

    public int getIconMainColor() {
        return iconMainColor;
    }

    public int getIconBackColor() {
        return iconBackColor;
    }

    /** The theme app's side: a new system colour mode, wheel, primary and secondary colour. */
    public void setSystemColors(int mode, int[] wheel, int primary, int secondary) {
        systemColorMode = mode;
        systemColorWheel = wheel;
        primaryColor = primary;
        secondaryColor = secondary;
        for (Object l : snapshot()) {
            if (l instanceof SystemColorWheelChangeListener) ((SystemColorWheelChangeListener) l).onSystemColorWheelChange();
            if (l instanceof SystemColorChangeListener) ((SystemColorChangeListener) l).onSystemColorChange();
        }
    }

    /** The theme app's side: a new icon colour mode (1 or 2 tint, else none) with its three colours. */
    public void setIconColors(int mode, int fore, int main, int back) {
        iconColorMode = mode;
        iconForeColor = fore;
        iconMainColor = main;
        iconBackColor = back;
        for (Object l : snapshot()) {
            if (l instanceof IconColorChangeListener) ((IconColorChangeListener) l).onIconColorChange();
        }
    }

    private synchronized List<Object> snapshot() {
        return new ArrayList<>(listeners);
    }
}
