/*
 * Wraps a CheckinReward so it can travel inside an Android Parcel, following Parceler's
 * ParcelWrapper contract. writeToParcel writes a presence flag and then, through the private write
 * helpers, the reward's scalar fields, its CouponData, StampData and CheckinCampaignSubscription
 * lists in a fixed order. The Parcel constructor, which Android reaches through CREATOR, reads the
 * same values back through the matching read helpers. Values carry no names, so each writer and
 * its reader must stay in step, or every later value lands in the wrong field. The held reward
 * sits in one field that getParcel returns.
 */
package jp.co.selsato.jrqapp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.ParcelWrapper;

public class CheckinReward$$Parcelable implements Parcelable, ParcelWrapper<CheckinReward> {
    /**
     * The wrapped reward; null is allowed and is encoded as a lone -1 flag.
     */
    private CheckinReward checkinReward$$0;
    /**
     * Android finds this public static field by the name CREATOR when it rebuilds the wrapper from
     * a Parcel.
     */
    public static final ParcelableCreator CREATOR = new ParcelableCreator();

    /**
     * The leading int is -1 when a null reward was written; writeToParcel otherwise writes 1, and
     * a full reward follows.
     */
    public CheckinReward$$Parcelable(Parcel parcel$$0) {
        this.checkinReward$$0 = parcel$$0.readInt() == -1 ? null : readjp_co_selsato_jrqapp_data_CheckinReward(parcel$$0);
    }

    /**
     * Reads the five subscription values in the order the subscription writer emits them; a
     * boolean comes back true only when the stored int is exactly 1.
     */
    private CheckinCampaignSubscription readjp_co_selsato_jrqapp_data_CheckinCampaignSubscription(Parcel parcel$$1) {
        CheckinCampaignSubscription checkinCampaignSubscription$$0 = new CheckinCampaignSubscription();
        checkinCampaignSubscription$$0.isImageDownloaded = parcel$$1.readInt() == 1;
        checkinCampaignSubscription$$0.imageFile = parcel$$1.readString();
        checkinCampaignSubscription$$0.name = parcel$$1.readString();
        checkinCampaignSubscription$$0.url = parcel$$1.readString();
        checkinCampaignSubscription$$0.enabled = parcel$$1.readInt() == 1;
        return checkinCampaignSubscription$$0;
    }

    /**
     * Mirrors the CheckinReward writer: scalars first, then three lists, each prefixed by a count
     * where a negative count restores null rather than an empty list. For example, a count of 0
     * gives an empty ArrayList, while -1 gives null.
     */
    private CheckinReward readjp_co_selsato_jrqapp_data_CheckinReward(Parcel parcel$$2) {
        CheckinReward checkinReward$$1 = new CheckinReward();
        checkinReward$$1.repeatScore = parcel$$2.readInt();
        checkinReward$$1.score = parcel$$2.readInt();
        checkinReward$$1.item = parcel$$2.readString();
        checkinReward$$1.endDate = parcel$$2.readString();
        int int$$0 = parcel$$2.readInt();
        ArrayList<CouponData> arrayList$$0;
        if (int$$0 < 0) {
            arrayList$$0 = null;
        } else {
            arrayList$$0 = new ArrayList<CouponData>();
            for (int int$$1 = 0; int$$1 < int$$0; int$$1++) {
                // Coupons are read back through Java deserialization, and the writer puts no
                // per-element flag before them.
                arrayList$$0.add((CouponData) parcel$$2.readSerializable());
            }
        }
        checkinReward$$1.coupons = arrayList$$0;
        checkinReward$$1.imageFile = parcel$$2.readString();
        int int$$2 = parcel$$2.readInt();
        ArrayList<StampData> arrayList$$1;
        if (int$$2 < 0) {
            arrayList$$1 = null;
        } else {
            arrayList$$1 = new ArrayList<StampData>();
            for (int int$$3 = 0; int$$3 < int$$2; int$$3++) {
                // Each stamp has its own -1 or 1 flag first, so a null element in the written list
                // comes back as null at the same index.
                arrayList$$1.add(parcel$$2.readInt() == -1 ? null : readjp_co_selsato_jrqapp_data_StampData(parcel$$2));
            }
        }
        checkinReward$$1.stamp = arrayList$$1;
        checkinReward$$1.place = parcel$$2.readString();
        int int$$4 = parcel$$2.readInt();
        ArrayList<CheckinCampaignSubscription> arrayList$$2;
        if (int$$4 < 0) {
            arrayList$$2 = null;
        } else {
            arrayList$$2 = new ArrayList<CheckinCampaignSubscription>();
            for (int int$$5 = 0; int$$5 < int$$4; int$$5++) {
                // Subscriptions use the same per-element flag scheme as stamps.
                arrayList$$2.add(parcel$$2.readInt() == -1 ? null : readjp_co_selsato_jrqapp_data_CheckinCampaignSubscription(parcel$$2));
            }
        }
        checkinReward$$1.subscription = arrayList$$2;
        checkinReward$$1.type = parcel$$2.readInt();
        checkinReward$$1.startDate = parcel$$2.readString();
        checkinReward$$1.acquired = parcel$$2.readInt();
        return checkinReward$$1;
    }

