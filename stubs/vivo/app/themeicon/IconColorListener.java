// Stand-in for the phone maker's icon-colour listener (vivo.app.themeicon.IconColorListener).
package vivo.app.themeicon;

public abstract class IconColorListener {
    public abstract void onIconColorChanged(int mode, int backColor, int foreColor, int mainColor,
            boolean useWallPaperColorEnable, boolean checkEnable);
}
