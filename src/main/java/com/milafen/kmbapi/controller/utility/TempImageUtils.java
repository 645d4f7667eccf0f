/*
 * Prepares attachment images and sends files to the server. saveImage reads an image from a
 * content Uri, applies its EXIF rotation, scales the longer side down to at most 500 px and writes
 * a JPEG under the app's TempImg folder. listTempFiles and deleteRecursively read and remove those
 * folders. uploadAttachment first fetches an upload token with a GET request, then posts the file
 * in encoded chunks of 32768 bytes, each tagged with the token, file name, DVIR id and defect id.
 */
package com.milafen.kmbapi.controller.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import app.state.SessionState;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.proxydata.MobileDevice;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class TempImageUtils {

    /**
     * The path ends with a separator and callers' directory names are appended directly. saveImage
     * also appends the file name directly, so directory must end with a separator: "123/" plus
     * "a.jpg" gives ".../TempImg/123/a.jpg".
     */
    public final String tempImageDir = SessionState.appContext.getFilesDir().getPath() + File.separator + "TempImg" + File.separator;

    public TempImageUtils() {
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory. If listFiles
     * returns null, for example on an I/O error, requireNonNull throws. Failed deletes are
     * ignored.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory())
        {
            File[] subDirs = file.listFiles();
            for (File subDir : Objects.requireNonNull(subDirs)) {
                deleteRecursively(subDir);
            }
        }
        file.delete();
    }

    /**
     * The input bitmap is recycled, so callers must use only the returned bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return rotated;
    }

    public static Bitmap correctOrientation(Bitmap bitmap, Uri uri)  {
        // ExifInterface(InputStream) exists only from API 24, so older devices get the bitmap
        // unrotated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ExifInterface exifInterface = null;
            try {
                // A second stream is opened because the stream used for decoding has already been
                // read.
                try (InputStream exifStream = SessionState.appContext.getContentResolver().openInputStream(uri)) {
                    exifInterface = new ExifInterface(exifStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return bitmap;
            }
            // A missing tag counts as NORMAL. Flipped or transposed orientations fall through and
            // return the bitmap unchanged.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateBitmap(bitmap, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateBitmap(bitmap, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateBitmap(bitmap, 270);
            }
        }
        return bitmap;
    }

    public static void uploadAttachment(File file, String unitDvirId, String defectId) throws IOException {
        RestWebServiceHelper restWebServiceHelper = new RestWebServiceHelper();
        String getTokenUrl = String.format("%s/uploadattachment/initiate", restWebServiceHelper.baseUrl);
        String token = restWebServiceHelper.executeGet(getTokenUrl, null);
        String uploadToken = null;
        // If the reply is not a JSON string, the error is logged, uploadToken stays null, and the
        // chunks are still sent.
        try {
            uploadToken = restWebServiceHelper.gson.fromJson(token, String.class);
        } catch (JsonSyntaxException e) {
            ErrorLogger.logError(null, e);
        }

        try (FileInputStream fis = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
        String fileName = file.getName();
        RestWebServiceHelper restHelper = new RestWebServiceHelper();
        MobileDevice mobile = app.eld.mandate.DumpPresenter.mobileDeviceOf(SessionState.getInstance());

        // The size comes from available() before any read. An empty file skips the loop, so
        // nothing is posted.
        long totalFileSize = bis.available();

        String fileChunkToAppend;
        long totalBytesAppended = 0;
        if (totalFileSize > 0) {
            // Example: a 70000-byte file is read as 32768, 32768 and 4464 bytes, giving three
            // posts that each carry totalBytesToSend=70000.
            byte[] bar = new byte[32768];
            int n;
            while (totalBytesAppended < totalFileSize) {
                n = bis.read(bar, 0, bar.length);
                byte[] bar2 = bar;
                // The last, shorter chunk is copied to its exact length so that stale bytes left
                // in bar by the previous read are not encoded.
                if (n < bar.length) {
                    bar2 = new byte[n];
                    System.arraycopy(bar, 0, bar2, 0, n);
                }
                String uploadUrl = String.format("%s/UploadAttachment", restHelper.baseUrl);
                try {
                    // If encoding fails, the chunk goes out with a null fileChunkToAppend, and its
                    // bytes still count as appended.
                    fileChunkToAppend = ViewUtils.encodeBytes(bar2, bar2.length);
                } catch (IOException e) {
                    fileChunkToAppend = null;
                }

                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("UploadToken", uploadToken);
                jsonObject.addProperty("clientFileName", fileName);
                jsonObject.addProperty("UnitDVIRId", unitDvirId);
                jsonObject.addProperty("DefectId", defectId);
                jsonObject.addProperty("fileChunkToAppend", fileChunkToAppend);
                // The JSON body describes the chunk, and params carry the total size, device info
                // and user credentials.
                Map<String, String> params = new HashMap<String, String>();
                params.put("totalBytesToSend", Long.toString(totalFileSize));
                params.put("mobileDevice", RestWebServiceHelper.deviceInfoJson(mobile));
                String jsonBody = restHelper.gson.toJson(jsonObject);
                params.put("KmbUserToken", restHelper.buildUserCredentialsJson());
                restHelper.httpHelper.post(uploadUrl, params, jsonBody, 15000);
                totalBytesAppended += n;
            }
        }
        }
    }

    /**
     * The Uri must decode to an image, because the bitmap is used without a null check. A file
     * with the same name is overwritten.
     */
    public void saveImage(Uri imageUri, String directory, String imageFileName) throws IOException {
        Bitmap bitmap;
        try (InputStream imageStream = SessionState.appContext.getContentResolver().openInputStream(imageUri)) {
            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(imageStream));
        }
        bitmap = correctOrientation(bitmap, imageUri);
        int imageHeight = bitmap.getHeight();
        int imageWidth = bitmap.getWidth();
        // Example: 2000x1000 has ratio 2.0 and becomes 500x250; 800x1600 has ratio 0.5 and becomes
        // 250x500; 600x600 has ratio 1 and takes the else branch, becoming 500x500. Images already
        // within 500 px keep their size.
        float aspectRatio = (float) imageWidth / imageHeight;

        int maxDimension = 500;
        if (aspectRatio > 1) {
            if (imageWidth > maxDimension) {
                bitmap = Bitmap.createScaledBitmap(bitmap, maxDimension, (int) (maxDimension / aspectRatio), true);
            }
        } else {
            if (imageHeight > maxDimension) {
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (maxDimension * aspectRatio), maxDimension, true);
            }
        }

        File dir = new File(tempImageDir + directory);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IOException("Not able to create image directory");
            }
        }

        File file = new File(tempImageDir + directory + imageFileName);
        FileOutputStream outputStream = new FileOutputStream(file);
        // JPEG quality 100 keeps the most detail at the cost of file size.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Returns null, never an empty list, for a missing, unreadable or empty folder. The list from
     * Arrays.asList is fixed-size.
     */
    public List<File> listTempFiles(String fileName) {
        File dir = new File(tempImageDir + fileName);
        if (!dir.exists() || dir.listFiles() == null) {
            return null;
        }
        List<File> fileList = Arrays.asList(Objects.requireNonNull(dir.listFiles()));
        return fileList.isEmpty() ? null : fileList;
    }
}
