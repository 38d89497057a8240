/*
 * Runs one queued batch of RecyclerView item animations for a WidgetAnimator, choosing moves,
 * changes or additions by kind. Each entry is animated either with its view's ViewPropertyAnimator
 * or with an AnimatorSet of ObjectAnimators, using durations and delays fixed here and
 * interpolators read from the shared WidgetAnimator. Moves, changes and fallback additions add
 * their holders to one of the animator's animating-holder lists before starting, and the listener
 * objects built here receive the holders they animate. After the loop the batch list is emptied
 * and removed from the matching pending list, so a second run finds it empty. Because it touches
 * views, it must run on the UI thread.
 */
package app.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.device.DevicePowerUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class WidgetAnimatorTask implements Runnable {
    /**
     * Shared animator whose interpolators, animating-holder lists and pending lists this task
     * reads and changes.
     */
    public final WidgetAnimator holder;
    /**
     * Batch to animate. Its elements are MoveInfo for kind 0, ChangeInfo for kind 1 and ViewHolder
     * otherwise, and an element of the wrong type fails with ClassCastException in run(). run()
     * empties this list.
     */
    public final ArrayList items;
    public final int kind;

    public WidgetAnimatorTask(WidgetAnimator widgetAnimator, ArrayList items, int kind) {
        this.kind = kind;
        this.holder = widgetAnimator;
        this.items = items;
    }

    @Override
    public final void run() {
        // Kind 0 runs pending moves, kind 1 pending changes, any other kind pending additions.
        switch (this.kind) {
            case 0: {
                WidgetAnimator widgetAnimator = this.holder;
                ArrayList moves = this.items;
                Iterator iterator = moves.iterator();
                while (iterator.hasNext()) {
                    WidgetAnimator.MoveInfo moveInfo = (WidgetAnimator.MoveInfo) iterator.next();
                    RecyclerView.ViewHolder viewHolder = moveInfo.holder;
                    int fromX = moveInfo.fromX;
                    int fromY = moveInfo.fromY;
                    int toX = moveInfo.toX;
                    int toY = moveInfo.toY;
                    DevicePowerUtils.logDebug("WidgetAnimator", "animateMoveImpl");
                    View itemView = viewHolder.itemView;
                    // The item at adapter position 0 is not animated. It is only made fully
                    // transparent, is not added to animatingMoveHolders and gets no listener. Type
                    // 0 and type 1 additions follow the same rule.
                    if (viewHolder.getAdapterPosition() == 0) {
                        itemView.setAlpha(0.0f);
                    } else {
                        // Deltas run from the old layout position to the new one, e.g. fromX 120
                        // and toX 40 give deltaX -80. Translation is animated only on an axis
                        // whose delta is non-zero, while the listener still receives both deltas.
                        int deltaX = toX - fromX;
                        int deltaY = toY - fromY;
                        if (deltaX != 0) {
                            // View.animate() returns the same ViewPropertyAnimator for a view each
                            // time, so these targets join the animation configured and started
                            // below instead of running on their own.
                            itemView.animate().translationX(0.0f);
                        }
                        if (deltaY != 0) {
                            itemView.animate().translationY(0.0f);
                        }
                        ViewPropertyAnimator propertyAnimator = itemView.animate();
                        // The holder is listed as animating before start(), so the list already
                        // includes it for the whole run of its animation.
                        widgetAnimator.animatingMoveHolders.add(viewHolder);
                        MoveImplListener moveImplListener = new MoveImplListener(widgetAnimator, viewHolder, deltaX, itemView, deltaY, propertyAnimator);
                        propertyAnimator.setDuration(517).setInterpolator(widgetAnimator.moveInterpolator).setListener(moveImplListener).start();
                    }
                }
                // The batch is cleared and dropped from pendingMoves only after every move has
                // been started. The listeners hold their own holder references, so clearing the
                // list does not affect them.
                moves.clear();
                widgetAnimator.pendingMoves.remove(moves);
                return;
            }
            case 1: {
                WidgetAnimator widgetAnimator = this.holder;
                ArrayList changes = this.items;
                Iterator iterator = changes.iterator();
                while (iterator.hasNext()) {
                    WidgetAnimator.ChangeInfo changeInfo = (WidgetAnimator.ChangeInfo) iterator.next();
                    RecyclerView.ViewHolder oldHolder = changeInfo.oldHolder;
                    View view;
                    // Either side of a change may be null. Its view is then null and that half of
                    // each branch is skipped, but the branch tests below need both holders to be
                    // present.
                    if (oldHolder == null) {
                        view = null;
                    } else {
                        view = oldHolder.itemView;
                    }
                    RecyclerView.ViewHolder newHolder = changeInfo.newHolder;
                    View newView;
                    if (newHolder != null) {
                        newView = newHolder.itemView;
                    } else {
                        newView = null;
                    }
                    DevicePowerUtils.logDebug("WidgetAnimator", "animateChangeImpl holder->" + oldHolder + ",newHolder->" + newHolder);
                    // Type 1 changing to type 0 is the blank-to-device case. When either holder is
                    // null, the change falls through to the normal cross-fade.
                    if (oldHolder != null && newHolder != null && oldHolder.getItemViewType() == 1 && newHolder.getItemViewType() == 0) {
                        DevicePowerUtils.logDebug("WidgetAnimator", "animateChangeImpl: handleBlankToDevice");
                        // Both halves share animatingChangeHolders. Each holder is added just
                        // before its own set starts, and the listener receives the list together
                        // with the ChangeInfo.
                        ArrayList changeHolders = widgetAnimator.animatingChangeHolders;
                        if (view != null) {
                            changeHolders.add(changeInfo.oldHolder);
                            AnimatorSet animatorSet = new AnimatorSet();
                            // Every branch looks up a type 1 item's icon with this id. Type 0
                            // items use the id 2131230847 for the icon and 2131230848 for the
                            // progress bar.
                            ImageView iconView = (ImageView) view.findViewById(2131230803);
                            // The outgoing view slides by the full layout delta from where it
                            // sits. For example, fromY 300 and toY 180 animate translationY from 0
                            // to -120 over 550ms, while alpha and icon scale finish earlier, at
                            // 400ms.
                            ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", new float[]{0.0f, (float) (changeInfo.toX - changeInfo.fromX)}).setDuration(550);
                            ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", new float[]{0.0f, (float) (changeInfo.toY - changeInfo.fromY)}).setDuration(550);
                            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, 0.0f}).setDuration(400);
                            fadeOut.setInterpolator(widgetAnimator.blankToDeviceInterpolator);
                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(iconView, "scaleX", new float[]{1.0f, 0.8f}).setDuration(400);
                            scaleX.setInterpolator(widgetAnimator.blankToDeviceInterpolator);
                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(iconView, "scaleY", new float[]{1.0f, 0.8f}).setDuration(400);
                            scaleY.setInterpolator(widgetAnimator.blankToDeviceInterpolator);
                            // All five animators start together, so the set ends with the 550ms
                            // translations.
                            animatorSet.playTogether(translationX, translationY, scaleX, scaleY, fadeOut);
                            animatorSet.addListener(new OldSetBlankToDeviceListener(widgetAnimator, changeInfo, animatorSet, view, changeHolders));
                            animatorSet.start();
                        }
                        // The incoming view starts 117ms after the set begins and fades in over
                        // 267ms, reaching full opacity at about 384ms.
                        if (newView != null) {
                            changeHolders.add(changeInfo.newHolder);
                            AnimatorSet animatorSet = new AnimatorSet();
                            ImageView iconView = (ImageView) newView.findViewById(2131230847);
                            ProgressBar progressBar = (ProgressBar) newView.findViewById(2131230848);
                            // Start and end values are both 0, so after the 117ms delay
                            // translation is held at zero until 500ms. Any offset left on the new
                            // view is cleared at that point.
                            ObjectAnimator translationX = ObjectAnimator.ofFloat(newView, "translationX", new float[]{0.0f, 0.0f}).setDuration(383);
                            translationX.setStartDelay(117);
                            ObjectAnimator translationY = ObjectAnimator.ofFloat(newView, "translationY", new float[]{0.0f, 0.0f}).setDuration(383);
                            translationY.setStartDelay(117);
                            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(newView, "alpha", new float[]{0.0f, 1.0f}).setDuration(267);
                            fadeIn.setInterpolator(widgetAnimator.fadeInInterpolator);
                            fadeIn.setStartDelay(117);
                            // The icon scale runs in two stages inside one set. It overshoots from
                            // 0.8 to 1.1 between 117ms and 384ms, then the settle animators below
                            // bring it back to 1.0 from 383ms to 666ms, so the whole set lasts
                            // 666ms.
                            ObjectAnimator growX = ObjectAnimator.ofFloat(iconView, "scaleX", new float[]{0.8f, 1.1f}).setDuration(267);
                            growX.setStartDelay(117);
                            growX.setInterpolator(widgetAnimator.overshootInterpolator);
                            ObjectAnimator growY = ObjectAnimator.ofFloat(iconView, "scaleY", new float[]{0.8f, 1.1f}).setDuration(267);
                            growY.setStartDelay(117);
                            growY.setInterpolator(widgetAnimator.overshootInterpolator);
                            ObjectAnimator settleX = ObjectAnimator.ofFloat(iconView, "scaleX", new float[]{1.1f, 1.0f}).setDuration(283);
                            settleX.setStartDelay(383);
                            settleX.setInterpolator(widgetAnimator.settleInterpolator);
                            ObjectAnimator settleY = ObjectAnimator.ofFloat(iconView, "scaleY", new float[]{1.1f, 1.0f}).setDuration(283);
                            settleY.setStartDelay(383);
                            settleY.setInterpolator(widgetAnimator.settleInterpolator);
                            ObjectAnimator progressFadeIn = ObjectAnimator.ofFloat(progressBar, "alpha", new float[]{0.0f, 1.0f}).setDuration(550);
                            progressFadeIn.setInterpolator(widgetAnimator.progressInterpolator);
                            progressFadeIn.setStartDelay(117);
                            // Translation, both icon stages and the fade run together. Each start
                            // delay is measured from the start of the set.
                            animatorSet.playTogether(translationX, translationY, growX, growY, settleX, settleY, fadeIn);
                            animatorSet.addListener(new BlankToDeviceListener(widgetAnimator, changeInfo, animatorSet, newView, changeHolders));
                            animatorSet.start();
                        }
                    } else if (oldHolder != null && newHolder != null && oldHolder.getItemViewType() == 0 && newHolder.getItemViewType() == 1) {
                        DevicePowerUtils.logDebug("WidgetAnimator", "animateChangeImpl: handleDeviceToBlank");
                        ArrayList changeHolders = widgetAnimator.animatingChangeHolders;
                        if (view != null) {
                            changeHolders.add(changeInfo.oldHolder);
                            AnimatorSet animatorSet = new AnimatorSet();
                            ImageView iconView = (ImageView) view.findViewById(2131230847);
                            ProgressBar progressBar = (ProgressBar) view.findViewById(2131230848);
                            // The same layout-delta slide as the blank-to-device outgoing view,
                            // only shorter: a delta of -120 moves translation from 0 to -120 in
                            // 383ms.
                            ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", new float[]{0.0f, (float) (changeInfo.toX - changeInfo.fromX)}).setDuration(383);
                            ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", new float[]{0.0f, (float) (changeInfo.toY - changeInfo.fromY)}).setDuration(383);
                            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, 0.0f}).setDuration(383);
                            fadeOut.setInterpolator(widgetAnimator.deviceToBlankInterpolator);
                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(iconView, "scaleX", new float[]{1.0f, 0.8f}).setDuration(383);
                            scaleX.setInterpolator(widgetAnimator.deviceToBlankInterpolator);
                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(iconView, "scaleY", new float[]{1.0f, 0.8f}).setDuration(383);
                            scaleY.setInterpolator(widgetAnimator.deviceToBlankInterpolator);
                            ObjectAnimator progressFadeOut = ObjectAnimator.ofFloat(progressBar, "alpha", new float[]{1.0f, 0.0f}).setDuration(383);
                            progressFadeOut.setInterpolator(new PathInterpolator(0.47f, 0.0f, 0.24f, 1.0f));
                            animatorSet.playTogether(translationX, translationY, scaleX, scaleY, fadeOut);
                            // Unlike the other sets, this listener also receives the icon view
                            // that was shrunk.
                            animatorSet.addListener(new ChangeOldAnimatorListener(widgetAnimator, changeInfo, animatorSet, view, iconView, changeHolders));
                            animatorSet.start();
                        }
                        if (newView != null) {
                            changeHolders.add(changeInfo.newHolder);
                            AnimatorSet animatorSet = new AnimatorSet();
                            // The incoming type 1 view fades in from 0 while its icon grows from
                            // 0.8 to 1.0, with no overshoot.
                            ImageView iconView = (ImageView) newView.findViewById(2131230803);
                            ObjectAnimator translationX = ObjectAnimator.ofFloat(newView, "translationX", new float[]{0.0f, 0.0f}).setDuration(383);
                            ObjectAnimator translationY = ObjectAnimator.ofFloat(newView, "translationY", new float[]{0.0f, 0.0f}).setDuration(383);
                            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(newView, "alpha", new float[]{0.0f, 1.0f}).setDuration(383);
                            fadeIn.setInterpolator(widgetAnimator.deviceToBlankInterpolator);
                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(iconView, "scaleX", new float[]{0.8f, 1.0f}).setDuration(383);
                            scaleX.setInterpolator(widgetAnimator.deviceToBlankInterpolator);
                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(iconView, "scaleY", new float[]{0.8f, 1.0f}).setDuration(383);
                            scaleY.setInterpolator(widgetAnimator.deviceToBlankInterpolator);
                            animatorSet.playTogether(translationX, translationY, scaleX, scaleY, fadeIn);
                            animatorSet.addListener(new BlankToDeviceListener(widgetAnimator, changeInfo, animatorSet, newView, changeHolders));
                            animatorSet.start();
                        }
                    } else if (oldHolder != null && newHolder != null && oldHolder.getItemViewType() == 0 && newHolder.getItemViewType() == 0 && oldHolder.getAdapterPosition() == newHolder.getAdapterPosition()) {
                        DevicePowerUtils.logDebug("WidgetAnimator", "animateChangeImpl: handleDeviceToDevice");
                        ArrayList changeHolders = widgetAnimator.animatingChangeHolders;
                        DevicePowerUtils.logDebug("WidgetAnimator", "oldHolder position: " + changeInfo.oldHolder.getAdapterPosition() + ", newHolder position:" + changeInfo.newHolder.getAdapterPosition());
                        if (view != null) {
                            // The icon scale is set to 1 directly, without animation. Whatever
                            // scale an earlier add or change left on it, such as 0.8 or 1.1, is
                            // gone before the cross-fade starts.
                            ImageView iconView = (ImageView) view.findViewById(2131230847);
                            iconView.setScaleX(1.0f);
                            iconView.setScaleY(1.0f);
                            // The outgoing view gets 517ms and moveInterpolator, then slides by
                            // the layout delta while fading to 0. Its holder is listed after the
                            // duration is set and before start().
                            ViewPropertyAnimator oldAnimator = view.animate().setDuration(517);
                            changeHolders.add(changeInfo.oldHolder);
                            oldAnimator.translationX((float) (changeInfo.toX - changeInfo.fromX));
                            oldAnimator.translationY((float) (changeInfo.toY - changeInfo.fromY));
                            oldAnimator.alpha(0.0f).setInterpolator(widgetAnimator.moveInterpolator).setListener(new OldViewAnimatorListener(widgetAnimator, changeInfo, oldAnimator, view, iconView, changeHolders)).start();
                        }
                        if (newView != null) {
                            ImageView iconView = (ImageView) newView.findViewById(2131230847);
                            iconView.setScaleX(1.0f);
                            iconView.setScaleY(1.0f);
                            ViewPropertyAnimator newAnimator = newView.animate();
                            changeHolders.add(changeInfo.newHolder);
                            // The incoming view is driven to translation 0, scale 1 and alpha 1
                            // over 517ms. The targets are absolute, so it ends there whatever
                            // values it started from.
                            ViewPropertyAnimator configured = newAnimator.translationX(0.0f).translationY(0.0f).scaleX(1.0f).scaleY(1.0f).setDuration(517).setInterpolator(widgetAnimator.moveInterpolator).alpha(1.0f).setListener(new NewViewAnimatorListener(widgetAnimator, changeInfo, newAnimator, newView, iconView, changeHolders));
                            configured.start();
                        }
                    } else {
                        DevicePowerUtils.logDebug("WidgetAnimator", "animateChangeImpl: handleNormal");
                        ArrayList changeHolders = widgetAnimator.animatingChangeHolders;
                        if (view != null) {
                            ViewPropertyAnimator oldAnimator = view.animate().setDuration(517);
                            changeHolders.add(changeInfo.oldHolder);
                            oldAnimator.translationX((float) (changeInfo.toX - changeInfo.fromX));
                            oldAnimator.translationY((float) (changeInfo.toY - changeInfo.fromY));
                            oldAnimator.alpha(0.0f).setInterpolator(widgetAnimator.moveInterpolator).setListener(new NormalOldViewListener(widgetAnimator, changeInfo, oldAnimator, view, changeHolders)).start();
                        }
                        if (newView != null) {
                            ViewPropertyAnimator newAnimator = newView.animate();
                            changeHolders.add(changeInfo.newHolder);
                            newAnimator.translationX(0.0f).translationY(0.0f).setDuration(517).setInterpolator(widgetAnimator.moveInterpolator).alpha(1.0f).setListener(new ChangeAnimationListener(widgetAnimator, changeInfo, newAnimator, newView, changeHolders)).start();
                        }
                    }
                }
                // As with moves, the batch is emptied and removed from pendingChanges only after
                // every change has been started.
                changes.clear();
                widgetAnimator.pendingChanges.remove(changes);
                return;
            }
            default: {
                WidgetAnimator widgetAnimator = this.holder;
                ArrayList additions = this.items;
                Iterator iterator = additions.iterator();
                while (iterator.hasNext()) {
                    RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) iterator.next();
                    DevicePowerUtils.logDebug("WidgetAnimator", "animateAddImpl");
                    if (viewHolder.getItemViewType() == 0) {
                        View itemView = viewHolder.itemView;
                        if (viewHolder.getAdapterPosition() == 0) {
                            itemView.setAlpha(0.0f);
                        } else {
                            AnimatorSet animatorSet = new AnimatorSet();
                            ImageView iconView = (ImageView) itemView.findViewById(2131230847);
                            ProgressBar progressBar = (ProgressBar) itemView.findViewById(2131230848);
                            // A type 0 addition fades in over 167ms after a 100ms delay. Meanwhile
                            // its icon overshoots to 1.1 between 100ms and 367ms and settles back
                            // to 1.0 from 367ms to 650ms, so the set lasts 650ms.
                            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(itemView, "alpha", new float[]{0.0f, 1.0f}).setDuration(167);
                            fadeIn.setInterpolator(widgetAnimator.fadeInInterpolator);
                            fadeIn.setStartDelay(100);
                            ObjectAnimator growX = ObjectAnimator.ofFloat(iconView, "scaleX", new float[]{0.8f, 1.1f}).setDuration(267);
                            growX.setStartDelay(100);
                            growX.setInterpolator(widgetAnimator.overshootInterpolator);
                            ObjectAnimator growY = ObjectAnimator.ofFloat(iconView, "scaleY", new float[]{0.8f, 1.1f}).setDuration(267);
                            growY.setStartDelay(100);
                            growY.setInterpolator(widgetAnimator.overshootInterpolator);
                            ObjectAnimator settleX = ObjectAnimator.ofFloat(iconView, "scaleX", new float[]{1.1f, 1.0f}).setDuration(283);
                            settleX.setStartDelay(367);
                            settleX.setInterpolator(widgetAnimator.settleInterpolator);
                            ObjectAnimator settleY = ObjectAnimator.ofFloat(iconView, "scaleY", new float[]{1.1f, 1.0f}).setDuration(283);
                            settleY.setStartDelay(367);
                            settleY.setInterpolator(widgetAnimator.settleInterpolator);
                            ObjectAnimator progressFadeIn = ObjectAnimator.ofFloat(progressBar, "alpha", new float[]{0.0f, 1.0f}).setDuration(550);
                            progressFadeIn.setInterpolator(widgetAnimator.progressInterpolator);
                            progressFadeIn.setStartDelay(100);
                            animatorSet.playTogether(growX, growY, settleX, settleY, fadeIn);
                            // The holder, set, item view and icon are handed to the listener. This
                            // branch does not add the holder to animatingAddHolders.
                            animatorSet.addListener(new AddDeviceListener(widgetAnimator, viewHolder, animatorSet, itemView, iconView));
                            animatorSet.start();
                        }
                    } else if (viewHolder.getItemViewType() == 1) {
                        View itemView = viewHolder.itemView;
                        if (viewHolder.getAdapterPosition() == 0) {
                            itemView.setAlpha(0.0f);
                        } else {
                            AnimatorSet animatorSet = new AnimatorSet();
                            ImageView iconView = (ImageView) itemView.findViewById(2131230803);
                            // A type 1 addition waits 167ms, then fades in and grows its icon from
                            // 0.8 to 1.0 together over 433ms, all with addInterpolator, ending at
                            // 600ms.
                            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(itemView, "alpha", new float[]{0.0f, 1.0f}).setDuration(433);
                            fadeIn.setInterpolator(widgetAnimator.addInterpolator);
                            fadeIn.setStartDelay(167);
                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(iconView, "scaleX", new float[]{0.8f, 1.0f}).setDuration(433);
                            scaleX.setStartDelay(167);
                            scaleX.setInterpolator(widgetAnimator.addInterpolator);
                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(iconView, "scaleY", new float[]{0.8f, 1.0f}).setDuration(433);
                            scaleY.setStartDelay(167);
                            scaleY.setInterpolator(widgetAnimator.addInterpolator);
                            animatorSet.playTogether(scaleX, scaleY, fadeIn);
                            animatorSet.addListener(new AddBlankViewListener(widgetAnimator, viewHolder, animatorSet, itemView));
                            animatorSet.start();
                        }
                    } else {
                        // Any other view type skips the position 0 rule and animates the whole
                        // item view instead of an icon. It is shrunk to 0.8 at once, then scaled
                        // back to 1.0 and faded to alpha 1 over 433ms with no delay. Only this
                        // addition path adds the holder to animatingAddHolders.
                        View itemView = viewHolder.itemView;
                        ViewPropertyAnimator propertyAnimator = itemView.animate();
                        widgetAnimator.animatingAddHolders.add(viewHolder);
                        itemView.setScaleX(0.8f);
                        itemView.setScaleY(0.8f);
                        AddImplListener addImplListener = new AddImplListener(widgetAnimator, viewHolder, itemView, propertyAnimator);
                        propertyAnimator.alpha(1.0f).setInterpolator(widgetAnimator.addInterpolator).scaleX(1.0f).scaleY(1.0f).setDuration(433).setListener(addImplListener).start();
                    }
                }
                // After every addition has been started, the batch is emptied and removed from
                // pendingAdditions.
                additions.clear();
                widgetAnimator.pendingAdditions.remove(additions);
                return;
            }
        }
    }
}
