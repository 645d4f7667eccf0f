package app.ui.listeners;

import app.model.InspectionPoint;

import com.milafen.kmb.fragments.EDVIRInspectionPointsFrag;
import com.milafen.kmb.share.CheckBoxWithErrors;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;

/**
 * Handles the check box of an inspection point; also serves as a combined double operator
 * and as a Pendo callback. What {@code first} and {@code second} hold depends on the callback used.
 */
public final class InspectionPointCheckHandler implements
        CheckBoxWithErrors.OnCheckedChangeListener,
        FailableDoubleUnaryOperator,
        sdk.pendo.io.j5.e_2
{
    public final Object first;
    public final Object second;

    public InspectionPointCheckHandler(Object first, Object second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onCheckedChanged(boolean isChecked)
    {
        // For this callback, first must be the PointAdapter and second the InspectionPoint.
        EDVIRInspectionPointsFrag.PointAdapter adapter = (EDVIRInspectionPointsFrag.PointAdapter) this.first;
        InspectionPoint point = (InspectionPoint) this.second;
        // The point is updated before both refreshes so they see the new state; points refresh
        // before buttons.
        point.checked = isChecked;
        EDVIRInspectionPointsFrag frag = adapter.outer;
        frag.refreshPoints();
        frag.refreshButtons();
    }

    @Override
    public FailableDoubleUnaryOperator andThen(FailableDoubleUnaryOperator after)
    {
        return z7.n0_2.a(this, after);
    }

    @Override
    public double applyAsDouble(double d)
    {
        // Here first and second must both be FailableDoubleUnaryOperator.
        return z7.n0_2.d((FailableDoubleUnaryOperator) this.first, (FailableDoubleUnaryOperator) this.second, d);
    }

    @Override
    public FailableDoubleUnaryOperator compose(FailableDoubleUnaryOperator before)
    {
        return z7.n0_2.b(this, before);
    }

    @Override
    public void accept(Object value)
    {
        // Here first, second and value must all be Strings.
        sdk.pendo.io.x8.d_2.c((String) this.first, (String) this.second, (String) value);
    }
}
