package app.diagnostics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

import parcel.ParcelHelper;

public final class DiagnosticsEntityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelHelper.readHeaderEnd(parcel);
        int firstValue = 0;
        String str = null;
        int secondValue = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps only the low 16 bits of the header as the field id.
            switch ((char) header) {
                case 1:
                    firstValue = ParcelHelper.readIntField(parcel, header);
                    break;
                case 2:
                    str = ParcelHelper.readStringField(parcel, header);
                    break;
                case 3:
                    secondValue = ParcelHelper.readIntField(parcel, header);
                    break;
                default:
                    // Field ids other than 1 to 3 are skipped rather than rejected.
                    ParcelHelper.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelHelper.finishHeader(parcel, end);
        // Fields that never arrive stay 0 or null. Field 3 is passed second, ahead of the string.
        return new FavaDiagnosticsEntity(firstValue, secondValue, str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FavaDiagnosticsEntity[size];
    }
}