    /**
     * This field order must match the StampData writer below exactly, and the same sequence
     * appears again in StampData$$Parcelable.
     */
    private StampData readjp_co_selsato_jrqapp_data_StampData(Parcel parcel$$3) {
        StampData stampData$$0 = new StampData();
        stampData$$0.termStr = parcel$$3.readString();
        stampData$$0.rideTimes = parcel$$3.readInt();
        stampData$$0.fileName = parcel$$3.readString();
        stampData$$0.code = parcel$$3.readInt();
        stampData$$0.isDownloaded = parcel$$3.readInt() == 1;
        stampData$$0.endDate = parcel$$3.readString();
        stampData$$0.allLoginTimes = parcel$$3.readInt();
        stampData$$0.extraComments = parcel$$3.readString();
        stampData$$0.description = parcel$$3.readString();
        stampData$$0.type = parcel$$3.readInt();
        stampData$$0.requirementValue = parcel$$3.readInt();
        stampData$$0.linkUrl = parcel$$3.readString();
        stampData$$0.id = parcel$$3.readInt();
        stampData$$0.has = parcel$$3.readInt();
        stampData$$0.amount = parcel$$3.readInt();
        stampData$$0.getRidePoint = parcel$$3.readInt();
        stampData$$0.linkText = parcel$$3.readString();
        stampData$$0.collectionCode = parcel$$3.readInt();
        stampData$$0.continuouslyLoginTimes = parcel$$3.readInt();
        stampData$$0.collectionSeriesNo = parcel$$3.readInt();
        stampData$$0.version = parcel$$3.readInt();
        stampData$$0.explainText = parcel$$3.readString();
        stampData$$0.condition = parcel$$3.readString();
        stampData$$0.name = parcel$$3.readString();
        stampData$$0.linkType = parcel$$3.readInt();
        stampData$$0.position = parcel$$3.readInt();
        stampData$$0.startDate = parcel$$3.readString();
        return stampData$$0;
    }

    /**
     * Booleans are stored as the ints 1 or 0, which the reader turns back into true only for 1.
     */
    private void writejp_co_selsato_jrqapp_data_CheckinCampaignSubscription(CheckinCampaignSubscription checkinCampaignSubscription$$2, Parcel parcel$$4, int flags$$0) {
        parcel$$4.writeInt(checkinCampaignSubscription$$2.isImageDownloaded ? 1 : 0);
        parcel$$4.writeString(checkinCampaignSubscription$$2.imageFile);
        parcel$$4.writeString(checkinCampaignSubscription$$2.name);
        parcel$$4.writeString(checkinCampaignSubscription$$2.url);
        parcel$$4.writeInt(checkinCampaignSubscription$$2.enabled ? 1 : 0);
    }

    /**
     * Writes the reward in the sequence the CheckinReward reader expects. Each list is written as
     * -1 when null, or as its size followed by its elements. A list of two stamps therefore
     * becomes 2, then for each stamp a 1 flag and its 27 values.
     */
    private void writejp_co_selsato_jrqapp_data_CheckinReward(CheckinReward checkinReward$$3, Parcel parcel$$5, int flags$$1) {
        parcel$$5.writeInt(checkinReward$$3.repeatScore);
        parcel$$5.writeInt(checkinReward$$3.score);
        parcel$$5.writeString(checkinReward$$3.item);
        parcel$$5.writeString(checkinReward$$3.endDate);
        List<CouponData> coupons = checkinReward$$3.coupons;
        if (coupons == null) {
            parcel$$5.writeInt(-1);
        } else {
            parcel$$5.writeInt(coupons.size());
            for (CouponData couponData$$0 : checkinReward$$3.coupons) {
                // writeSerializable stores each coupon's whole object graph through Java
                // serialization.
                parcel$$5.writeSerializable(couponData$$0);
            }
        }
        parcel$$5.writeString(checkinReward$$3.imageFile);
        if (checkinReward$$3.stamp == null) {
            parcel$$5.writeInt(-1);
        } else {
            parcel$$5.writeInt(checkinReward$$3.stamp.size());
            for (StampData stampData$$1 : checkinReward$$3.stamp) {
                if (stampData$$1 == null) {
                    parcel$$5.writeInt(-1);
                } else {
                    parcel$$5.writeInt(1);
                    writejp_co_selsato_jrqapp_data_StampData(stampData$$1, parcel$$5, flags$$1);
                }
            }
        }
        parcel$$5.writeString(checkinReward$$3.place);
        if (checkinReward$$3.subscription == null) {
            parcel$$5.writeInt(-1);
        } else {
            parcel$$5.writeInt(checkinReward$$3.subscription.size());
            for (CheckinCampaignSubscription checkinCampaignSubscription$$3 : checkinReward$$3.subscription) {
                if (checkinCampaignSubscription$$3 == null) {
                    parcel$$5.writeInt(-1);
                } else {
                    parcel$$5.writeInt(1);
                    writejp_co_selsato_jrqapp_data_CheckinCampaignSubscription(checkinCampaignSubscription$$3, parcel$$5, flags$$1);
                }
            }
        }
        // type is stored as it is and is not recomputed when the reward is read back, so the JSON
        // classification survives the round trip.
        parcel$$5.writeInt(checkinReward$$3.type);
        parcel$$5.writeString(checkinReward$$3.startDate);
        parcel$$5.writeInt(checkinReward$$3.acquired);
    }

