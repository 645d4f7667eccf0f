/*
 * Keeps unit inspections and their defect pictures in step between the local database, a temp
 * image folder and the web service. Saving an inspection stores it, copies each unprocessed defect
 * picture into a folder per inspection and defect, then submits every stored inspection.
 * Inspections the server rejects are recorded and left out of the re-save. Pictures are uploaded
 * afterwards only for inspections the database marks as submitted, and temp folders are removed
 * once everything in them has been sent. Downloaded inspections are saved unless a local
 * unsubmitted copy exists.
 */
package app.eld.mandate;

import android.net.Uri;

import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.controller.utility.TempImageUtils;
import com.milafen.kmbapi.proxydata.Unit;
import com.milafen.kmbapi.proxydata.UnitInspection;
import com.milafen.kmbapi.proxydata.UnitInspectionDefect;
import app.data.compliance.Repository;
import app.data.dao.UnitInspectionDao;
import app.inspection.InspectionError;
import app.json.JsonListException;
import app.logs.BaseController;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UnitInspectionSync extends BaseController {

    /**
     * Keys the server rejected, gathered across calls to both submit methods with duplicates
     * skipped; nothing here ever clears it.
     */
    public final ArrayList<String> invalidInspectionKeys = new ArrayList<>();

    /**
     * Builds a new list of every inspection for which inspectionToRemove.compareTo returns
     * non-zero; the input list is left as it was.
     */
    public static ArrayList<UnitInspection> withoutInspection(List<UnitInspection> inspections, InspectionError inspectionToRemove) {
        ArrayList<UnitInspection> result = new ArrayList<>();
        for (UnitInspection unitInspection : inspections) {
            if (inspectionToRemove.compareTo(unitInspection) != 0) {
                result.add(unitInspection);
            }
        }
        return result;
    }

    public static void normalizeInspectionKeys(List<UnitInspection> inspections) {
        for (UnitInspection inspection : inspections) {
            // The placeholder id is replaced in place with the all-zero UUID form; a null
            // inspection id would throw NullPointerException here.
            if (inspection.getInspectionId().equals("0000-0000")) {
                inspection.setInspectionId("00000000-0000-0000-0000-000000000000");
            }
        }
    }

    /**
     * Walks the temp tree inspectionId/defectId/picture. For example, in a submitted inspection
     * with defects A and B where one of B's uploads throws, A's pictures are sent and A's folder
     * is deleted, B keeps the failed file and its folder, and the inspection folder is kept for
     * the next run.
     */
    public static void uploadPendingPictures() {
        TempImageUtils tempImageUtils = new TempImageUtils();
        List<File> files = tempImageUtils.listTempFiles("");
        if (files != null) {
            for (File inspection : files) {
                String inspectionId = inspection.getName();
                String inspectionFolder = inspectionId + File.separator;
                // A non-null result means a row with this inspection id is marked submitted;
                // otherwise the whole folder is left for a later pass.
                boolean isInspectionUploaded = new UnitInspectionDao().queryItem("select [Key] from [UnitInspection] where inspectionId=? AND IsSubmitted = 1", new String[]{inspectionId}) != null;
                // Temp folders are only removed once the inspection is submitted and all of its pictures were uploaded
                boolean isInspectionFileDeleted = true;
                if (isInspectionUploaded) {
                    List<File> defectPictureList = tempImageUtils.listTempFiles(inspectionFolder);
                    if (defectPictureList != null) {
                        boolean isDefectTempFolderDeleted;
                        for (File defect : defectPictureList) {
                            String defectId = defect.getName();
                            String defectFolder = defectId + File.separator;
                            List<File> pictureList = tempImageUtils.listTempFiles(inspectionFolder + defectFolder);

                            isDefectTempFolderDeleted = true;

                            if (pictureList != null) {
                                for (File picture : pictureList) {
                                    try {
                                        TempImageUtils.uploadAttachment(picture, inspectionId, defectId);
                                        // The local file is deleted only after uploadAttachment
                                        // returns; an upload that throws leaves the file in place
                                        // to be retried.
                                        File pictureFile = new File(tempImageUtils.tempImageDir + inspectionFolder + defectFolder, picture.getName());
                                        if (pictureFile.exists()) {
                                            pictureFile.delete();
                                        }
                                    } catch (Exception e) {
                                        ErrorLogger.logError("Error uploading picture for Unit Inspection Id: " + inspectionId, e);
                                        isInspectionFileDeleted = false;
                                        isDefectTempFolderDeleted = false;
                                    }
                                }
                            }
                            if (isDefectTempFolderDeleted) {
                                TempImageUtils.deleteRecursively(defect);
                            }
                        }
                    }
                } else {
                    isInspectionFileDeleted = false;
                }
                // This is also true when the inspection is submitted but its defect listing is
                // null, so the folder is then removed.
                if (isInspectionFileDeleted) {
                    TempImageUtils.deleteRecursively(inspection);
                }
            }
        }
    }

    /**
     * Saves the current inspection to the local database, immediately attempts to upload it to the
     * server. If it fails it will be saved and will attempt to upload at the next appropriate
     * interval.
     *
     * @param unitInspection the inspection to save and attempt to upload.
     * @return true upload was successful, false otherwise.
     */
    public final boolean saveLocalInspection(UnitInspection unitInspection) {
        // Stamps the current user and device time and clears the submitted flag, so
        // downloadInspections will not overwrite this local copy before it is sent.
        unitInspection.setModifiedBy(SessionState.getInstance().getCurrentUser(), ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime());
        unitInspection.setSubmitted(false);
        return saveWithPictures(unitInspection);
    }

    public final void downloadInspections(Unit unit) {
        List<UnitInspection> unitInspections = new ArrayList<>();
        try {
            // When web services are unavailable nothing is downloaded, the list stays empty and
            // the save loop is skipped.
            if(getIsWebServicesAvailable()) {
                unitInspections = new RestWebServiceHelper().downloadUnitInspections(unit.getUnitId());
            }
        } catch (JsonSyntaxException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadUnitInspections),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable));
        } catch (Exception e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadUnitInspections),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable));
        }

        if (unitInspections.size() > 0) {
            //save the downloaded inspection results
            for (UnitInspection inspection : unitInspections) {
                String inspectionId = inspection.getInspectionId();
                Repository<UnitInspection> dao = new UnitInspectionDao();
                UnitInspection existing = dao.queryItem(UnitInspectionDao.selectByInspectionIdQuery, new String[]{inspectionId});
                // An existing local copy that is not yet submitted wins over the server copy;
                // otherwise the downloaded copy is marked submitted and saved.
                if (existing != null && !existing.isSubmitted()) {
                    ErrorLogger.logMessage("Skipped saving downloaded inspection to prevent overwriting local unsubmitted inspection.", false);
                } else {
                    inspection.setSubmitted(true);
                    new UnitInspectionDao().save(inspection);
                }
            }
        }
    }

    public final boolean saveWithPictures(UnitInspection unitInspection) {
        //Save the unit inspection payload locally in the database
        new UnitInspectionDao().save(unitInspection);

        //Compress the unsubmitted inspection images before submitting them to the server
        TempImageUtils tempImageUtils = new TempImageUtils();
        // Pictures are copied only for defects not yet processed, into inspectionId/defectId/
        // under the temp folder, which is the layout uploadPendingPictures later walks.
        for (UnitInspectionDefect defect : unitInspection.getDefectArrayList()) {
            if (!defect.isProcessed()) {
                String inspectionId = unitInspection.getInspectionId();
                String defectId = defect.getDvirDefectId();
                String defectFolder = inspectionId + File.separator + defectId + File.separator;
                for (int i = 0; i < defect.getPictureList().size(); i++) {
                    Uri uri = Uri.parse(defect.getPictureList().get(i));
                    // Each copy is named from the current time in yyyyMMddHHmmssSSS form plus
                    // .jpg.
                    String uriString = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
                    String fileName = uriString + ".jpg";
                    try {
                        // A picture that fails to copy is logged and skipped; the loop goes on and
                        // the inspection is still submitted.
                        tempImageUtils.saveImage(uri, defectFolder, fileName);
                    } catch (Exception e) {
                        ErrorLogger.logMessage("Not able to compress image number " + i + " for Unit Inspection Id" + unitInspection.getInspectionId() + ". Removed from defect to avoid submit issues", false);
                    }
                }
            }
        }
        // The result reflects submitting every stored inspection, not just this one.
        return submitPendingInspections();
    }

    public boolean submitPendingInspections() {
        boolean allInspectionsSubmitted = true;

        // The network is checked here to decide both the submission and the picture upload at the
        // end, and checked again just before sending.
        boolean isProcessSubmission = getIsNetworkAvailable();

        if (isProcessSubmission) {
            UnitInspectionDao dao = new UnitInspectionDao();
            // The whole result of loadAll is sent with no filtering by submitted flag.
            List<UnitInspection> inspections = dao.loadAll();

            // Replace the placeholder key with an all-zero UUID so the inspection can be submitted.
            normalizeInspectionKeys(inspections);

            // With a network but no stored inspections nothing is sent and the method returns
            // true.
            if (inspections.size() > 0) {
                if (getIsNetworkAvailable()) {
                    try {
                        try {
                            new RestWebServiceHelper().submitUnitInspections(inspections);
                        } catch (JsonListException e) {
                            // Each rejected inspection is logged, its key recorded once, and it is
                            // dropped by rebuilding the list; rejections alone do not make the
                            // method return false.
                            for (InspectionError error : e.toList()) {
                                ErrorLogger.logMessage("Invalid inspection at " + error.position + ": " + error.inspectionKey, false);
                                if (!invalidInspectionKeys.contains(error.inspectionKey)) {
                                    invalidInspectionKeys.add(error.inspectionKey);
                                }
                                inspections = withoutInspection(inspections, error);
                            }
                        }
                        // Save the inspections that were not rejected by the server.
                        new UnitInspectionDao().saveAll(inspections);
                    } catch (Exception ex) {
                        // Any other failure, including one during the re-save, is handled and
                        // reported as false.
                        HandleException(ex);
                        allInspectionsSubmitted = false;
                    }
                } else {
                    allInspectionsSubmitted = false;
                }
            }
        } else {
            allInspectionsSubmitted = false;
        }

        // Pictures are uploaded whenever the first network check passed, even if the submission
        // above failed.
        if (isProcessSubmission) {
            uploadPendingPictures();
        }

        return allInspectionsSubmitted;
    }

    /**
     * Normalizes the inspection keys and attempts to submit the passed in list of inspections to
     * the server.
     *
     * @param inspections the full list of all inspections to submit. No filtering will be applied.
     * @return true if no error occurred, false otherwise.
     */
    public boolean submitInspectionList(List<UnitInspection> inspections) {
        // Uses the same rejection handling as submitPendingInspections but with no network checks
        // and no loading from the database; the caller's list is normalized in place.
        normalizeInspectionKeys(inspections);
        try {
            try {
                new RestWebServiceHelper().submitUnitInspections(inspections);
            } catch (JsonListException e) {
                for (InspectionError error : e.toList()) {
                    ErrorLogger.logMessage("Invalid inspection at " + error.position + ": " + error.inspectionKey, false);
                    if (!invalidInspectionKeys.contains(error.inspectionKey)) {
                        invalidInspectionKeys.add(error.inspectionKey);
                    }
                    inspections = withoutInspection(inspections, error);
                }
            }
            new UnitInspectionDao().saveAll(inspections);
            // Pictures are uploaded only after the re-save succeeds, and an exception escaping the
            // upload step also makes this return false.
            uploadPendingPictures();
        } catch (Exception ex) {
            HandleException(ex);
            return false;
        }

        return true;
    }
}
