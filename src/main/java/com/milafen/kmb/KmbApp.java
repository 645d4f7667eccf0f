/*
 * Sets up process-wide state when the application starts. It builds a TypeRegistry with two
 * class-keyed suppliers from a ProcessorHolder and stores the application and its base context in
 * SessionState. It writes a first error log line, registers the ActivityTracker lifecycle
 * callbacks, starts a Pendo session and sets an empty PurchaseList as the clockHolder. getListener
 * hands the registry out through ListenerProvider, and onTerminate releases the SessionState
 * instance.
 */
package com.milafen.kmb;

import android.app.Application;

import callbacks.ListenerProvider;
import callbacks.TypeRegistry;
import callbacks.ValueListener;
import app.eld.mandate.RodsController;
import logging.Logger;
import app.rods.ProcessorHolder;
import client.api.internal.AppSettingsLoader;
import app.state.SessionState;
import app.state.SettingsGroup;
import app.eventlog.PurchaseList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import sdk.pendo.io.Pendo;

public class KmbApp extends Application implements ListenerProvider {

    public TypeRegistry<Object> typeRegistry;

    @Override
    public final void onCreate() {
        super.onCreate();
        ProcessorHolder processorHolder = new ProcessorHolder();
        Map suppliers = Logger.newMapWithExpectedSize(2);
        suppliers.put(RodsEntry.class, processorHolder.firstSupplier);
        suppliers.put(RodsController.class, processorHolder.secondSupplier);
        // Both entries were just added, so the registry receives an unmodifiable view of this map.
        Map classKeyedSuppliers = suppliers.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(suppliers);
        typeRegistry = new TypeRegistry<>(classKeyedSuppliers, Collections.emptyMap());
        SessionState.application = this;

        // Keep a context that can be reached from anywhere in the app
        SessionState.appContext = getBaseContext();
        // the first line of the error log, so the log the diagnostics send exists from the start
        com.milafen.kmbapi.controller.utility.ErrorLogger.logMessage("Application started", false);

        registerActivityLifecycleCallbacks(new ActivityTracker());
        try {
            String api = null;
            AppSettingsLoader appSettings = SessionState.getInstance().getAppSettings();
            // Without stored settings the account token stays null, and Pendo is set up with null.
            if (appSettings.hasSettings()) {
                api = ((SettingsGroup) appSettings.settings).userAccount.token;
            }
            Pendo.setup(this, api, null, null);
            Pendo.startSession(null, null, null, null);
        } catch (IllegalStateException ex) {
            Logger.logError("Pendo", ex.getMessage());
        } catch (Exception ex) {
            Logger.logError("Pendo", ex.getMessage());
        }
        SessionState.getInstance().clockHolder = new PurchaseList(new ArrayList<>());
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();

        SessionState.getInstance().releaseInstance();
    }

    @Override
    public final ValueListener<Object> getListener() {
        return typeRegistry;
    }
}
