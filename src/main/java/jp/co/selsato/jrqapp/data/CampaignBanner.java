package jp.co.selsato.jrqapp.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class to hold campaign banner details
 */
public class CampaignBanner
{

    /** Title of the campaign banner. */
	public String title;

    /** Subtitle of the campaign banner. */
	public String subTitle;

    /** File name of the campaign banner image. */
	public String fileName;

    /** Description of the campaign banner. */
	public String description;

    /** URL associated with the campaign banner. */
	public String url;

    /** Check-in campaign ID associated with the banner. */
	public int checkinCampaignId;

    /**
     * Constructor to initialize a CampaignBanner object from a JSON object.
     *
     * @param json JSON object containing banner details
     * @throws JSONException if there is an error parsing the JSON object
     */
	public CampaignBanner(JSONObject json) throws JSONException
	{
		// All six keys are required, and a missing one makes the constructor throw JSONException.
		this.title = json.getString("title");
		this.subTitle = json.getString("sub_title");
		this.fileName = json.getString("file_name");
		this.description = json.getString("description");
		this.url = json.getString("url");
		// Only this key is read as a number; the other five are kept as text.
		this.checkinCampaignId = json.getInt("checkin_campaign_id");
	}
}
