/*
 * Holds one check-in reward. It is built either empty, so the parcel reader can fill it, or from a
 * JSON object whose nested stamp, subscription and coupon arrays are parsed with Gson. After
 * parsing, the JSON constructor classifies the reward into one of the CHECKIN_REWARD_TYPE_* codes
 * and stores it in type.
 */
package jp.co.selsato.jrqapp.data;

import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinReward
{

    /**
     * These are the codes stored in type; the JSON constructor picks only among the first five.
     */
    public static final int CHECKIN_REWARD_TYPE_SEVERAL_PLACES = 0;
    public static final int CHECKIN_REWARD_TYPE_COUNT = 1;
    public static final int CHECKIN_REWARD_TYPE_THAT_PLACE = 2;
    public static final int CHECKIN_REWARD_TYPE_THAT_DAY = 3;
    public static final int CHECKIN_REWARD_TYPE_PERIOD = 4;
    public static final int CHECKIN_REWARD_TYPE_CompleteReward = 5;



    public int score;
    public String item;
    public String place;
    public String startDate;
    public String endDate;
    public int repeatScore;
    public int acquired;
    public String imageFile;
    public List<StampData> stamp;
    public List<CheckinCampaignSubscription> subscription;
    public List<CouponData> coupons;

    public int type;

    public CheckinReward() {

    }

    /**
     * score and item are required, and getInt or getString throws JSONException when either is
     * missing. The other keys are optional and leave the field at 0 or null.
     */
    public CheckinReward(JSONObject item) throws JSONException {
        score = item.getInt("score");
        this.item = item.getString("item");
        if (item.has("place")) {
            place = item.getString("place");
        }
        if (item.has("start_date")) {
            startDate = item.getString("start_date");
        }
        if (item.has("end_date")) {
            endDate = item.getString("end_date");
        }
        if (item.has("repeat_score")) {
            repeatScore = item.getInt("repeat_score");
        }
        if (item.has("acquired")) {
            acquired = item.getInt("acquired");
        }
        if (item.has("image_file")) {
            imageFile = item.getString("image_file");
        }
        // LOWER_CASE_WITH_UNDERSCORES maps JSON keys such as link_url onto camelCase fields such
        // as linkUrl in the nested types.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        if (item.has("stamp")) {
            Type type = new TypeToken<List<StampData>>(){}.getType();
            // getString returns the array's JSON text, which Gson then parses into the typed list.
            stamp = gson.fromJson(item.getString("stamp"), type);
        }
        if (item.has("subscription")) {
            Type type = new TypeToken<List<CheckinCampaignSubscription>>(){}.getType();
            subscription = gson.fromJson(item.getString("subscription"), type);
            for (int i = 0; i < subscription.size(); i++) {
                // checkIsImageExists is called on every parsed subscription before the reward is
                // returned.
                subscription.get(i).checkIsImageExists();
            }

        }
        if (item.has("coupon")) {
            Type type = new TypeToken<List<CouponData>>(){}.getType();
            coupons = gson.fromJson(item.getString("coupon"), type);
        }
        // The first matching rule wins. A positive score beats everything: score 3 with
        // repeat_score 5 gives SEVERAL_PLACES. Otherwise a positive repeat score gives COUNT, and
        // two empty or absent dates give THAT_PLACE. Equal dates give THAT_DAY. Any other pair
        // gives PERIOD, including the case where only one date is set.
        if (score > 0) {
            type = CHECKIN_REWARD_TYPE_SEVERAL_PLACES;
        } else if (repeatScore > 0) {
            // 何回
            type = CHECKIN_REWARD_TYPE_COUNT;
        } else if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
            type = CHECKIN_REWARD_TYPE_THAT_PLACE;
        } else if (TextUtils.equals(startDate, endDate)) {
            // その日
            type = CHECKIN_REWARD_TYPE_THAT_DAY;
        } else {
            // 期間
            type = CHECKIN_REWARD_TYPE_PERIOD;
        }
    }
}
