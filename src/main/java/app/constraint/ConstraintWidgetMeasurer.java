/*
 * Gathers a container's children that have a MATCH_CONSTRAINT dimension, and measures single
 * widgets through a ConstraintLayout measurer, writing the measured size and baseline back onto
 * each widget. One shared Measure object is filled from the child, handed to the measurer and read
 * back on every measureWidget call, so its fields only describe the latest call.
 * enforceMinimumSize sets the container's S and T fields and then calls V on the solver given to
 * the constructor.
 */
package app.constraint;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.solver.widgets.d_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

public class ConstraintWidgetMeasurer {
    /**
     * Rebuilt by each collectMatchConstraints call, in the same order as the container's H0 list.
     */
    public final ArrayList<ConstraintWidget> matchConstraintWidgets = new ArrayList<>();
    public Measure measure = new Measure();
    public d_2 solver;

    public static class Measure {
        public DimensionBehaviour horizontalBehavior;
        public DimensionBehaviour verticalBehavior;
        public int horizontalDimension;
        public int verticalDimension;
        public int measuredWidth;
        public int measuredHeight;
        public int measuredBaseline;
        public boolean hasBaseline;
        public boolean measuredHasBaseline;
        public int measureStrategy;
    }

    public ConstraintWidgetMeasurer(d_2 solver) {
        this.solver = solver;
    }

    public void collectMatchConstraints(d_2 containerWidget) {
        // 清空历史列表
        matchConstraintWidgets.clear();
        int count = containerWidget.H0.size();
        // 过滤需要测量的控件，保存到列表
        for (int i = 0; i < count; i++) {
            ConstraintWidget widget = containerWidget.H0.get(i);
            // One axis being MATCH_CONSTRAINT is enough, and a widget matching on both axes is
            // still added only once.
            if (widget.r() == DimensionBehaviour.MATCH_CONSTRAINT || widget.v() == DimensionBehaviour.MATCH_CONSTRAINT) {
                matchConstraintWidgets.add(widget);
            }
        }
        containerWidget.c0();
    }

    /**
     * S becomes the larger of wrapWidth and d0, and T the larger of wrapHeight and e0, with d0 and
     * e0 read after the Q(0) and P(0) calls. For example, wrapWidth 100 with d0 at 40 gives S 100,
     * and with d0 at 150 gives S 150. The saved d0 and e0 go back through Q and P before the
     * solver's V runs.
     */
    public final void enforceMinimumSize(d_2 container, int wrapWidth, int wrapHeight) {
        int oldWidth = container.d0;
        int oldHeight = container.e0;
        container.Q(0);
        container.P(0);
        container.S = wrapWidth;
        if (wrapWidth < container.d0) {
            container.S = container.d0;
        }
        container.T = wrapHeight;
        if (wrapHeight < container.e0) {
            container.T = container.e0;
        }
        container.Q(oldWidth);
        container.P(oldHeight);
        solver.V();
    }

    /**
     * The result is measuredHasBaseline as the measurer leaves it, and it is reset to false first.
     * The measurer must be a ConstraintLayout.a_2, or the cast throws ClassCastException.
     */
    public final boolean measureWidget(Measurer measurer, ConstraintWidget child, int orientation) {
        // 记录控件当前的横纵向测量属性和高宽
        DimensionBehaviour dimensionBehaviour = DimensionBehaviour.FIXED;
        measure.horizontalBehavior = child.r();
        measure.verticalBehavior = child.v();
        measure.horizontalDimension = child.w();
        measure.verticalDimension = child.q();
        measure.measuredHasBaseline = false;
        measure.measureStrategy = orientation;
        // 比较判断控件的横纵向测量属性是否为MATCH_CONSTRAINT
        boolean horizontalMatchConstraint = measure.horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT;
        boolean verticalMatchConstraint = measure.verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT;
        // An axis is switched to FIXED only when it is MATCH_CONSTRAINT, child.U is above 0 and
        // that axis's n entry is 4; in every other case the child's own behaviour reaches the
        // measurer.
        boolean horizontalUseRatio = horizontalMatchConstraint && child.U > 0;
        boolean verticalUseRatio = verticalMatchConstraint && child.U > 0;
        // 测量属性为MATCH_CONSTRAINT，且比例约束大于0，则支持横纵向比例约束
        if (horizontalUseRatio && child.n[0] == 4) {
            // 按比例约束时横向测量属性变为FIXED
            measure.horizontalBehavior = dimensionBehaviour;
        }

        if (verticalUseRatio && child.n[1] == 4) {
            // 按比例约束时纵向测量属性变为FIXED
            measure.verticalBehavior = dimensionBehaviour;
        }

        // 交给ConstraintLayout的测量器测量控件
        ((ConstraintLayout.a_2) measurer).b(child, measure);
        // 赋值控件测量后的高宽
        child.S(measure.measuredWidth);
        child.N(measure.measuredHeight);
        // 控件测量后是否有baseline
        child.A = measure.hasBaseline;
        // 控件测量后的baseline
        child.K(measure.measuredBaseline);
        // Cleared after the measurer has run, so the orientation does not linger in the shared
        // Measure.
        measure.measureStrategy = 0;
        return measure.measuredHasBaseline;
    }

    public interface Measurer {
    }
}
