/*
 * Carries a single StampData through an Android Parcel under Parceler's ParcelWrapper contract.
 * writeToParcel writes a presence int and then the stamp's 27 values. The Parcel constructor,
 * reached through CREATOR, reads the same values back in the same order. The same sequence also
 * appears inside CheckinReward$$Parcelable, so a new StampData field has to be added at matching
 * positions in the reader and the writer of each wrapper.
 */
package jp.co.selsato.jrqapp.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class StampData$$Parcelable implements Parcelable, ParcelWrapper<StampData> {
    /**
     * The held stamp; null is allowed and is written as a -1 flag.
     */
    private StampData stampData$$0;
    public static final ParcelableCreator CREATOR = new ParcelableCreator();

    /**
     * The leading int is -1 for a null stamp; otherwise 27 values follow.
     */
    public StampData$$Parcelable(Parcel parcel$$0) {
        this.stampData$$0 = parcel$$0.readInt() == -1 ? null : readjp_co_selsato_jrqapp_data_StampData(parcel$$0);
    }

    /**
     * Reads strings and ints strictly in write order. isDownloaded becomes true only for a stored
     * 1, so any other int reads as false.
     */
    private StampData readjp_co_selsato_jrqapp_data_StampData(Parcel parcel$$1) {
        StampData stampData$$1 = new StampData();
        stampData$$1.termStr = parcel$$1.readString();
        stampData$$1.rideTimes = parcel$$1.readInt();
        stampData$$1.fileName = parcel$$1.readString();
        stampData$$1.code = parcel$$1.readInt();
        stampData$$1.isDownloaded = parcel$$1.readInt() == 1;
        stampData$$1.endDate = parcel$$1.readString();
        stampData$$1.allLoginTimes = parcel$$1.readInt();
        stampData$$1.extraComments = parcel$$1.readString();
        stampData$$1.description = parcel$$1.readString();
        stampData$$1.type = parcel$$1.readInt();
        stampData$$1.requirementValue = parcel$$1.readInt();
        stampData$$1.linkUrl = parcel$$1.readString();
        stampData$$1.id = parcel$$1.readInt();
        stampData$$1.has = parcel$$1.readInt();
        stampData$$1.amount = parcel$$1.readInt();
        stampData$$1.getRidePoint = parcel$$1.readInt();
        stampData$$1.linkText = parcel$$1.readString();
        stampData$$1.collectionCode = parcel$$1.readInt();
        stampData$$1.continuouslyLoginTimes = parcel$$1.readInt();
        stampData$$1.collectionSeriesNo = parcel$$1.readInt();
        stampData$$1.version = parcel$$1.readInt();
        stampData$$1.explainText = parcel$$1.readString();
        stampData$$1.condition = parcel$$1.readString();
        stampData$$1.name = parcel$$1.readString();
        stampData$$1.linkType = parcel$$1.readInt();
        stampData$$1.position = parcel$$1.readInt();
        stampData$$1.startDate = parcel$$1.readString();
        return stampData$$1;
    }

    /**
     * Writes 11 strings and 16 ints in a fixed order, with isDownloaded stored as 1 or 0. Moving
     * any line here without the same change in the reader shifts every later value into the wrong
     * field.
     */
    private void writejp_co_selsato_jrqapp_data_StampData(StampData stampData$$2, Parcel parcel$$2, int flags$$0) {
        parcel$$2.writeString(stampData$$2.termStr);
        parcel$$2.writeInt(stampData$$2.rideTimes);
        parcel$$2.writeString(stampData$$2.fileName);
        parcel$$2.writeInt(stampData$$2.code);
        parcel$$2.writeInt(stampData$$2.isDownloaded ? 1 : 0);
        parcel$$2.writeString(stampData$$2.endDate);
        parcel$$2.writeInt(stampData$$2.allLoginTimes);
        parcel$$2.writeString(stampData$$2.extraComments);
        parcel$$2.writeString(stampData$$2.description);
        parcel$$2.writeInt(stampData$$2.type);
        parcel$$2.writeInt(stampData$$2.requirementValue);
        parcel$$2.writeString(stampData$$2.linkUrl);
        parcel$$2.writeInt(stampData$$2.id);
        parcel$$2.writeInt(stampData$$2.has);
        parcel$$2.writeInt(stampData$$2.amount);
        parcel$$2.writeInt(stampData$$2.getRidePoint);
        parcel$$2.writeString(stampData$$2.linkText);
        parcel$$2.writeInt(stampData$$2.collectionCode);
        parcel$$2.writeInt(stampData$$2.continuouslyLoginTimes);
        parcel$$2.writeInt(stampData$$2.collectionSeriesNo);
        parcel$$2.writeInt(stampData$$2.version);
        parcel$$2.writeString(stampData$$2.explainText);
        parcel$$2.writeString(stampData$$2.condition);
        parcel$$2.writeString(stampData$$2.name);
        parcel$$2.writeInt(stampData$$2.linkType);
        parcel$$2.writeInt(stampData$$2.position);
        parcel$$2.writeString(stampData$$2.startDate);
    }

    @Override
    public void writeToParcel(Parcel parcel$$3, int flags$$1) {
        // Null is written as a lone -1, which the Parcel constructor turns back into null.
        if (this.stampData$$0 == null) {
            parcel$$3.writeInt(-1);
        } else {
            parcel$$3.writeInt(1);
            writejp_co_selsato_jrqapp_data_StampData(this.stampData$$0, parcel$$3, flags$$1);
        }
    }

    @Override
    public StampData getParcel() {
        return this.stampData$$0;
    }

    /**
     * Wraps an existing stamp for writing; nothing is serialized until writeToParcel runs.
     */
    public StampData$$Parcelable(StampData stampData$$3) {
        this.stampData$$0 = stampData$$3;
    }

    @Override
    public int describeContents() {
        // Returns 0, declaring that the contents include no file descriptors.
        return 0;
    }

    /**
     * Android calls this creator to rebuild wrappers; newArray only allocates empty slots.
     */
    public static final class ParcelableCreator implements Parcelable.Creator<StampData$$Parcelable> {
        @Override
        public StampData$$Parcelable createFromParcel(Parcel parcel$$24) {
            return new StampData$$Parcelable(parcel$$24);
        }

        @Override
        public StampData$$Parcelable[] newArray(int size) {
            return new StampData$$Parcelable[size];
        }
    }

}
