/*
 * Refreshes the local ELD registration table from FMCSA data once a day. When stored rows carry a
 * last change date, a probe for records changed since then runs first and ends the run if it finds
 * none. Otherwise the full registration list and provider info are downloaded, every stored row is
 * deleted, and the downloaded rows are converted and saved. The labelled block lets each early
 * exit jump straight to the completion log, and any exception goes to a NoteGenerator's
 * HandleException under one tag.
 */
package com.milafen.kmbapi.Synchronization;

import app.data.compliance.Repository;
import app.data.compliance.Repository;
import app.data.dao.EldRegistrationInfoDao;
import app.eld.mandate.NoteGenerator;
import app.logs.BaseController;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.EldRegistrationInfo;
import com.milafen.kmbapi.proxydata.FmcsaEldProviderInfo;
import com.milafen.kmbapi.proxydata.FmcsaEldRegistrationInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;

public class FmcsaEldInfoSynchronizer extends AbstractBaseSynchronizer {

    public FmcsaEldInfoSynchronizer() {
        super();
        syncIntervalSeconds = 24*60*60; // 1 day =86,400 seconds
    }

    @Override
    public final void runSync(DateTime currentTime) {

        setLastSyncTime(currentTime);

        BaseController controller = new NoteGenerator();

        // A break out of this label skips every remaining step but still reaches the completion
        // log.
        download:
        try{
            EldRegistrationInfo latestStoredInfo = new EldRegistrationInfoDao().queryItem(EldRegistrationInfoDao.latestQuery, null);
            // Null when the table is empty, so the first sync skips the probe and downloads
            // everything.
            Date lastChangeDate = (latestStoredInfo == null) ? null : latestStoredInfo.getLastChangeDate();

            RestWebServiceHelper helper = null;

            // Optimization: Try to download just the newest records first
            if(lastChangeDate != null){
                helper = new RestWebServiceHelper();
                // This is only a probe: these rows are not stored, just tested for being present.
                FmcsaEldRegistrationInfo[] newestRegistrationInfo = helper.downloadEldRegistrationInfo(lastChangeDate);

                // If we found any new (recently updated) records then proceed with the full-download.
                if (newestRegistrationInfo == null || newestRegistrationInfo.length < 1){
                    break download;
                }
            }

            // Reuses the helper made for the probe, if there was one.
            if (helper == null){
                helper = new RestWebServiceHelper();
            }

            // Download the EldRegistrationInfo (no change date)
            FmcsaEldRegistrationInfo[] registrationInfo = helper.downloadEldRegistrationInfo(null);

            // Download the EldProviderInfo
            FmcsaEldProviderInfo providerInfo = helper.downloadFmcsaEldProviderInfo();

            // Keep the stored rows when either download returned nothing.
            if (registrationInfo == null || providerInfo == null){
                break download;
            }

            // Cache all the existing data in memory
            ArrayList<EldRegistrationInfo> existingDataList = new EldRegistrationInfoDao().queryList(EldRegistrationInfoDao.allQuery, null);

            // Wipe the database
            Repository<EldRegistrationInfo> storeToDelete = new EldRegistrationInfoDao();
            // Each delete and save is its own call, so an exception part-way reaches the catch
            // with the table holding only what was handled so far.
            for(EldRegistrationInfo eldInfo : existingDataList){
                storeToDelete.delete(eldInfo);
            }

            // Convert the Fmcsa model into the local model
            ArrayList<EldRegistrationInfo> eldRegistrationInfoList = new ArrayList<EldRegistrationInfo>();
            for(FmcsaEldRegistrationInfo dataItem : registrationInfo){

                EldRegistrationInfo ldataItem = new EldRegistrationInfo();
                ldataItem.setEldName(dataItem.getEldName());
                ldataItem.setModelNumber(dataItem.getModelNumber());
                ldataItem.setEldIdentifier(dataItem.getEldIdentifier());
                ldataItem.setSoftwareVersion(dataItem.getSoftwareVersion());
                ldataItem.setRegistrationId(dataItem.getRegistrationId());
                // Every row gets the same provider name, taken from the single provider info
                // download.
                ldataItem.setProviderName(providerInfo.getProviderName());
                ldataItem.setStatus(dataItem.getStatus());
                ldataItem.setApprovalDate(dataItem.getApprovalDate());
                ldataItem.setCertificationDate(dataItem.getCertificationDate());
                eldRegistrationInfoList.add(ldataItem);
            }

            // Store all the new local level items locally
            Repository<EldRegistrationInfo> dataToStore = new EldRegistrationInfoDao();
            for(EldRegistrationInfo deviceData : eldRegistrationInfoList){
                dataToStore.save(deviceData);
            }
        }catch (IOException e) {
            // Both catches do the same thing; the IOException one is simply matched first.
            controller.HandleException(e, "SynchronizeFmcsaEldInfo");
        } catch (Exception e) {
            controller.HandleException(e, "SynchronizeFmcsaEldInfo");
        }
        ErrorLogger.logMessage("SynchronizationManager - Did Complete Syncing FMCSA ELD info", true);
    }


}
