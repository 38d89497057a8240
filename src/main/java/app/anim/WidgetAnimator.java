/*
 * Animates the items of the home widget's device grid in a RecyclerView. The animate* calls only
 * record work in the pending lists and give views their start state. runPendingAnimations then
 * starts removals directly and hands each nonempty list of moves, changes and additions to a
 * WidgetAnimatorTask posted on the next animation frame. isRunning stays true while any pending,
 * batched or running list or map holds an entry, and endAnimation and endAnimations jump work to
 * its end state and report it finished.
 */
package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.DevicePowerUtils;

/**
 * Item animator of the home widget's device grid. Removals run at once; moves, changes (blank slot
 * to device and back, or a device's new values) and additions are each collected into a batch and
 * run by a WidgetAnimatorTask with the listeners in this package.
 */
public class WidgetAnimator extends SimpleItemAnimator {
    private static final String TAG = "WidgetAnimator";
    /** Icon of a blank slot and of a device slot, animated with the slot. */
    private static final int BLANK_ICON_ID = 2131230803;
    private static final int DEVICE_ICON_ID = 2131230847;

    /**
     * One recorded move; fromX and fromY include any translation the view had when animateMove was
     * called, so they give where the view was drawn.
     */
    public static class MoveInfo {
        public RecyclerView.ViewHolder holder;
        public int fromX;
        public int fromY;
        public int toX;
        public int toY;

        MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

    /**
     * One recorded change; oldHolder is never null because animateChange calls endAnimation on it
     * first, while newHolder may be null.
     */
    public static class ChangeInfo {
        public RecyclerView.ViewHolder oldHolder;
        public RecyclerView.ViewHolder newHolder;
        public int fromX;
        public int fromY;
        public int toX;
        public int toY;

        ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                   int fromX, int fromY, int toX, int toY) {
            this.oldHolder = oldHolder;
            this.newHolder = newHolder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

    /**
     * These curves are public so the animation task and listeners can read them; in this class
     * only deviceToBlankInterpolator is used, for removals. overshootInterpolator's second control
     * point has y 1.2, so it passes the end value before settling on it.
     */
    public final TimeInterpolator moveInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public final TimeInterpolator blankToDeviceInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public final TimeInterpolator fadeInInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public final TimeInterpolator overshootInterpolator = new PathInterpolator(0.3f, 0.0f, 0.2f, 1.2f);
    public final TimeInterpolator settleInterpolator = new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f);
    public final TimeInterpolator progressInterpolator = new PathInterpolator(0.2f, 0.0f, 0.1f, 1.0f);
    public final TimeInterpolator deviceToBlankInterpolator = new PathInterpolator(0.47f, 0.0f, 0.24f, 1.0f);
    public final TimeInterpolator addInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);

    /**
     * Work recorded by the animate* calls since the last runPendingAnimations; endAnimation can
     * take a holder out of these lists directly.
     */
    private final ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final ArrayList<MoveInfo> pendingMoveList = new ArrayList<>();
    private final ArrayList<ChangeInfo> pendingChangeList = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> pendingAddList = new ArrayList<>();

    /**
     * Batches already posted to a task, one list per kind for each runPendingAnimations pass;
     * endAnimations ends every holder still in them.
     */
    public final ArrayList<ArrayList<MoveInfo>> pendingMoves = new ArrayList<>();
    public final ArrayList<ArrayList<ChangeInfo>> pendingChanges = new ArrayList<>();
    public final ArrayList<ArrayList<RecyclerView.ViewHolder>> pendingAdditions = new ArrayList<>();

