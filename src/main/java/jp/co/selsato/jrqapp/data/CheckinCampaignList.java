package jp.co.selsato.jrqapp.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to hold checkin campaigns.
 */
public class CheckinCampaignList
{

    /** Array list of CheckinCampaignData objects. */
	public List<CheckinCampaignData> campaigns;

    /**
     * Constructor to create CheckinCampaignList from JSON array. Iterates through the array and
     * creates CheckinCampaignData objects for each element.
     *
     * @param jsonArray JSON array containing campaign details
     * @throws JSONException If there is an error parsing the JSON array
     */
	public CheckinCampaignList(JSONArray jsonArray) throws JSONException
	{
		JSONObject jsonObject;
		CheckinCampaignData checkinCampaign;

		// The array's order is kept and an empty array gives an empty list. A malformed element
		// aborts construction with JSONException.
		this.campaigns = new ArrayList();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			jsonObject = jsonArray.getJSONObject(i);
			// Elements become plain CheckinCampaignData, so the check-in flags that
			// CheckinCampaign reads are not parsed here.
			checkinCampaign = new CheckinCampaignData(jsonObject);
			campaigns.add(checkinCampaign);
		}
	}

    /**
     * Static factory method to create a CheckinCampaignList from a JSON array.
     *
     * @param jsonArray JSON array containing campaign details
     * @return CheckinCampaignList object
     * @throws JSONException If there is an error parsing the JSON array
     */
	public static CheckinCampaignList fromJson(JSONArray jsonArray) throws JSONException
	{
		return new CheckinCampaignList(jsonArray);
	}
}
