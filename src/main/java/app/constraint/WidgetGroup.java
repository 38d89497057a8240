/*
 * Groups constraint widgets by orientation, merges groups that point at one another, and measures
 * a group by running a solver pass over its widgets. Each new group takes the next value of the
 * shared static counter as its id. mergeInto copies this group's widgets into a target group,
 * writes the target id into a per-orientation field of each widget and records it as targetId;
 * mergeTargets later uses targetId to find that target in a list. computeSize passes the given
 * system to the first widget's parent and to every widget, calls system.q(), and returns the
 * difference of two values read back for that parent.
 */
package app.constraint;

import androidx.constraintlayout.solver.c_2;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.b_2;
import androidx.constraintlayout.solver.widgets.d_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class WidgetGroup {
    public ArrayList<ConstraintWidget> widgets = new ArrayList<ConstraintWidget>();
    /**
     * Shared by every instance; each constructor takes its current value and then increments it,
     * so the first group gets id 0 and the next gets 1.
     */
    public static int idCounter = 0;
    public int id = -1;
    public int orientation = 0;
    /**
     * Null until computeSize runs; each call replaces it with a new list holding one WidgetRef per
     * widget.
     */
    public ArrayList<WidgetRef> bounds = null;
    /**
     * -1 means no merge target; mergeInto sets it to the target's id and mergeTargets reads it.
     */
    public int targetId = -1;

    public class WidgetRef {

        /**
         * Created only in computeSize, once per widget, after system.q() has been called.
         */
        public WidgetRef(ConstraintWidget constraintWidget, c_2 system, int orientation) {
            new WeakReference<>(constraintWidget);
            system.o(constraintWidget.F);
            system.o(constraintWidget.G);
            system.o(constraintWidget.H);
            system.o(constraintWidget.I);
            system.o(constraintWidget.J);
        }
    }

    public WidgetGroup(int orientation) {
        this.id = idCounter++;
        this.orientation = orientation;
    }

    /**
     * Returns false and leaves the list unchanged if an equal widget is already present, so a
     * widget is held at most once.
     */
    public boolean addWidget(ConstraintWidget testWidget) {
        if (this.widgets.contains(testWidget)) {
            return false;
        }
        this.widgets.add(testWidget);
        return true;
    }

    /**
     * Acts only after mergeInto has set targetId: a non-empty group calls mergeInto toward every
     * listed group whose id equals targetId, e.g. group 3 with targetId 5 copies its widgets into
     * group 5 again. An empty group removes itself from the passed list.
     */
    public void mergeTargets(ArrayList<WidgetGroup> widgetGroups) {
        int size = this.widgets.size();
        if (this.targetId != -1 && size > 0) {
            int i = 0;
            while (i < widgetGroups.size()) {
                WidgetGroup widgetGroup = widgetGroups.get(i);
                if (this.targetId == widgetGroup.id) {
                    this.mergeInto(this.orientation, widgetGroup);
                }
                ++i;
            }
        }
        if (size == 0) {
            widgetGroups.remove(this);
        }
    }

    /**
     * An empty group returns 0 without touching the system; otherwise the first widget's R field,
     * cast to d_2, serves as the container for the pass.
     */
    public int computeSize(c_2 system, int orientation) {
        int size = this.widgets.size();
        if (size == 0) {
            return 0;
        }
        ArrayList<ConstraintWidget> widgets = this.widgets;
        d_2 container = (d_2) widgets.get(0).R;
        system.u();
        container.f(system, false);
        for (int i = 0; i < widgets.size(); ++i) {
            ConstraintWidget constraintWidget = widgets.get(i);
            constraintWidget.f(system, false);
        }
        // The b_2.a step runs only for the requested orientation, and only when the matching
        // container field is positive (P0 for 0, Q0 for 1).
        if (orientation == 0 && container.P0 > 0) {
            b_2.a(container, system, widgets, 0);
        }
        if (orientation == 1 && container.Q0 > 0) {
            b_2.a(container, system, widgets, 1);
        }
        // A failure in system.q() is printed and swallowed, so the method still builds bounds and
        // returns a size.
        try {
            system.q();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        this.bounds = new ArrayList<>();
        int index = 0;
        while (index < widgets.size()) {
            ConstraintWidget constraintWidget = widgets.get(index);
            WidgetRef widgetRef = new WidgetRef(constraintWidget, system, orientation);
            this.bounds.add(widgetRef);
            ++index;
        }
        int start;
        int end;
        // Orientation 0 reads container.F and container.H; any other value reads G and I. E.g.
        // values 10 and 250 give a size of 240.
        if (orientation == 0) {
            start = system.o(container.F);
            end = system.o(container.H);
            system.u();
        } else {
            start = system.o(container.G);
            end = system.o(container.I);
            system.u();
        }
        return end - start;
    }

    /**
     * Widgets also stay in this group; the target gains only those it lacks, since addWidget skips
     * duplicates. Orientation 0 writes the target id to F0 and any other value writes it to G0.
     */
    public void mergeInto(int orientation, WidgetGroup target) {
        Iterator<ConstraintWidget> iterator = this.widgets.iterator();
        while (iterator.hasNext()) {
            ConstraintWidget constraintWidget = iterator.next();
            target.addWidget(constraintWidget);
            if (orientation == 0) {
                constraintWidget.F0 = target.id;
                continue;
            }
            constraintWidget.G0 = target.id;
        }
        this.targetId = target.id;
    }

    @Override
    public String toString() {
        // Yields text such as "Vertical [3] < a b >", where a and b are the widgets' k0 values;
        // orientation 2 reads "Both" and values above 2 read "Unknown".
        int type = this.orientation;
        String text = type == 0 ? "Horizontal" : type == 1 ? "Vertical" : type == 2 ? "Both" : "Unknown";
        StringBuilder builder = new StringBuilder();
        builder.append(text);
        builder.append(" [");
        builder.append(this.id);
        builder.append("] <");
        text = builder.toString();
        Iterator<ConstraintWidget> iterator = this.widgets.iterator();
        while (iterator.hasNext()) {
            ConstraintWidget constraintWidget = iterator.next();
            builder = new StringBuilder();
            builder.append(text);
            builder.append(" ");
            builder.append(constraintWidget.k0);
            text = builder.toString();
        }
        return text + " >";
    }
}
