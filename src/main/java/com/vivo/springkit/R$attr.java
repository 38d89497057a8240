/*
 * Integer ids of the springkit view attributes, held as constants in a class whose private
 * constructor keeps it from being instantiated.
 */
package com.vivo.springkit;

public final class R$attr {
    /**
     * disallowintercept_enable and touch_enable reappear in R$styleable.NestedScrollLayout, and
     * the rl_ ids fill indices 16 to 25 of NestedScrollRefreshLoadMoreLayout.
     */
    public static final int disallowintercept_enable = 0x7f0300e7;
    public static final int rl_disallow_intercept_enable = 0x7f0301f0;
    public static final int rl_load_more_enabled = 0x7f0301f1;
    public static final int rl_load_more_footer_index = 0x7f0301f2;
    public static final int rl_load_more_footer_max_offset = 0x7f0301f3;
    public static final int rl_nested_scrolling_enable = 0x7f0301f4;
    public static final int rl_refresh_enabled = 0x7f0301f5;
    public static final int rl_refresh_header_index = 0x7f0301f6;
    public static final int rl_refresh_header_max_offset = 0x7f0301f7;
    public static final int rl_swipe_target_index = 0x7f0301f8;
    public static final int rl_touch_enable = 0x7f0301f9;
    public static final int touch_enable = 0x7f03026d;

    private R$attr() {
    }
}
