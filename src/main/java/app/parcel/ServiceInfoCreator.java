/*
 * Rebuilds a zzn from a Parcel stored as one header per field and read through ParcelHelper.
 * readHeaderEnd gives the position where the object ends. The loop reads an int header per field,
 * takes its low 16 bits as the field id, and lets the matching reader consume the value. Ids 1 to
 * 5 fill a string, three booleans and a binder. Other ids are skipped, and absent fields stay null
 * or false. finishHeader then checks the final position.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.zzn;

import safeparcel.ParcelHelper;

public final class ServiceInfoCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelHelper.readHeaderEnd(parcel);
        String field1 = null;
        boolean field2 = false;
        boolean field3 = false;
        boolean field5 = false;
        IBinder binder = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch ((char) header) {
                case 1:
                    field1 = ParcelHelper.readStringField(parcel, header);
                    break;
                case 2:
                    field2 = ParcelHelper.readBooleanField(parcel, header);
                    break;
                case 3:
                    field3 = ParcelHelper.readBooleanField(parcel, header);
                    break;
                case 4:
                    binder = ParcelHelper.readBinderField(parcel, header);
                    break;
                case 5:
                    field5 = ParcelHelper.readBooleanField(parcel, header);
                    break;
                default:
                    ParcelHelper.skipField(parcel, header);
                    break;
            }
        }
        ParcelHelper.finishHeader(parcel, end);
        // The binder read for id 4 is passed before the id 5 boolean, matching the constructor's
        // order.
        return new zzn(field1, field2, field3, binder, field5);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zzn[size];
    }
}
