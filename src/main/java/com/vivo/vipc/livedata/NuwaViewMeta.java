package com.vivo.vipc.livedata;

/**
 * The card layout of a producer's live data, and who hears the card's clicks and exposures.
 */
public interface NuwaViewMeta {
    String getNuwaLayoutPath();

    NuwaViewListener getNuwaViewListener();
}
