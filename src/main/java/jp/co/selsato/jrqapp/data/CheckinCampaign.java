/*
 * Adds per-user check-in state to the fields that CheckinCampaignData reads from the same JSON
 * object.
 */
package jp.co.selsato.jrqapp.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinCampaign extends CheckinCampaignData
{
	public int checkinCampaignPointId;
	public boolean alreadyCheckedIn, checkinEnabled, checkinOk;

	public CheckinCampaign(JSONObject jsonObject) throws JSONException
	{
		super(jsonObject);

		// Each key is optional: an absent key leaves the id at 0 or the flag false, and a flag is
		// true only when its value is exactly 1, so a value of 2 gives false.
		if (jsonObject.has("checkin_campaign_point_id"))
			this.checkinCampaignPointId = jsonObject.getInt("checkin_campaign_point_id");
		if (jsonObject.has("is_already_checkin"))
			this.alreadyCheckedIn = (jsonObject.getInt("is_already_checkin") == 1);
		if (jsonObject.has("is_checkin_enabled"))
			this.checkinEnabled = (jsonObject.getInt("is_checkin_enabled") == 1);
		if (jsonObject.has("is_checkin_ok"))
			this.checkinOk = (jsonObject.getInt("is_checkin_ok") == 1);
	}
}
