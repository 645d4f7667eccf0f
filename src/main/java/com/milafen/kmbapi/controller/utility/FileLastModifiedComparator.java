/*
 * Compares File objects by their modification times, for sorting lists of files.
 */
package com.milafen.kmbapi.controller.utility;

import java.io.File;
import java.util.Comparator;

// Orders files newest first
public final class FileLastModifiedComparator implements Comparator {
    public FileLastModifiedComparator() {
    }

    public int compare(Object o1, Object o2) {
        File file1 = (File) o1;
        File file2 = (File) o2;
        long lastModified1 = file1.lastModified();
        long lastModified2 = file2.lastModified();
        // The arguments are swapped to reverse the order: times 200 and 100 give a negative
        // result, so the 200 file comes first. A file that lastModified can't read reports 0 and
        // sorts last.
        return Long.compare(lastModified2, lastModified1);
    }
}
