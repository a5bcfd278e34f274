/*
 * Reads a check-in point and summaries of the campaigns held there from a JSON object; every key
 * is required.
 */
package jp.co.selsato.jrqapp.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckinStation
{
	public int checkinPointId;
	public String name;
	public double latitude, longitude;
	public List<CampaignSummary> campaigns;

	public CheckinStation(JSONObject jsonObject) throws JSONException
	{
		this.checkinPointId = jsonObject.getInt("checkin_point_id");
		this.name = jsonObject.getString("name");
		this.latitude = jsonObject.getDouble("latitude");
		this.longitude = jsonObject.getDouble("longitude");
		// The list keeps the order of the campaigns array, an empty array leaves it empty, and a
		// missing campaigns key throws JSONException.
		this.campaigns = new ArrayList();
		JSONArray campaignsArray = jsonObject.getJSONArray("campaigns");
		for (int i = 0; i < campaignsArray.length(); i++)
		{
			JSONObject campaignJson = campaignsArray.getJSONObject(i);
			CampaignSummary campaignSummary = new CampaignSummary(campaignJson);
			campaigns.add(campaignSummary);
		}
	}
}