    private void writejp_co_selsato_jrqapp_data_StampData(StampData stampData$$2, Parcel parcel$$6, int flags$$2) {
        parcel$$6.writeString(stampData$$2.termStr);
        parcel$$6.writeInt(stampData$$2.rideTimes);
        parcel$$6.writeString(stampData$$2.fileName);
        parcel$$6.writeInt(stampData$$2.code);
        parcel$$6.writeInt(stampData$$2.isDownloaded ? 1 : 0);
        parcel$$6.writeString(stampData$$2.endDate);
        parcel$$6.writeInt(stampData$$2.allLoginTimes);
        parcel$$6.writeString(stampData$$2.extraComments);
        parcel$$6.writeString(stampData$$2.description);
        parcel$$6.writeInt(stampData$$2.type);
        parcel$$6.writeInt(stampData$$2.requirementValue);
        parcel$$6.writeString(stampData$$2.linkUrl);
        parcel$$6.writeInt(stampData$$2.id);
        parcel$$6.writeInt(stampData$$2.has);
        parcel$$6.writeInt(stampData$$2.amount);
        parcel$$6.writeInt(stampData$$2.getRidePoint);
        parcel$$6.writeString(stampData$$2.linkText);
        parcel$$6.writeInt(stampData$$2.collectionCode);
        parcel$$6.writeInt(stampData$$2.continuouslyLoginTimes);
        parcel$$6.writeInt(stampData$$2.collectionSeriesNo);
        parcel$$6.writeInt(stampData$$2.version);
        parcel$$6.writeString(stampData$$2.explainText);
        parcel$$6.writeString(stampData$$2.condition);
        parcel$$6.writeString(stampData$$2.name);
        parcel$$6.writeInt(stampData$$2.linkType);
        parcel$$6.writeInt(stampData$$2.position);
        parcel$$6.writeString(stampData$$2.startDate);
    }

    /**
     * Writes 1 before the reward, or -1 alone when it is null, matching the check in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel$$8, int flags$$3) {
        if (this.checkinReward$$0 == null) {
            parcel$$8.writeInt(-1);
        } else {
            parcel$$8.writeInt(1);
            writejp_co_selsato_jrqapp_data_CheckinReward(this.checkinReward$$0, parcel$$8, flags$$3);
        }
    }

    /**
     * Returns the instance held in the field: the one passed in, or the one rebuilt from the
     * Parcel.
     */
    @Override
    public CheckinReward getParcel() {
        return this.checkinReward$$0;
    }

    /**
     * Wraps an existing reward for writing; nothing is serialized until writeToParcel runs.
     */
    public CheckinReward$$Parcelable(CheckinReward checkinReward$$2) {
        this.checkinReward$$0 = checkinReward$$2;
    }

    /**
     * Returns 0, declaring that the contents include no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this creator to rebuild wrappers; newArray only allocates an array, so every
     * slot starts out null.
     */
    public static final class ParcelableCreator implements Parcelable.Creator<CheckinReward$$Parcelable> {
        @Override
        public CheckinReward$$Parcelable createFromParcel(Parcel parcel$$7) {
            return new CheckinReward$$Parcelable(parcel$$7);
        }

        @Override
        public CheckinReward$$Parcelable[] newArray(int size) {
            return new CheckinReward$$Parcelable[size];
        }
    }

}
