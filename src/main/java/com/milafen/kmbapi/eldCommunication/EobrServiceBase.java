package com.milafen.kmbapi.eldCommunication;

import android.app.Service;

import app.datastore.RecordingController;

/**
 * The Android Service that keeps the ELD connection and reads it in the background. The session
 * holds it under this type; com.milafen.kmb.EobrService is the app's implementation. It is the
 * recorder the firmware upgrade's steps start, stop and set the mode of.
 */
public abstract class EobrServiceBase extends Service implements RecordingController {
}
