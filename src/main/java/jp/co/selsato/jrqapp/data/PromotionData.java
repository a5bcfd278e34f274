/*
 * Holds a promotion's id, message, notification id and URL, filled either from JSON or by the
 * parcel reader through the empty constructor.
 */
package jp.co.selsato.jrqapp.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionData
{
    public String id;
    public String message;
    public String notification_id;
    public String url;

    public PromotionData(){

    }

    /**
     * All four keys are required; a missing key throws JSONException.
     */
    public PromotionData(JSONObject item) throws JSONException {
        id = item.getString("id");
        message = item.getString("message");
        notification_id = item.getString("notification_id");
        url = item.getString("url");
    }
}
