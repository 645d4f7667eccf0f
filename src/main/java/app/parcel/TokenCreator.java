/*
 * Rebuilds a zzs from a Parcel with the ParcelHelper header loop. Id 1 is read as a string, 2 as a
 * binder, and 3 and 4 as booleans. Other ids are skipped, and absent fields stay null or false.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.zzs;

import safeparcel.ParcelHelper;

public final class TokenCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelHelper.readHeaderEnd(parcel);
        IBinder binder = null;
        String field1 = null;
        boolean field3 = false;
        boolean field4 = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Casting to char keeps the low 16 bits as the field id, while the full header still
            // goes to each reader.
            char fieldId = (char) header;
            if (fieldId == 1) {
                field1 = ParcelHelper.readStringField(parcel, header);
            } else if (fieldId == 2) {
                binder = ParcelHelper.readBinderField(parcel, header);
            } else if (fieldId == 3) {
                field3 = ParcelHelper.readBooleanField(parcel, header);
            } else if (fieldId != 4) {
                ParcelHelper.skipField(parcel, header);
            } else {
                field4 = ParcelHelper.readBooleanField(parcel, header);
            }
        }
        ParcelHelper.finishHeader(parcel, end);
        return new zzs(field1, binder, field3, field4);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zzs[size];
    }
}
