/*
 * Accepts only file names that start with "KMBFillFile" and end with ".dat"; the directory
 * argument is ignored.
 */
package com.milafen.kmbapi.controller.utility;

import java.io.File;
import java.io.FilenameFilter;

public final class AttachmentFileFilter implements FilenameFilter {

    public final AsyncTasks asyncTasks;

    public AttachmentFileFilter(AsyncTasks asyncTasks) {
        this.asyncTasks = asyncTasks;
    }

    @Override
    public final boolean accept(File dir, String name) {
        asyncTasks.getClass();
        return name.startsWith("KMBFillFile") && name.endsWith(".dat");
    }

}
