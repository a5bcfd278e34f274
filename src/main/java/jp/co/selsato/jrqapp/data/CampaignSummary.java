/*
 * Reads a campaign's numeric id and name from a JSON object; getInt and getString throw
 * JSONException when either key is missing.
 */
package jp.co.selsato.jrqapp.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignSummary
{
	public int campaignId;
	public String campaignName;

	public CampaignSummary(JSONObject jsonObject) throws JSONException
	{
		this.campaignId = jsonObject.getInt("campaign_id");
		this.campaignName = jsonObject.getString("campaign_name");
	}
}
