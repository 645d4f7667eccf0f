package com.milafen.kmbapi.controller.utility;

import android.os.AsyncTask;
import android.os.StatFs;
import android.widget.Toast;

import com.milafen.kmb.Admin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Admin storage test: fills the app's file storage with "KMBFillFile<n>.dat" files up to a chosen
 * share of the disk (the seek bar), so that the ELD's data recording compliance can be watched,
 * and removes them again.
 */
public final class AsyncTasks {
    private static final int CHUNK = 1024 * 1024;

    public final Admin admin;

    public AsyncTasks(Admin admin) {
        this.admin = admin;
    }

    public final File getFillDirectory() {
        return this.admin.getFilesDir();
    }

    /** Percentage of the storage in use. */
    public final int getUsedPercent() {
        StatFs stat = new StatFs(getFillDirectory().getPath());
        long total = stat.getTotalBytes();
        return total <= 0 ? 100 : (int) ((total - stat.getAvailableBytes()) * 100 / total);
    }

    /** Writes fill files until the storage is used to the given percentage or a write fails. */
    public final class SeekBarTask extends AsyncTask<Void, Void, Integer> {
        public final int percent;

        public SeekBarTask(int percent) {
            this.percent = percent;
        }

        @Override
        public final Integer doInBackground(Void... params) {
            File dir = getFillDirectory();
            byte[] chunk = new byte[CHUNK];
            int written = 0;
            int index = 0;
            while (getUsedPercent() < this.percent) {
                File file = new File(dir, "KMBFillFile" + index++ + ".dat");
                if (file.exists()) {
                    continue;
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(chunk);
                    written++;
                } catch (IOException e) {
                    ErrorLogger.logException(null, e);
                    break;
                }
            }
            return written;
        }

        @Override
        public final void onPostExecute(Integer written) {
            Toast.makeText(admin, written + " MB written, storage " + getUsedPercent() + "% used", Toast.LENGTH_LONG).show();
        }
    }

    /** Deletes the fill files written by SeekBarTask. */
    public final class StartTask extends AsyncTask<Void, Void, Integer> {
        @Override
        public final Integer doInBackground(Void... params) {
            File[] files = getFillDirectory().listFiles(new AttachmentFileFilter(AsyncTasks.this));
            int deleted = 0;
            if (files != null) {
                for (File file : files) {
                    if (file.delete()) {
                        deleted++;
                    }
                }
            }
            return deleted;
        }

        @Override
        public final void onPostExecute(Integer deleted) {
            Toast.makeText(admin, deleted + " fill files deleted, storage " + getUsedPercent() + "% used", Toast.LENGTH_LONG).show();
        }
    }
}
