// Stand-in for the phone maker's Nuwa layout preloader (layout.LayoutLoader). The card engine
// stand-in draws no remote layouts, so there is nothing to preload.
package layout;

import android.content.Context;

public class LayoutLoader implements Runnable {
    public LayoutLoader(Context context, String layoutPath) {
    }

    @Override
    public void run() {
    }
}
