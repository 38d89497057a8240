// Stand-in for the maker's OriginUI fork of Animatable2Compat (not served): the served
// androidx interface under the fork's name.
package com.originui.widget.drawable.animated;

public interface Animatable2Compat
        extends androidx.vectordrawable.graphics.drawable.Animatable2Compat {
}
