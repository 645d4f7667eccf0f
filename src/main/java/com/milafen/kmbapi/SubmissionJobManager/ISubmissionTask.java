/*
 * Contract for a parcelable unit of submission work that runs through execute and then reports its
 * name, status and errors.
 */
package com.milafen.kmbapi.SubmissionJobManager;

import android.os.Parcelable;

import java.util.List;

import app.submission.SubmissionStatus;

public interface ISubmissionTask extends Parcelable {
    String getName();
    SubmissionStatus getStatus();
    List<String> getErrors();

    void execute();
}
