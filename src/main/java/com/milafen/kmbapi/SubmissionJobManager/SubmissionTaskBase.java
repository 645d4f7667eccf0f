/*
 * Base submission task whose execute only writes a debug log; it holds a public name and a status
 * that starts as PENDING, and it parcels only those two fields.
 */
package com.milafen.kmbapi.SubmissionJobManager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import logging.Logger;

import app.submission.SubmissionStatus;

public class SubmissionTaskBase implements ISubmissionTask {
    /**
     * CREATOR rebuilds a plain SubmissionTaskBase, so a subclass's own fields are neither written
     * nor restored through it.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public SubmissionTaskBase createFromParcel(Parcel in) {
            return new SubmissionTaskBase(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new SubmissionTaskBase[size];
        }
    };
    public String name;
    public SubmissionStatus status = SubmissionStatus.PENDING;

    public SubmissionTaskBase() { this.name = "Abstract Network Task"; }
    @Override
    public void execute() {
        Logger.debug("SubmissionTaskBase", "*******SUBMISSION TASK BASE*******");
    }
    @Override
    public final int describeContents() {
        return 0;
    }
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeSerializable(this.status);
    }
    public SubmissionTaskBase(Parcel in) {
        this.name = in.readString();
        this.status = (SubmissionStatus) in.readSerializable();
    }

    @Override
    public final String getName() {
        return name;
    }
    @Override
    public List<String> getErrors() {
        return null;
    }

    @Override
    public final SubmissionStatus getStatus() {
        return status;
    }
}
