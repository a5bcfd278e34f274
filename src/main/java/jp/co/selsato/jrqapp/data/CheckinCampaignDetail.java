/*
 * Holds a campaign's data plus its check-in points, which are filled in a separate step after
 * construction.
 */
package jp.co.selsato.jrqapp.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckinCampaignDetail extends CheckinCampaignData
{
	public List<CheckinPoint> checkinPoints;

	public CheckinCampaignDetail(JSONObject jsonObject) throws JSONException
	{
		super(jsonObject);
	}

	/**
	 * checkinPoints stays null until this runs; each call replaces the list, and every point built
	 * here gets the same fromCampaign value.
	 */
	public void loadCheckinPoints(JSONArray jsonArray, boolean fromCampaign)	throws JSONException
	{
		JSONObject jsonObject;
		CheckinPoint checkinPoint;

		this.checkinPoints = new ArrayList<CheckinPoint>();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			jsonObject = jsonArray.getJSONObject(i);
			checkinPoint = new CheckinPoint(jsonObject, fromCampaign);
			checkinPoints.add(checkinPoint);
		}
	}
}