    /** Moves started by a task; the move listener takes them out again. */
    public final ArrayList<RecyclerView.ViewHolder> animatingMoveHolders = new ArrayList<>();
    /**
     * The same list object as animatingMoveHolders, not a copy, so both names see every change.
     */
    public final ArrayList<RecyclerView.ViewHolder> moveAnimations = animatingMoveHolders;
    /** Additions started by a task; the add listeners take them out again. */
    public final ArrayList<RecyclerView.ViewHolder> animatingAddHolders = new ArrayList<>();
    /**
     * An alias of animatingAddHolders, in the same way that moveAnimations is an alias.
     */
    public final ArrayList<RecyclerView.ViewHolder> addAnimations = animatingAddHolders;
    public final ArrayList<RecyclerView.ViewHolder> animatingChangeHolders = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    /**
     * Change animator sets by holder; endAnimation ends a holder's set, and a nonempty map keeps
     * isRunning true.
     */
    public final Map<RecyclerView.ViewHolder, AnimatorSet> changeAnimations = new HashMap<>();
    /**
     * Removal sets for view types 0 and 1, each kept only until its set ends, so endAnimation can
     * finish it early.
     */
    private final Map<RecyclerView.ViewHolder, AnimatorSet> removeSets = new HashMap<>();

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ending first stops any earlier animation of the holder, so the removal starts from its
        // rest state.
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // The added view stays hidden until its batch fades it in.
        holder.itemView.setAlpha(0.0f);
        pendingAddList.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // Adding the current translation starts the move from where the view is drawn, even in the
        // middle of a move. The translation is read before endAnimation, which can reset it to 0.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // Nothing to animate, so the move is reported at once, and false tells RecyclerView that
        // no pending run is needed for it.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The view starts where it was and the move animates the translation back to 0.
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        // Example: a view laid out at x 100 with translation -20 that moves to x 200 gives fromX
        // 80, deltaX 120 and a start translation of -120, so it is still drawn at 80.
        pendingMoveList.add(new MoveInfo(holder, fromX, fromY, toX, toY));
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        // The same holder means the view itself changes place, so it is animated as a move.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        endAnimation(oldHolder);
        // The new view is placed over the old position and hidden; the old holder is left as it is
        // drawn.
        if (newHolder != null) {
            endAnimation(newHolder);
            newHolder.itemView.setTranslationX(-(toX - fromX));
            newHolder.itemView.setTranslationY(-(toY - fromY));
            newHolder.itemView.setAlpha(0.0f);
        }
        pendingChangeList.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // With nothing recorded it returns at once and logs nothing.
        if (pendingRemovals.isEmpty() && pendingMoveList.isEmpty() && pendingChangeList.isEmpty()
                && pendingAddList.isEmpty()) {
            return;
        }
        DevicePowerUtils.logDebug(TAG, "runPendingAnimations");
        // Removals start now, while the other kinds are posted to run on the next animation frame;
        // the kinds are not chained one after another.
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            animateRemoveImpl(holder);
        }
        pendingRemovals.clear();
        if (!pendingMoveList.isEmpty()) {
            // Copying lets pendingMoveList be cleared for new calls while the task works on its
            // own batch, which stays in pendingMoves for endAnimations.
            ArrayList<MoveInfo> moves = new ArrayList<>(pendingMoveList);
            pendingMoves.add(moves);
            pendingMoveList.clear();
            // The first view of the batch hosts the post. The last argument picks the kind: 0 for
            // moves, 1 for changes and 2 for additions.
            moves.get(0).holder.itemView.postOnAnimation(new WidgetAnimatorTask(this, moves, 0));
        }
        if (!pendingChangeList.isEmpty()) {
            ArrayList<ChangeInfo> changes = new ArrayList<>(pendingChangeList);
            pendingChanges.add(changes);
            pendingChangeList.clear();
            // oldHolder hosts the post because, unlike newHolder, it is never null.
            changes.get(0).oldHolder.itemView.postOnAnimation(new WidgetAnimatorTask(this, changes, 1));
        }
        if (!pendingAddList.isEmpty()) {
            ArrayList<RecyclerView.ViewHolder> additions = new ArrayList<>(pendingAddList);
            pendingAdditions.add(additions);
            pendingAddList.clear();
            additions.get(0).itemView.postOnAnimation(new WidgetAnimatorTask(this, additions, 2));
        }
    }

    private void animateRemoveImpl(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        removeAnimations.add(holder);
        int type = holder.getItemViewType();
        // View types 0 and 1 fade out while their icon, if found, shrinks to 0.8 over the same 250
        // ms; type 1 looks for the blank icon and type 0 for the device icon.
        if (type == 0 || type == 1) {
            ImageView icon = view.findViewById(type == 1 ? BLANK_ICON_ID : DEVICE_ICON_ID);
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f).setDuration(250);
            fadeOut.setInterpolator(deviceToBlankInterpolator);
            if (icon != null) {
                set.playTogether(fadeOut,
                        ObjectAnimator.ofFloat(icon, "scaleX", 1.0f, 0.8f).setDuration(250),
                        ObjectAnimator.ofFloat(icon, "scaleY", 1.0f, 0.8f).setDuration(250));
            } else {
                set.play(fadeOut);
            }
            // Kept so that endAnimation can end the set; the adapter below drops it when the set
            // ends, whether it ends normally or through end().
            removeSets.put(holder, set);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeSets.remove(holder);
                }
            });
            set.addListener(type == 1 ? new RemoveBlankViewListener(this, holder, view, icon)
                    : new RemoveDeviceListener(this, holder, view, icon));
            set.start();
        } else {
            // Other view types fade the whole view over the default remove duration.
            ViewPropertyAnimator animator = view.animate();
            animator.setDuration(getRemoveDuration()).alpha(0.0f)
                    .setListener(new RemoveViewAnimatorListener(this, holder, animator, view)).start();
        }
    }

    public void dispatchFinished(RecyclerView.ViewHolder holder) {
        dispatchAnimationFinished(holder);
    }

    public void dispatchChangeFinished(RecyclerView.ViewHolder holder) {
        dispatchAnimationFinished(holder);
    }

    /**
     * Reports the whole animator finished only once no pending or running entry is left.
     */
    public void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /** Puts a changing view back at rest and reports its change finished. */
    private void endChange(RecyclerView.ViewHolder holder) {
        // Undoes the start state that animateChange gives newHolder: translation 0 and full alpha.
        holder.itemView.setTranslationX(0.0f);
        holder.itemView.setTranslationY(0.0f);
        holder.itemView.setAlpha(1.0f);
        dispatchChangeFinished(holder);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // Cancelling the property animator and ending the sets jumps running work to its end; the
        // pending lists are searched after that.
        view.animate().cancel();
        AnimatorSet set = changeAnimations.get(holder);
        if (set != null) {
            set.end();
        }
        AnimatorSet removeSet = removeSets.get(holder);
        if (removeSet != null) {
            removeSet.end();
        }
        // A holder found in the removals or additions here was never started, so it is only shown
        // again and reported.
        if (pendingRemovals.remove(holder) || pendingAddList.remove(holder)) {
            view.setAlpha(1.0f);
            dispatchAnimationFinished(holder);
        }
        // Walking backwards keeps the indices valid while entries are removed; a holder can have
        // several entries.
        for (int i = pendingMoveList.size() - 1; i >= 0; i--) {
            if (pendingMoveList.get(i).holder == holder) {
                view.setTranslationX(0.0f);
                view.setTranslationY(0.0f);
                dispatchMoveFinished(holder);
                pendingMoveList.remove(i);
            }
        }
        for (int i = pendingChangeList.size() - 1; i >= 0; i--) {
            ChangeInfo info = pendingChangeList.get(i);
            // Only the holder passed in is reset and reported, even when the entry names both
            // holders.
            if (info.oldHolder == holder || info.newHolder == holder) {
                endChange(holder);
                pendingChangeList.remove(i);
            }
        }
        // Checked after each holder, so the call that ends the last piece of work also reports
        // everything finished.
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Holders are gathered first because endAnimation removes them from the lists being read.
        List<RecyclerView.ViewHolder> holders = new ArrayList<>(pendingRemovals);
        holders.addAll(pendingAddList);
        for (MoveInfo info : pendingMoveList) {
            holders.add(info.holder);
        }
        for (ChangeInfo info : pendingChangeList) {
            holders.add(info.oldHolder);
            if (info.newHolder != null) {
                holders.add(info.newHolder);
            }
        }
        for (RecyclerView.ViewHolder holder : holders) {
            endAnimation(holder);
        }
        // Sets and lists are copied before use because ending or cancelling can fire listeners
        // that take entries out.
        for (AnimatorSet set : new ArrayList<>(changeAnimations.values())) {
            set.end();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(animatingMoveHolders)) {
            holder.itemView.animate().cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(animatingAddHolders)) {
            holder.itemView.animate().cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(removeAnimations)) {
            holder.itemView.animate().cancel();
        }
        for (AnimatorSet set : new ArrayList<>(removeSets.values())) {
            set.end();
        }
        // Holders still in posted batches are put at rest and reported directly, then the batches
        // are dropped.
        for (ArrayList<MoveInfo> moves : pendingMoves) {
            for (MoveInfo info : moves) {
                info.holder.itemView.setTranslationX(0.0f);
                info.holder.itemView.setTranslationY(0.0f);
                dispatchMoveFinished(info.holder);
            }
            moves.clear();
        }
        pendingMoves.clear();
        for (ArrayList<ChangeInfo> changes : pendingChanges) {
            for (ChangeInfo info : changes) {
                endChange(info.oldHolder);
                if (info.newHolder != null) {
                    endChange(info.newHolder);
                }
            }
            changes.clear();
        }
        pendingChanges.clear();
        for (ArrayList<RecyclerView.ViewHolder> additions : pendingAdditions) {
            for (RecyclerView.ViewHolder holder : additions) {
                holder.itemView.setAlpha(1.0f);
                dispatchAnimationFinished(holder);
            }
            additions.clear();
        }
        pendingAdditions.clear();
        // Reported without checking isRunning.
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        // True while anything is recorded, batched or running; removeSets counts only through
        // removeAnimations, which also holds those holders.
        return !pendingRemovals.isEmpty() || !pendingMoveList.isEmpty() || !pendingChangeList.isEmpty()
                || !pendingAddList.isEmpty() || !pendingMoves.isEmpty() || !pendingChanges.isEmpty()
                || !pendingAdditions.isEmpty() || !animatingMoveHolders.isEmpty()
                || !animatingAddHolders.isEmpty() || !animatingChangeHolders.isEmpty()
                || !removeAnimations.isEmpty() || !changeAnimations.isEmpty();
    }
}
