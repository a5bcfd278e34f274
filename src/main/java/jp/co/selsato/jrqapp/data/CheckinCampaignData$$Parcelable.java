/*
 * Carries a CheckinCampaignData across Android Parcel boundaries by writing every field in a fixed
 * order and reading it back in the same order. writeToParcel writes a presence marker and then
 * calls the campaign writer, which nests the reward writer, which in turn nests the stamp and
 * subscription writers. The Parcel constructor, reached through CREATOR, mirrors this with one
 * reader per type. A null object, a null list or a null list element is encoded as -1; a present
 * element is preceded by 1. Because Parcel data is positional, a field added to a writer must be
 * added at the same position in its reader.
 */
package jp.co.selsato.jrqapp.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class CheckinCampaignData$$Parcelable
    implements Parcelable, ParcelWrapper<CheckinCampaignData> {

    /**
     * The wrapped campaign; it may be null, which round-trips as null.
     */
    private CheckinCampaignData campaignData;

    public CheckinCampaignData$$Parcelable(CheckinCampaignData data) {
        campaignData = data;
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel carries no special objects such as file descriptors.
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The reading constructor checks only for -1, so any other marker value means an object
        // follows.
        if (campaignData == null) {
            parcel . writeInt(-1) ;
        } else {
            parcel . writeInt(1) ;
            writejp_co_selsato_jrqapp_data_CheckinCampaignData(campaignData, parcel, flags);
        }
    }

    /**
     * The sequence of writes here is the wire layout that
     * readjp_co_selsato_jrqapp_data_CheckinCampaignData must consume in the same order.
     */
    private void writejp_co_selsato_jrqapp_data_CheckinCampaignData(CheckinCampaignData data, Parcel parcel, int flags) {
        parcel . writeString(data . termStr );
        parcel . writeInt(data . code );
        // Booleans travel as 1 or 0 and are read back as value == 1.
        parcel . writeInt(data . needUpdate ? 1 : 0);
        parcel . writeInt(data . allAcquiredNumber );
        parcel . writeString(data . description );
        parcel . writeInt(data . type );
        parcel . writeString(data . checkinEndDate );
        parcel . writeInt(data . isClear ? 1 : 0);
        parcel . writeInt(data . checkinNumber );
        parcel . writeString(data . checkinStartDate );
        parcel . writeInt(data . id );
        parcel . writeString(data . completeReward );
        // isCheckinEnabled is an int field, so it is written as-is rather than as a 1/0 flag.
        parcel . writeInt(data . isCheckinEnabled );
        parcel . writeString(data . showEndDate );
        parcel . writeInt(data . isDragonBall ? 1 : 0);
        parcel . writeInt(data . allSubscriptionNumber );
        parcel . writeString(data . showStartDate );
        parcel . writeInt(data . subscriptionEnabled ? 1 : 0);
        parcel . writeInt(data . version );
        parcel . writeString(data . checkinPeriod );
        parcel . writeInt(data . pointNumber );
        // List layout: -1 for a null list, otherwise the size followed by each element with its
        // own marker. For example, [r1, null] is written as 2, 1, r1's fields, -1.
        if (data . checkinRewardList == null) {
            parcel . writeInt(-1);
        } else {
            parcel . writeInt(data . checkinRewardList . size());
            for (CheckinReward checkinReward : data . checkinRewardList) {
                if (checkinReward == null) {
                    parcel . writeInt(-1);
                } else {
                    parcel . writeInt(1);
                    writejp_co_selsato_jrqapp_data_CheckinReward(checkinReward, parcel, flags);
                }
            }
        }
        parcel . writeInt(data . isImageDownloaded ? 1 : 0);
        parcel . writeString(data . imageFileName );
        parcel . writeString(data . name );
        parcel . writeInt(data . linkType );
        parcel . writeString(data . detailUrl );
        parcel . writeString(data . subscriptionUrl );
    }

    /**
     * Writes one reward, including its coupon, stamp and subscription lists inline, before the
     * campaign writer continues with isImageDownloaded.
     */
    private void writejp_co_selsato_jrqapp_data_CheckinReward(CheckinReward reward, Parcel parcel, int flags) {
        parcel . writeInt(reward . repeatScore );
        parcel . writeInt(reward . score );
        parcel . writeString(reward . item );
        parcel . writeString(reward . endDate );
        // Coupons use the same -1 or size prefix, but each element is written with
        // writeSerializable and has no presence marker of its own, unlike the stamp and
        // subscription lists.
        if (reward . coupons == null) {
            parcel . writeInt(-1);
        } else {
            parcel . writeInt(reward . coupons . size());
            for (CouponData couponData : reward . coupons) {
                parcel . writeSerializable(couponData);
            }
        }
        parcel . writeString(reward . imageFile );
        if (reward . stamp == null) {
            parcel . writeInt(-1);
        } else {
            parcel . writeInt(reward . stamp . size());
            for (StampData stampData : reward . stamp) {
                if (stampData == null) {
                    parcel . writeInt(-1);
                } else {
                    parcel . writeInt(1);
                    writejp_co_selsato_jrqapp_data_StampData(stampData, parcel, flags);
                }
            }
        }
        parcel . writeString(reward . place );
        if (reward . subscription == null) {
            parcel . writeInt(-1);
        } else {
            parcel . writeInt(reward . subscription . size());
            for (CheckinCampaignSubscription checkinCampaignSubscription : reward . subscription) {
                if (checkinCampaignSubscription == null) {
                    parcel . writeInt(-1);
                } else {
                    parcel . writeInt(1);
                    writejp_co_selsato_jrqapp_data_CheckinCampaignSubscription(checkinCampaignSubscription, parcel, flags);
                }
            }
        }
        parcel . writeInt(reward . type );
        parcel . writeString(reward . startDate );
        parcel . writeInt(reward . acquired );
    }

    /**
     * Stamp layout: strings and ints in this exact order, with isDownloaded as 1 or 0; it must
     * match readjp_co_selsato_jrqapp_data_StampData.
     */
    private void writejp_co_selsato_jrqapp_data_StampData(StampData stampData, Parcel parcel, int flags) {
        parcel . writeString(stampData . termStr );
        parcel . writeInt(stampData . rideTimes );
        parcel . writeString(stampData . fileName );
        parcel . writeInt(stampData . code );
        parcel . writeInt(stampData . isDownloaded ? 1 : 0);
        parcel . writeString(stampData . endDate );
        parcel . writeInt(stampData . allLoginTimes );
        parcel . writeString(stampData . extraComments );
        parcel . writeString(stampData . description );
        parcel . writeInt(stampData . type );
        parcel . writeInt(stampData . requirementValue );
        parcel . writeString(stampData . linkUrl );
        parcel . writeInt(stampData . id );
        parcel . writeInt(stampData . has );
        parcel . writeInt(stampData . amount );
        parcel . writeInt(stampData . getRidePoint );
        parcel . writeString(stampData . linkText );
        parcel . writeInt(stampData . collectionCode );
        parcel . writeInt(stampData . continuouslyLoginTimes );
        parcel . writeInt(stampData . collectionSeriesNo );
        parcel . writeInt(stampData . version );
        parcel . writeString(stampData . explainText );
        parcel . writeString(stampData . condition );
        parcel . writeString(stampData . name );
        parcel . writeInt(stampData . linkType );
        parcel . writeInt(stampData . position );
        parcel . writeString(stampData . startDate );
    }

    /**
     * The same five-field layout is used by CheckinCampaignSubscription$$Parcelable, so the two
     * must be changed together.
     */
    private void writejp_co_selsato_jrqapp_data_CheckinCampaignSubscription(CheckinCampaignSubscription subscription, Parcel parcel, int flags) {
        parcel . writeInt(subscription . isImageDownloaded ? 1 : 0);
        parcel . writeString(subscription . imageFile );
        parcel . writeString(subscription . name );
        parcel . writeString(subscription . url );
        parcel . writeInt(subscription . enabled ? 1 : 0);
    }

    /**
     * Returns the wrapped instance itself, or null if null was wrapped or read.
     */
    @Override
    public CheckinCampaignData getParcel() {
        return campaignData;
    }

    /**
     * Android looks up this static CREATOR to rebuild the wrapper; createFromParcel hands the
     * parcel to the reading constructor.
     */
    public static final Parcelable.Creator<CheckinCampaignData$$Parcelable> CREATOR = new Parcelable.Creator<CheckinCampaignData$$Parcelable>() {
        @Override
        public CheckinCampaignData$$Parcelable createFromParcel(Parcel parcel) {
            return new CheckinCampaignData$$Parcelable(parcel);
        }

        @Override
        public CheckinCampaignData$$Parcelable[] newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return new CheckinCampaignData$$Parcelable[size];
        }
    } ;

    /**
     * Must start reading at the position where writeToParcel began, because the first int is the
     * presence marker.
     */
    public CheckinCampaignData$$Parcelable(Parcel parcel) {
        if (parcel . readInt() == -1) {
            campaignData = null;
        } else {
            campaignData = readjp_co_selsato_jrqapp_data_CheckinCampaignData(parcel);
        }
    }

    /**
     * Builds the campaign through the no-argument constructor, so JSON parsing and the image-file
     * check do not run. Derived values such as allSubscriptionNumber, isClear and
     * isImageDownloaded are restored from the parcel rather than recomputed.
     */
    private CheckinCampaignData readjp_co_selsato_jrqapp_data_CheckinCampaignData(Parcel parcel) {
        CheckinCampaignData checkinCampaignData;
        checkinCampaignData = new CheckinCampaignData();
        checkinCampaignData . termStr = parcel . readString();
        checkinCampaignData . code = parcel . readInt();
        checkinCampaignData . needUpdate = parcel . readInt() == 1;
        checkinCampaignData . allAcquiredNumber = parcel . readInt();
        checkinCampaignData . description = parcel . readString();
        checkinCampaignData . type = parcel . readInt();
        checkinCampaignData . checkinEndDate = parcel . readString();
        checkinCampaignData . isClear = parcel . readInt() == 1;
        checkinCampaignData . checkinNumber = parcel . readInt();
        checkinCampaignData . checkinStartDate = parcel . readString();
        checkinCampaignData . id = parcel . readInt();
        checkinCampaignData . completeReward = parcel . readString();
        checkinCampaignData . isCheckinEnabled = parcel . readInt();
        checkinCampaignData . showEndDate = parcel . readString();
        checkinCampaignData . isDragonBall = parcel . readInt() == 1;
        checkinCampaignData . allSubscriptionNumber = parcel . readInt();
        checkinCampaignData . showStartDate = parcel . readString();
        checkinCampaignData . subscriptionEnabled = parcel . readInt() == 1;
        checkinCampaignData . version = parcel . readInt();
        checkinCampaignData . checkinPeriod = parcel . readString();
        checkinCampaignData . pointNumber = parcel . readInt();
        int rewardCount;
        rewardCount = parcel . readInt();
        java.util.List<CheckinReward> rewardList;
        // A negative count restores a null list, while 0 gives an empty ArrayList, so null and
        // empty stay distinct after a round trip.
        if (rewardCount < 0) {
            rewardList = null;
        } else {
            rewardList = new java.util.ArrayList<CheckinReward>();
            for (int i = 0; i < rewardCount; i++) {
                CheckinReward checkinReward;
                // A -1 marker adds a null element instead of skipping it, so the rebuilt list
                // keeps the written size and positions.
                if (parcel . readInt() == -1) {
                    checkinReward = null;
                } else {
                    checkinReward = readjp_co_selsato_jrqapp_data_CheckinReward(parcel);
                }
                rewardList . add(checkinReward);
            }
        }
        checkinCampaignData . checkinRewardList = rewardList;
        checkinCampaignData . isImageDownloaded = parcel . readInt() == 1;
        checkinCampaignData . imageFileName = parcel . readString();
        checkinCampaignData . name = parcel . readString();
        checkinCampaignData . linkType = parcel . readInt();
        checkinCampaignData . detailUrl = parcel . readString();
        checkinCampaignData . subscriptionUrl = parcel . readString();
        return checkinCampaignData;
    }

    /**
     * Field order here must match writejp_co_selsato_jrqapp_data_CheckinReward exactly.
     */
    private CheckinReward readjp_co_selsato_jrqapp_data_CheckinReward(Parcel parcel) {
        CheckinReward checkinReward = new CheckinReward();
        checkinReward . repeatScore = parcel . readInt();
        checkinReward . score = parcel . readInt();
        checkinReward . item = parcel . readString();
        checkinReward . endDate = parcel . readString();
        int couponCount;
        // The coupon count is followed directly by serialized coupons, with no per-element marker
        // to read.
        couponCount = parcel . readInt();
        java.util.List<CouponData> couponList;
        if (couponCount < 0) {
            couponList = null;
        } else {
            couponList = new java.util.ArrayList<CouponData>();
            for (int i = 0; i < couponCount; i++) {
                // The cast fails with a ClassCastException if the stream is out of step with the
                // writer.
                couponList . add((CouponData) parcel . readSerializable());
            }
        }
        checkinReward . coupons = couponList;
        checkinReward . imageFile = parcel . readString();
        int stampCount;
        // Same layout as the reward list: a count or -1, then a marker before each stamp.
        stampCount = parcel . readInt();
        java.util.List<StampData> stampList;
        if (stampCount < 0) {
            stampList = null;
        } else {
            stampList = new java.util.ArrayList<StampData>();
            for (int i = 0; i < stampCount; i++) {
                StampData stampData;
                if (parcel . readInt() == -1) {
                    stampData = null;
                } else {
                    stampData = readjp_co_selsato_jrqapp_data_StampData(parcel);
                }
                stampList . add(stampData);
            }
        }
        checkinReward . stamp = stampList;
        checkinReward . place = parcel . readString();
        int subscriptionCount;
        // Subscriptions follow place and precede type, matching the writer's order.
        subscriptionCount = parcel . readInt();
        java.util.List<CheckinCampaignSubscription> subscriptionList;
        if (subscriptionCount < 0) {
            subscriptionList = null;
        } else {
            subscriptionList = new java.util.ArrayList<CheckinCampaignSubscription>();
            for (int i = 0; i < subscriptionCount; i++) {
                CheckinCampaignSubscription checkinCampaignSubscription;
                if (parcel . readInt() == -1) {
                    checkinCampaignSubscription = null;
                } else {
                    checkinCampaignSubscription = readjp_co_selsato_jrqapp_data_CheckinCampaignSubscription(parcel);
                }
                subscriptionList . add(checkinCampaignSubscription);
            }
        }
        checkinReward . subscription = subscriptionList;
        checkinReward . type = parcel . readInt();
        checkinReward . startDate = parcel . readString();
        // acquired is the last reward field; the caller next reads either the following reward's
        // marker or the campaign's isImageDownloaded.
        checkinReward . acquired = parcel . readInt();
        return checkinReward;
    }

    /**
     * Field order here must match writejp_co_selsato_jrqapp_data_StampData exactly.
     */
    private StampData readjp_co_selsato_jrqapp_data_StampData(Parcel parcel) {
        // Reads all 27 stamp fields; one missing or reordered read shifts every value after it.
        StampData stampData = new StampData();
        stampData . termStr = parcel . readString();
        stampData . rideTimes = parcel . readInt();
        stampData . fileName = parcel . readString();
        stampData . code = parcel . readInt();
        stampData . isDownloaded = parcel . readInt() == 1;
        stampData . endDate = parcel . readString();
        stampData . allLoginTimes = parcel . readInt();
        stampData . extraComments = parcel . readString();
        stampData . description = parcel . readString();
        stampData . type = parcel . readInt();
        stampData . requirementValue = parcel . readInt();
        stampData . linkUrl = parcel . readString();
        stampData . id = parcel . readInt();
        stampData . has = parcel . readInt();
        stampData . amount = parcel . readInt();
        stampData . getRidePoint = parcel . readInt();
        stampData . linkText = parcel . readString();
        stampData . collectionCode = parcel . readInt();
        stampData . continuouslyLoginTimes = parcel . readInt();
        stampData . collectionSeriesNo = parcel . readInt();
        stampData . version = parcel . readInt();
        stampData . explainText = parcel . readString();
        stampData . condition = parcel . readString();
        stampData . name = parcel . readString();
        stampData . linkType = parcel . readInt();
        stampData . position = parcel . readInt();
        stampData . startDate = parcel . readString();
        return stampData;
    }

    /**
     * Field order here must match writejp_co_selsato_jrqapp_data_CheckinCampaignSubscription
     * exactly.
     */
    private CheckinCampaignSubscription readjp_co_selsato_jrqapp_data_CheckinCampaignSubscription(Parcel parcel) {
        // After the five reads the parcel position is at the next element's marker, or at the
        // reward's type field after the last element.
        CheckinCampaignSubscription subscription = new CheckinCampaignSubscription();
        subscription . isImageDownloaded = parcel . readInt() == 1;
        subscription . imageFile = parcel . readString();
        subscription . name = parcel . readString();
        subscription . url = parcel . readString();
        subscription . enabled = parcel . readInt() == 1;
        return subscription;
    }

}
