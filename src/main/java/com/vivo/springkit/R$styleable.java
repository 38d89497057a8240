/*
 * Attribute arrays and index constants for the springkit layouts. Each int array lists attribute
 * ids, and each Name_attr constant gives that attribute's position within its array. These
 * positions are used to read values from a TypedArray obtained with the array. The class holds
 * only static constants and cannot be instantiated.
 */
package com.vivo.springkit;

public final class R$styleable {
    /**
     * Index 0 of NestedScrollLayout, which holds the same id as R$attr.disallowintercept_enable.
     */
    public static final int NestedScrollLayout_disallowintercept_enable = 0x00000000;
    /**
     * Its two ids are in ascending order, and the index constants around it must keep matching
     * that order if entries are added.
     */
    public static final int[] NestedScrollLayout = {0x7f0300e7, 0x7f03026d};
    /**
     * Index 1 points at the id of R$attr.touch_enable.
     */
    public static final int NestedScrollLayout_touch_enable = 0x00000001;
    /**
     * Indices 0 through 0x1c follow the alphabetical order of the attribute names and address the
     * 29-entry array below.
     */
    public static final int NestedScrollRefreshLoadMoreLayout_default_to_loading_more_scrolling_duration = 0x00000000;
    public static final int NestedScrollRefreshLoadMoreLayout_default_to_refreshing_scrolling_duration = 0x00000001;
    public static final int NestedScrollRefreshLoadMoreLayout_drag_ratio = 0x00000002;
    public static final int NestedScrollRefreshLoadMoreLayout_is_reverse_order = 0x00000003;
    public static final int NestedScrollRefreshLoadMoreLayout_load_more_complete_delay_duration = 0x00000004;
    public static final int NestedScrollRefreshLoadMoreLayout_load_more_complete_to_default_scrolling_duration = 0x00000005;
    public static final int NestedScrollRefreshLoadMoreLayout_load_more_enabled = 0x00000006;
    public static final int NestedScrollRefreshLoadMoreLayout_load_more_final_drag_offset = 0x00000007;
    public static final int NestedScrollRefreshLoadMoreLayout_load_more_trigger_offset = 0x00000008;
    public static final int NestedScrollRefreshLoadMoreLayout_refresh_complete_delay_duration = 0x00000009;
    public static final int NestedScrollRefreshLoadMoreLayout_refresh_complete_to_default_scrolling_duration = 0x0000000a;
    public static final int NestedScrollRefreshLoadMoreLayout_refresh_enabled = 0x0000000b;
    public static final int NestedScrollRefreshLoadMoreLayout_refresh_final_drag_offset = 0x0000000c;
    public static final int NestedScrollRefreshLoadMoreLayout_refresh_trigger_offset = 0x0000000d;
    public static final int NestedScrollRefreshLoadMoreLayout_release_to_loading_more_scrolling_duration = 0x0000000e;
    public static final int NestedScrollRefreshLoadMoreLayout_release_to_refreshing_scrolling_duration = 0x0000000f;
    /**
     * From here to index 0x19 the entries line up with the rl_ ids in R$attr; index 0x10 is 16,
     * the element equal to rl_disallow_intercept_enable.
     */
    public static final int NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable = 0x00000010;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled = 0x00000011;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_index = 0x00000012;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset = 0x00000013;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable = 0x00000014;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled = 0x00000015;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_refresh_header_index = 0x00000016;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset = 0x00000017;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_swipe_target_index = 0x00000018;
    /**
     * For example, index 0x19, which is 25, reads element 25, the same id as
     * R$attr.rl_touch_enable.
     */
    public static final int NestedScrollRefreshLoadMoreLayout_rl_touch_enable = 0x00000019;
    public static final int NestedScrollRefreshLoadMoreLayout_swipe_style = 0x0000001a;
    public static final int NestedScrollRefreshLoadMoreLayout_swiping_to_load_more_to_default_scrolling_duration = 0x0000001b;
    public static final int NestedScrollRefreshLoadMoreLayout_swiping_to_refresh_to_default_scrolling_duration = 0x0000001c;
    /**
     * Element order matches the index constants, so a lookup with index n reads the attribute
     * named by the constant whose value is n.
     */
    public static final int[] NestedScrollRefreshLoadMoreLayout = {0x7f03009e, 0x7f03009f, 0x7f0300f2, 0x7f030148, 0x7f03019a, 0x7f03019b, 0x7f03019c, 0x7f03019d, 0x7f03019e, 0x7f0301e4, 0x7f0301e5, 0x7f0301e6, 0x7f0301e7, 0x7f0301e8, 0x7f0301ed, 0x7f0301ee, 0x7f0301f0, 0x7f0301f1, 0x7f0301f2, 0x7f0301f3, 0x7f0301f4, 0x7f0301f5, 0x7f0301f6, 0x7f0301f7, 0x7f0301f8, 0x7f0301f9, 0x7f030239, 0x7f03023a, 0x7f03023b};

    private R$styleable() {
    }
}
