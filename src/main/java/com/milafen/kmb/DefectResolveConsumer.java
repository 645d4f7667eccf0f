/*
 * Consumer whose kind, fixed in the constructor, decides how target is read: kind 0 treats it as a
 * defect id and marks the matching UnitInspectionDefect resolved, and any other kind treats it as
 * a failable consumer and passes each item on to it.
 */
package com.milafen.kmb;

import com.milafen.kmbapi.proxydata.UnitInspectionDefect;

import java.util.function.Consumer;

import org.apache.commons.lang3.Functions;

import app.rules.DefectStatus;

public final class DefectResolveConsumer implements Consumer {
    public final int kind;
    public final Object target;

    @Override
    public final void accept(Object item) {
        switch (this.kind) {
            case 0:
                String defectId = (String) this.target;
                UnitInspectionDefect defect = (UnitInspectionDefect) item;
                // Defects whose id does not match are left unchanged, and this code only ever sets
                // the status to resolved, never back.
                if (defect.getDvirDefectId().equals(defectId)) {
                    defect.setResolvedStatus(DefectStatus.RESOLVED);
                    return;
                }
                return;
            default:
                // Functions.accept runs the failable consumer and rethrows any checked exception
                // it throws as an unchecked one.
                Functions.accept((Functions.FailableConsumer) this.target, item);
                return;
        }
    }

    public DefectResolveConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
