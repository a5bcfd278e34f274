/*
 * Lets a PromotionData travel inside an Android Parcel under Parceler's ParcelWrapper contract.
 * writeToParcel writes a presence int and then the four string fields. The Parcel constructor,
 * reached through CREATOR, reads the flag and the strings back in the same order, and getParcel
 * hands out the held object.
 */
package jp.co.selsato.jrqapp.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class PromotionData$$Parcelable implements Parcelable, ParcelWrapper<PromotionData> {
    /**
     * The wrapped promotion, which may be null.
     */
    private PromotionData promotionData$$0;
    public static final ParcelableCreator CREATOR = new ParcelableCreator();

    public PromotionData$$Parcelable(Parcel parcel$$0) {
        // A flag of -1 means a null object was written; any other flag means four strings follow.
        this.promotionData$$0 = parcel$$0.readInt() == -1 ? null : readjp_co_selsato_jrqapp_data_PromotionData(parcel$$0);
    }

    private PromotionData readjp_co_selsato_jrqapp_data_PromotionData(Parcel parcel$$1) {
        PromotionData promotionData$$1 = new PromotionData();
        // The reader order id, notification_id, message, url must match the writer below. It
        // differs from the declaration order in PromotionData, which has no effect on the format.
        promotionData$$1.id = parcel$$1.readString();
        promotionData$$1.notification_id = parcel$$1.readString();
        promotionData$$1.message = parcel$$1.readString();
        promotionData$$1.url = parcel$$1.readString();
        return promotionData$$1;
    }

    private void writejp_co_selsato_jrqapp_data_PromotionData(PromotionData promotionData$$2, Parcel parcel$$2, int flags$$0) {
        parcel$$2.writeString(promotionData$$2.id);
        parcel$$2.writeString(promotionData$$2.notification_id);
        parcel$$2.writeString(promotionData$$2.message);
        parcel$$2.writeString(promotionData$$2.url);
    }

    @Override
    public void writeToParcel(Parcel parcel$$3, int flags$$1) {
        // Null is encoded as a lone -1 so the reading constructor can restore it.
        if (this.promotionData$$0 == null) {
            parcel$$3.writeInt(-1);
        } else {
            parcel$$3.writeInt(1);
            writejp_co_selsato_jrqapp_data_PromotionData(this.promotionData$$0, parcel$$3, flags$$1);
        }
    }

    @Override
    public PromotionData getParcel() {
        return this.promotionData$$0;
    }

    /**
     * Wraps an existing promotion for writing.
     */
    public PromotionData$$Parcelable(PromotionData promotionData$$3) {
        this.promotionData$$0 = promotionData$$3;
    }

    @Override
    public int describeContents() {
        // Returns 0, declaring that the contents include no file descriptors.
        return 0;
    }

    /**
     * Android calls this creator through the CREATOR field to rebuild wrappers from a Parcel.
     */
    public static final class ParcelableCreator implements Parcelable.Creator<PromotionData$$Parcelable> {
        @Override
        public PromotionData$$Parcelable createFromParcel(Parcel parcel$$4) {
            return new PromotionData$$Parcelable(parcel$$4);
        }

        @Override
        public PromotionData$$Parcelable[] newArray(int size) {
            return new PromotionData$$Parcelable[size];
        }
    }

}
