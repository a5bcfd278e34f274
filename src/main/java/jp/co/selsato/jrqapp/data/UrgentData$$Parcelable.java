/*
 * Lets an UrgentData travel inside an Android Parcel under Parceler's ParcelWrapper contract.
 * writeToParcel writes a presence int and then four strings. The Parcel constructor, reached
 * through CREATOR, reads them back in the same order, and getParcel returns the held object.
 */
package jp.co.selsato.jrqapp.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UrgentData$$Parcelable implements Parcelable, ParcelWrapper<UrgentData> {
    /**
     * The wrapped notice, which may be null.
     */
    private UrgentData urgentData$$0;
    public static final ParcelableCreator CREATOR = new ParcelableCreator();

    public UrgentData$$Parcelable(Parcel parcel$$0) {
        // A flag of -1 restores null; any other flag means id, notification_id, message and url
        // follow.
        this.urgentData$$0 = parcel$$0.readInt() == -1 ? null : readjp_co_selsato_jrqapp_data_UrgentData(parcel$$0);
    }

    private UrgentData readjp_co_selsato_jrqapp_data_UrgentData(Parcel parcel$$1) {
        // These reads must stay in the writer's order, or the strings land in the wrong fields.
        UrgentData urgentData$$1 = new UrgentData();
        urgentData$$1.id = parcel$$1.readString();
        urgentData$$1.notification_id = parcel$$1.readString();
        urgentData$$1.message = parcel$$1.readString();
        urgentData$$1.url = parcel$$1.readString();
        return urgentData$$1;
    }

    private void writejp_co_selsato_jrqapp_data_UrgentData(UrgentData urgentData$$2, Parcel parcel$$2, int flags$$0) {
        parcel$$2.writeString(urgentData$$2.id);
        parcel$$2.writeString(urgentData$$2.notification_id);
        parcel$$2.writeString(urgentData$$2.message);
        parcel$$2.writeString(urgentData$$2.url);
    }

    @Override
    public void writeToParcel(Parcel parcel$$3, int flags$$1) {
        // Writes a lone -1 for null, or 1 followed by the four strings.
        if (this.urgentData$$0 == null) {
            parcel$$3.writeInt(-1);
        } else {
            parcel$$3.writeInt(1);
            writejp_co_selsato_jrqapp_data_UrgentData(this.urgentData$$0, parcel$$3, flags$$1);
        }
    }

    @Override
    public UrgentData getParcel() {
        return this.urgentData$$0;
    }

    /**
     * Wraps an existing notice for writing.
     */
    public UrgentData$$Parcelable(UrgentData urgentData$$3) {
        this.urgentData$$0 = urgentData$$3;
    }

    @Override
    public int describeContents() {
        // Returns 0, declaring that the contents include no file descriptors.
        return 0;
    }

    /**
     * Android calls this creator to rebuild wrappers; newArray only allocates empty slots.
     */
    public static final class ParcelableCreator implements Parcelable.Creator<UrgentData$$Parcelable> {
        @Override
        public UrgentData$$Parcelable createFromParcel(Parcel parcel$$4) {
            return new UrgentData$$Parcelable(parcel$$4);
        }

        @Override
        public UrgentData$$Parcelable[] newArray(int size) {
            return new UrgentData$$Parcelable[size];
        }
    }

}
