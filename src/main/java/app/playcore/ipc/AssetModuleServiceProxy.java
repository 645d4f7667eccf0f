/*
 * Client side of a remote asset-pack service: each method packs its arguments into a request
 * parcel and sends it to the remote binder under its own transaction code. All seven methods
 * follow the same steps from RemoteProxyBase. First, obtainRequestParcel writes the interface
 * token. Next, the arguments are appended. Last, transactAndRecycle sends the parcel one-way and
 * recycles it. Nothing is read back, so every result reaches the caller only through the callback
 * binder, which is always written last.
 */
package app.playcore.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.play.core.assetpacks.m_2;
import com.google.android.play.core.assetpacks.n_2;
import com.google.android.play.core.assetpacks.o_2;
import com.google.android.play.core.assetpacks.p_2;
import com.google.android.play.core.assetpacks.q_2;

import java.util.ArrayList;

public final class AssetModuleServiceProxy extends RemoteProxyBase implements AssetModuleService {
    @Override // app.playcore.ipc.AssetModuleService
    public final void getChunkDescriptor(String str, Bundle bundle, Bundle bundle2, m_2 callback) {
        Parcel obtainRequestParcel = obtainRequestParcel();
        obtainRequestParcel.writeString(str);
        ParcelHelper.writeTypedObject(obtainRequestParcel, bundle);
        ParcelHelper.writeTypedObject(obtainRequestParcel, bundle2);
        obtainRequestParcel.writeStrongBinder(callback);
        transactAndRecycle(obtainRequestParcel, 6);
    }

    @Override // app.playcore.ipc.AssetModuleService
    public final void getSessionStates(String str, ArrayList arrayList, Bundle bundle, m_2 callback) {
        Parcel obtainRequestParcel = obtainRequestParcel();
        obtainRequestParcel.writeString(str);
        obtainRequestParcel.writeTypedList(arrayList);
        ParcelHelper.writeTypedObject(obtainRequestParcel, bundle);
        obtainRequestParcel.writeStrongBinder(callback);
        transactAndRecycle(obtainRequestParcel, 14);
    }

    @Override // app.playcore.ipc.AssetModuleService
    public final void cancelDownload(String str, Bundle bundle, Bundle bundle2, q_2 callback) {
        Parcel obtainRequestParcel = obtainRequestParcel();
        obtainRequestParcel.writeString(str);
        ParcelHelper.writeTypedObject(obtainRequestParcel, bundle);
        ParcelHelper.writeTypedObject(obtainRequestParcel, bundle2);
        obtainRequestParcel.writeStrongBinder(callback);
        transactAndRecycle(obtainRequestParcel, 7);
    }

    @Override // app.playcore.ipc.AssetModuleService
    public final void notifyChunkTransferred(String str, Bundle bundle, Bundle bundle2, n_2 callback) {
        Parcel obtainRequestParcel = obtainRequestParcel();
        obtainRequestParcel.writeString(str);
        ParcelHelper.writeTypedObject(obtainRequestParcel, bundle);
        ParcelHelper.writeTypedObject(obtainRequestParcel, bundle2);
        obtainRequestParcel.writeStrongBinder(callback);
        transactAndRecycle(obtainRequestParcel, 11);
    }

    @Override // app.playcore.ipc.AssetModuleService
    public final void requestDownloadInfo(String str, Bundle bundle, Bundle bundle2, m_2 callback) {
        Parcel obtainRequestParcel = obtainRequestParcel();
        obtainRequestParcel.writeString(str);
        ParcelHelper.writeTypedObject(obtainRequestParcel, bundle);
        ParcelHelper.writeTypedObject(obtainRequestParcel, bundle2);
        obtainRequestParcel.writeStrongBinder(callback);
        transactAndRecycle(obtainRequestParcel, 9);
    }

    @Override // app.playcore.ipc.AssetModuleService
    public final void requestFileInfo(String str, Bundle bundle, p_2 callback) {
        Parcel obtainRequestParcel = obtainRequestParcel();
        obtainRequestParcel.writeString(str);
        ParcelHelper.writeTypedObject(obtainRequestParcel, bundle);
        obtainRequestParcel.writeStrongBinder(callback);
        transactAndRecycle(obtainRequestParcel, 10);
    }

    @Override // app.playcore.ipc.AssetModuleService
    public final void requestPackageInfo(String str, Bundle bundle, o_2 callback) {
        Parcel obtainRequestParcel = obtainRequestParcel();
        obtainRequestParcel.writeString(str);
        ParcelHelper.writeTypedObject(obtainRequestParcel, bundle);
        obtainRequestParcel.writeStrongBinder(callback);
        transactAndRecycle(obtainRequestParcel, 5);
    }

    /**
     * This descriptor is the token written at the head of every request, and it must equal the one
     * the receiving service enforces.
     */
    public AssetModuleServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.play.core.assetpacks.protocol.IAssetModuleService");
    }
}
