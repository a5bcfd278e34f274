/*
 * Carries one CheckinCampaignSubscription through an Android Parcel. writeToParcel writes -1 for
 * null or 1 followed by five fields, and the Parcel constructor, reached through CREATOR, reads
 * them back in the same order. The field layout matches the subscription writer nested in
 * CheckinCampaignData$$Parcelable.
 */
package jp.co.selsato.jrqapp.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class CheckinCampaignSubscription$$Parcelable
    implements Parcelable, ParcelWrapper<CheckinCampaignSubscription> {

    private CheckinCampaignSubscription subscriptionData;

    public CheckinCampaignSubscription$$Parcelable(CheckinCampaignSubscription subscription) {
        subscriptionData = subscription;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The reading constructor checks only for -1; any other marker means the five fields
        // follow.
        if (subscriptionData == null) {
            parcel . writeInt(-1) ;
        } else {
            parcel . writeInt(1) ;
            writejp_co_selsato_jrqapp_data_CheckinCampaignSubscription(subscriptionData, parcel, flags);
        }
    }

    /**
     * Two booleans are written as 1 or 0 around three strings; the reader must use the same order.
     */
    private void writejp_co_selsato_jrqapp_data_CheckinCampaignSubscription(CheckinCampaignSubscription subscription, Parcel parcel, int flags) {
        parcel . writeInt(subscription . isImageDownloaded ? 1 : 0);
        parcel . writeString(subscription . imageFile );
        parcel . writeString(subscription . name );
        parcel . writeString(subscription . url );
        parcel . writeInt(subscription . enabled ? 1 : 0);
    }

    @Override
    public CheckinCampaignSubscription getParcel() {
        return subscriptionData;
    }

    /**
     * Android uses this static CREATOR to rebuild the wrapper, and createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<CheckinCampaignSubscription$$Parcelable> CREATOR = new Parcelable.Creator<CheckinCampaignSubscription$$Parcelable>() {
        @Override
        public CheckinCampaignSubscription$$Parcelable createFromParcel(Parcel parcel) {
            return new CheckinCampaignSubscription$$Parcelable(parcel);
        }

        @Override
        public CheckinCampaignSubscription$$Parcelable[] newArray(int size) {
            return new CheckinCampaignSubscription$$Parcelable[size];
        }
    } ;

    public CheckinCampaignSubscription$$Parcelable(Parcel parcel) {
        if (parcel . readInt() == -1) {
            subscriptionData = null;
        } else {
            subscriptionData = readjp_co_selsato_jrqapp_data_CheckinCampaignSubscription(parcel);
        }
    }

    private CheckinCampaignSubscription readjp_co_selsato_jrqapp_data_CheckinCampaignSubscription(Parcel parcel) {
        CheckinCampaignSubscription checkinCampaignSubscription;
        checkinCampaignSubscription = new CheckinCampaignSubscription();
        // The reads mirror the writer exactly: flag, imageFile, name, url, then flag.
        checkinCampaignSubscription . isImageDownloaded = parcel . readInt() == 1;
        checkinCampaignSubscription . imageFile = parcel . readString();
        checkinCampaignSubscription . name = parcel . readString();
        checkinCampaignSubscription . url = parcel . readString();
        checkinCampaignSubscription . enabled = parcel . readInt() == 1;
        return checkinCampaignSubscription;
    }

}
