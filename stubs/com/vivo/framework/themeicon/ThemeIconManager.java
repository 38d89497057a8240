// Stand-in for the phone maker's theme-icon service (com.vivo.framework.themeicon.ThemeIconManager).
// A plain Android build has no icon-colour theme: mode 0 (normal icons) until a run sets one with
// setIconColor, which tells each registered listener as the system would.
package com.vivo.framework.themeicon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vivo.app.themeicon.IconColorListener;

public final class ThemeIconManager {
    private static final ThemeIconManager INSTANCE = new ThemeIconManager();
    private final List<IconColorListener> listeners = new CopyOnWriteArrayList<>();
    private int mode;
    private int backColor;
    private int foreColor;
    private int mainColor;

    public static ThemeIconManager getInstance() {
        return INSTANCE;
    }

    public int getIconColorMode() {
        return mode;
    }

    public int getIconBackColor() {
        return backColor;
    }

    public int getIconForeColor() {
        return foreColor;
    }

    public int getIconMainColor() {
        return mainColor;
    }

    public void registerIconColorChangeListener(IconColorListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterIconColorChangeListener(IconColorListener listener) {
        listeners.remove(listener);
    }

    public void setIconColor(int mode, int backColor, int foreColor, int mainColor) {
        this.mode = mode;
        this.backColor = backColor;
        this.foreColor = foreColor;
        this.mainColor = mainColor;
        for (IconColorListener listener : listeners) {
            listener.onIconColorChanged(mode, backColor, foreColor, mainColor, false, false);
        }
    }
}
