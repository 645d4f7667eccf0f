/*
 * Rebuilds a zzq from a Parcel with the ParcelHelper header loop. Each field header's low 16 bits
 * give an id: 1, 2 and 3 read a boolean, a string and an int, and other ids are skipped.
 * finishHeader checks the end position. Absent fields stay false, null and 0.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.zzq;

import safeparcel.ParcelHelper;

public final class StatusCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelHelper.readHeaderEnd(parcel);
        boolean field1 = false;
        String field2 = null;
        int field3 = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch ((char) header) {
                case 1:
                    field1 = ParcelHelper.readBooleanField(parcel, header);
                    break;
                case 2:
                    field2 = ParcelHelper.readStringField(parcel, header);
                    break;
                case 3:
                    field3 = ParcelHelper.readIntField(parcel, header);
                    break;
                default:
                    ParcelHelper.skipField(parcel, header);
                    break;
            }
        }
        ParcelHelper.finishHeader(parcel, end);
        // The constructor takes the fields in reverse id order: 3, then 2, then 1.
        return new zzq(field3, field2, field1);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zzq[size];
    }
}
