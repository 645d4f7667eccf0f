/*
 * Gathers the app's error log, the "kmb" database path and each entry of the Temp folder into a
 * pack folder, zips it, and uploads the zip in 32768-byte chunks with a token from the
 * FileUpload/Initiate endpoint. The constructor builds every path from SessionState.appContext, so
 * that context must be set before construction. uploadDiagnosticPack runs these steps in order,
 * reports progress through progressListener, and then deletes the pack folder and the zip.
 * IOExceptions from reading or sending a chunk are kept in lastException and returned, while other
 * I/O failures are thrown.
 */
package com.milafen.kmbapi.controller.utility;

import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.proxydata.MobileDevice;
import app.playcore.ipc.FileUtils;
import app.state.SessionState;
import uploads.DiagnosticUpload;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipOutputStream;

public final class DiagnosticPackUploader {
    public DiagnosticPackUploader(UtilityMarker progressListener, MobileDevice mobileDevice) {
        String str = SessionState.appContext.getFilesDir().getPath() + File.separator;
        tempDirectoryPath = str + "Temp" + File.separator;
        packDirectoryPath = str + "KMB_Android_DiagnosticPack" + File.separator;
        errorLogPath = new File(str, "kmberrlog.txt").getPath();
        databaseDirectoryPath = SessionState.appContext.getDatabasePath("kmb").getPath() + File.separator;
        zipFilePath = new File(str, "KMB_Android_DiagnosticPack.zip").getPath();

        this.mobileDevice = mobileDevice;
        this.progressListener = progressListener;
    }

    public final MobileDevice mobileDevice;
    public final UtilityMarker progressListener;
    /**
     * Holds the latest IOException from reading or uploading a chunk; the upload method returns
     * it, and a later chunk failure overwrites an earlier one.
     */
    public IOException lastException;
    public final String tempDirectoryPath;
    public final String packDirectoryPath;
    public final String errorLogPath;
    public final String databaseDirectoryPath;
    public final String zipFilePath;


    public final IOException uploadDiagnosticPack() throws IOException {
        RestWebServiceHelper restWebServiceHelper = new RestWebServiceHelper();
        String jsonResponse = restWebServiceHelper.executeGet(String.format("%s/FileUpload/Initiate", restWebServiceHelper.baseUrl), null);
        String auth_token = null;

        try {
            // If the response is not valid JSON, the error is logged and auth_token stays null,
            // but the upload still goes ahead with that null token.
            auth_token = restWebServiceHelper.gson.fromJson(jsonResponse, String.class);
        } catch (com.google.gson.JsonSyntaxException e) {
            ErrorLogger.log(null, e);
        }

        // The listener must implement DiagnosticUpload.ProgressCallback or this cast fails; -1 is
        // sent before copying starts, and later calls send percentages.
        if (progressListener != null) ((DiagnosticUpload.ProgressCallback) progressListener).onProgress(-1L);

        // 1. Copy files to compile in one folder
        File packDirectory = new File(packDirectoryPath);
        packDirectory.mkdir();

        // error log
        File logFile = new File(errorLogPath);
        File newLogFile = new File(packDirectory.getPath(), logFile.getName());
        FileUtils.copyFile(logFile, newLogFile);
        newLogFile.setLastModified(logFile.lastModified());

        // database
        File dbDirectory = new File(databaseDirectoryPath);
        File newDbFile = new File(packDirectory.getPath(), dbDirectory.getName());
        FileUtils.copyFile(dbDirectory, newDbFile);
        newDbFile.setLastModified(dbDirectory.lastModified());

        // temp directory
        String[] list = new File(tempDirectoryPath).list();
        if (list != null) {
            for (String fileName : list) {
                File tempFile = new File(tempDirectoryPath, fileName);
                File newTempFile = new File(packDirectory.getPath(), tempFile.getName());
                FileUtils.copyFile(tempFile, newTempFile);
                newTempFile.setLastModified(tempFile.lastModified());
            }
        }

        // 3. Compress
        ArrayList arrayList = new ArrayList();
        for (File file : packDirectory.listFiles()) {
            arrayList.add(file.getPath());
        }
        String[] array = (String[]) arrayList.toArray(new String[0]);
        try (FileOutputStream fileOutputStream = new FileOutputStream(zipFilePath);
             ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);
        ) {
            for (String path : array) {
                FileUtils.addToZip("", new File(path), zipOutputStream);
            }
        }
        File file2 = new File(zipFilePath);

        // 4. Send
        FileInputStream fileInputStream = new FileInputStream(file2);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
        RestWebServiceHelper restWebServiceHelper2 = new RestWebServiceHelper();
        long length = file2.length();
        if (length > 0) {
            byte[] bArr = new byte[32768];
            long bytesSent = 0;
            // For example, a 100000-byte zip gives three full reads that report 32, 65 and 98
            // percent by integer division, then a 1696-byte read that reports 100.
            while (bytesSent < length) {
                int read = 0;
                try {
                    read = bufferedInputStream.read(bArr, 0, 32768);
                } catch (IOException e2) {
                    this.lastException = e2;
                    break;
                }
                byte[] bArr2 = bArr;
                // A short final read is copied into an array of exactly that size, so uploadFile
                // gets only the bytes just read and not leftovers from the previous chunk.
                if (read < 32768) {
                    bArr2 = new byte[read];
                    System.arraycopy(bArr, 0, bArr2, 0, read);
                }
                try {
                    restWebServiceHelper2.uploadFile(auth_token, file2.getName(), length, bArr2, mobileDevice);
                } catch (IOException e3) {
                    // A failed upload is recorded but does not stop the loop, so the remaining
                    // chunks are still sent.
                    this.lastException = e3;
                }
                bytesSent += read;
                long percent = (100 * bytesSent) / length;
                if (progressListener != null) {
                    ((DiagnosticUpload.ProgressCallback) progressListener).onProgress(percent);
                }
            }
        }

        // 5. Cleanup
        bufferedInputStream.close();
        // The stream is closed first so the zip is no longer held open when it is deleted.
        FileUtils.deleteRecursively(new File(packDirectoryPath));
        FileUtils.deleteRecursively(new File(zipFilePath));
        return this.lastException;
    }
}
