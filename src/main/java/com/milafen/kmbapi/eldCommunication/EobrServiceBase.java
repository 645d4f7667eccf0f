package com.milafen.kmbapi.eldCommunication;

import android.app.Service;

/**
 * The Android Service that keeps the ELD connection and reads it in the background. The session
 * holds it under this type; com.milafen.kmb.EobrService is the app's implementation.
 */
public abstract class EobrServiceBase extends Service {
}
