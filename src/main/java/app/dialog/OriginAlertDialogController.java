/*
 * Builds a platform AlertDialog through an AlertDialog.Builder while meeting the a_2 interface.
 * Each setter ORs its own bit into the inherited field a, forwards its value to the builder and
 * returns this for chaining. a() creates the dialog and, depending on the bits in a, adjusts the
 * padding of field c. It also makes sure the dim is non-zero and passes field g to
 * setOnShowListener. n() recolours the dialog's buttons based on the ROM version, the theme main
 * color, an optional global theme color and the delete or ok flags taken from the style number. It
 * logs failures instead of throwing them.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;

import com.originui.core.utils.VGlobalThemeUtils;
import com.originui.core.utils.VLogUtils;
import com.originui.core.utils.VPixelUtils;
import com.originui.core.utils.VRomVersionUtils;
import com.originui.core.utils.VTextWeightUtils;
import com.originui.core.utils.VThemeIconUtils;
import com.originui.widget.dialog.R;
import com.originui.widget.dialog.a_2;

public class OriginAlertDialogController extends a_2 {
    public AlertDialog.Builder builder = null;
    public boolean isDeleteButton = false;
    public boolean isOkButton = false;

    public OriginAlertDialogController(Context context, int i) {
        super(context, i);
        // Non-positive styles select the system alert theme; -3/-6 mark a delete button, -2/-5 an ok button.
        if (-3 == i || -6 == i) {
            this.isDeleteButton = true;
        }
        if (-2 == i || -5 == i) {
            this.isOkButton = true;
        }
        // getIdentifier returns 0 when the named style is absent, so i can still be 0 after this
        // lookup.
        if (i <= 0) {
            i = context.getResources().getIdentifier("Theme.Vigour.Light.Dialog.Alert", "style", "vivo");
        } else {
            // Only a positive style wraps b, so later title and resource lookups through b resolve
            // against the library's alert style.
            this.b = new ContextThemeWrapper(this.b, R.style.Vigour_VDialog_Alert);
        }
        // A positive id, whether passed in or resolved by name, is used as the theme; otherwise
        // the single-argument constructor falls back to the context's default dialog theme.
        if (i > 0) {
            this.builder = new AlertDialog.Builder(context, i);
        } else {
            this.builder = new AlertDialog.Builder(context);
        }
    }

    @Override
    public a_2 i(int i) {
        this.a |= 1;
        // The title text is resolved through b rather than the builder, so it follows b's theme
        // wrapper.
        this.builder = this.builder.setTitle(this.b.getText(i));
        return this;
    }

    @Override
    public a_2 k(CharSequence charSequence) {
        // The cast throws ClassCastException unless the superclass call returns an instance of
        // this class.
        return (OriginAlertDialogController) super.k(charSequence);
    }

    @Override
    public a_2 f(int i) {
        this.a |= 16;
        this.builder = this.builder.setMessage(i);
        return this;
    }

    @Override
    public a_2 l(CharSequence charSequence) {
        return (OriginAlertDialogController) super.l(charSequence);
    }

    @Override
    public a_2 j(View view) {
        this.a |= 524288;
        // Any view other than c is wrapped in a vertical LinearLayout whose bottom padding comes
        // from originui_dialog_button_panel_top_stub; c itself is passed to the builder unwrapped.
        if (this.c != view) {
            LinearLayout linearLayout = new LinearLayout(this.b);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(0, 0, 0, this.b.getResources().getDimensionPixelSize(R.dimen.originui_dialog_button_panel_top_stub));
            linearLayout.addView(view);
            this.builder = this.builder.setView(linearLayout);
        } else {
            this.builder = this.builder.setView(view);
        }
        return this;
    }

    @Override
    public a_2 g(int i, DialogInterface.OnClickListener onClickListener) {
        // The negative and positive button setters each record a separate bit in a before
        // forwarding the string resource and click listener.
        this.a |= 2097152;
        this.builder = this.builder.setNegativeButton(i, onClickListener);
        return this;
    }

    @Override
    public a_2 h(int i, DialogInterface.OnClickListener onClickListener) {
        this.a |= 1048576;
        this.builder = this.builder.setPositiveButton(i, onClickListener);
        return this;
    }

    @Override
    public Dialog a() {
        AlertDialog alertDialog = this.builder.create();
        m(alertDialog);
        if (this.c != null) {
            int i = this.a;
            // i % 524288 keeps only the bits of a below 524288, and the padding is changed only
            // when that remainder is at most 32768. For example, a holding just 1 and 16 gives 17,
            // so the padding is applied. A bit of 65536 gives a remainder above 32768, so the
            // padding is skipped. Bits of 524288 and above never affect this test.
            if (!(i % 524288 > 32768)) {
                // Bit 8192 selects the loading padding pair over the centered-content pair; in
                // both, the top padding is zero whenever e() returns true.
                if ((i & 8192) == 8192) {
                    this.c.setPadding(0, e() ? 0 : this.b.getResources().getDimensionPixelSize(R.dimen.originui_dialog_loading_padding_top_no_title), 0, this.b.getResources().getDimensionPixelSize(R.dimen.originui_dialog_loading_content_padding_bottom_no_button));
                } else {
                    this.c.setPadding(0, e() ? 0 : this.b.getResources().getDimensionPixelSize(R.dimen.originui_dialog_center_content_padding_top_no_title), 0, this.b.getResources().getDimensionPixelSize(R.dimen.originui_dialog_center_content_padding_bottom_no_button));
                }
            }
        }
        // Only a dim of exactly zero is replaced, with 0.6 in night mode and 0.3 otherwise; any
        // other dim already on the window is kept.
        if (alertDialog.getWindow().getAttributes().dimAmount == 0.0f) {
            boolean isNightMode = VThemeIconUtils.isNightMode(this.b);
            alertDialog.getWindow().setDimAmount(isNightMode ? 0.6f : 0.3f);
        }
        alertDialog.setOnShowListener(this.g);
        return alertDialog;
    }

    @Override
    public void n(Dialog dialog) {
        // Any exception in the styling below, such as a null from getButton when a button is
        // absent, is caught and logged. Styling applied before the failure stays in place.
        try {
            if (dialog instanceof AlertDialog) {
                // Stays 0 unless a global theme is applied and the lookup finds
                // dialog_btn_text_normal_light.
                int globalTextColorId = 0;
                if (VDialogUtils.isGlobalThemeApplied(this.b)) {
                    globalTextColorId = VGlobalThemeUtils.getGlobalIdentifier(this.b, "dialog_btn_text_normal_light", "color", "vivo");
                }
                // On ROM 13 or later there are two paths. The first runs when a theme main color
                // is set, no global text color was found, and following the system color is not
                // fully active. The second covers every other case on those ROMs. Earlier ROMs use
                // the final else branch.
                if (VRomVersionUtils.getMergedRomVersion(this.b) >= 13.0f) {
                    if (VThemeIconUtils.themeMainColorSet && globalTextColorId == 0 && (!VThemeIconUtils.getFollowSystemColor() || !VThemeIconUtils.isSystemColorModeEnable())) {
                        int themeMainColor = VThemeIconUtils.getThemeMainColor(this.b);
                        // Button ids -1, -2 and -3 are the platform's positive, negative and
                        // neutral buttons. globalTextColorId is always 0 on this path, so each
                        // ternary here picks themeMainColor.
                        if (!this.isOkButton && !this.isDeleteButton) {
                            ((AlertDialog) dialog).getButton(-1).setTextColor(globalTextColorId != 0 ? this.b.getResources().getColor(globalTextColorId) : themeMainColor);
                            ((AlertDialog) dialog).getButton(-2).setTextColor(globalTextColorId != 0 ? this.b.getResources().getColor(globalTextColorId) : themeMainColor);
                            ((AlertDialog) dialog).getButton(-3).setTextColor(globalTextColorId != 0 ? this.b.getResources().getColor(globalTextColorId) : themeMainColor);
                        } else {
                            // A delete button gets the delete color and background, and only on
                            // the positive button; in both cases the negative and neutral buttons
                            // get the cancel color.
                            if (this.isDeleteButton) {
                                ((AlertDialog) dialog).getButton(-1).setTextColor(this.b.getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                                ((AlertDialog) dialog).getButton(-1).setBackground(this.b.getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_del));
                            } else {
                                ((AlertDialog) dialog).getButton(-1).setTextColor(themeMainColor);
                                // mutate() gives this drawable its own state, so setting a 3 dp
                                // stroke in the theme color does not change other drawables loaded
                                // from the same resource.
                                Drawable okBackground = this.b.getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_ok).mutate();
                                // Tint the ok button outline with the theme color
                                if (okBackground instanceof GradientDrawable) {
                                    ((GradientDrawable) okBackground).setStroke(VPixelUtils.dp2Px(3.0f), themeMainColor);
                                }
                                ((AlertDialog) dialog).getButton(-1).setBackground(okBackground);
                            }
                            ((AlertDialog) dialog).getButton(-2).setTextColor(this.b.getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                            ((AlertDialog) dialog).getButton(-3).setTextColor(this.b.getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                        }
                    } else if (!this.isOkButton && !this.isDeleteButton) {
                        // Without the ok or delete flag, this path changes only the positive
                        // button's text weight and leaves every color as it was.
                        VTextWeightUtils.setTextWeight60(((AlertDialog) dialog).getButton(-1));
                    } else {
                        if (this.isDeleteButton) {
                            ((AlertDialog) dialog).getButton(-1).setTextColor(this.b.getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                            ((AlertDialog) dialog).getButton(-1).setBackground(this.b.getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_del));
                        } else {
                            ((AlertDialog) dialog).getButton(-1).setTextColor(this.b.getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_ok));
                            ((AlertDialog) dialog).getButton(-1).setBackground(this.b.getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_ok));
                        }
                        // Ok and delete buttons get text weight 70, while plain dialogs on this
                        // ROM path get 60.
                        VTextWeightUtils.setTextWeight70(((AlertDialog) dialog).getButton(-1));
                        ((AlertDialog) dialog).getButton(-2).setTextColor(this.b.getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                        ((AlertDialog) dialog).getButton(-3).setTextColor(this.b.getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                    }
                } else {
                    // Before ROM 13, the ok flag has no effect. The positive button takes the
                    // delete color or the main color. Negative and neutral take the global color
                    // when one was found, and the main color otherwise.
                    int themeMainColor2 = VThemeIconUtils.getThemeMainColor(this.b);
                    if (this.isDeleteButton) {
                        ((AlertDialog) dialog).getButton(-1).setTextColor(this.b.getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                    } else {
                        ((AlertDialog) dialog).getButton(-1).setTextColor(themeMainColor2);
                    }
                    if (globalTextColorId != 0) {
                        themeMainColor2 = this.b.getResources().getColor(globalTextColorId);
                    }
                    ((AlertDialog) dialog).getButton(-2).setTextColor(themeMainColor2);
                    ((AlertDialog) dialog).getButton(-3).setTextColor(themeMainColor2);
                }
                if ((this.a & 131072) == 131072) {
                    ((AlertDialog) dialog).getListView().setChoiceMode(2);
                    throw null;
                }
                // Choice mode 1 is the platform's single-choice mode for the dialog's list.
                if ((this.a & 262144) == 262144) {
                    ((AlertDialog) dialog).getListView().setChoiceMode(1);
                }
            }
        } catch (Throwable th) {
            VLogUtils.e("error = " + th.toString());
        }
    }
}
