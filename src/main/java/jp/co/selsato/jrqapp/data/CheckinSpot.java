/*
 * Builds a check-in spot with its coordinates and the check-in campaigns held there, then lets
 * callers pick campaigns by their state. The constructor parses each element of checkin_campaigns
 * into a CheckinCampaign, and filterCampaigns reads the flags those objects parsed.
 */
package jp.co.selsato.jrqapp.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckinSpot {
    public int spotId, spotCode;
    public String spotName;
    public double latitude, longitude;
    public List<CheckinCampaign> checkinCampaigns;

    public CheckinSpot(JSONObject jsonObject) throws JSONException {
        // With a null or absent id the constructor returns early, so checkinCampaigns stays null;
        // filterCampaigns needs a spot built from a non-null id.
        if (jsonObject.isNull("id")) {
            return;
        }
        this.spotId = jsonObject.getInt("id");
        // code is optional; a null or absent code leaves spotCode at 0.
        if (!jsonObject.isNull("code")) {
            this.spotCode = jsonObject.getInt("code");
        }
        this.spotName = jsonObject.getString("name");
        this.latitude = jsonObject.getDouble("latitude");
        this.longitude = jsonObject.getDouble("longitude");
        checkinCampaigns = new ArrayList<>();
        JSONArray campaignsArray = jsonObject.getJSONArray("checkin_campaigns");
        for (int i = 0; i < campaignsArray.length(); i++) {
            JSONObject campaignJson = campaignsArray.getJSONObject(i);
            CheckinCampaign campaign = new CheckinCampaign(campaignJson);
            checkinCampaigns.add(campaign);
        }
    }

    public List<CheckinCampaign> filterCampaigns(boolean alreadyCheckin) {
        List<CheckinCampaign> filteredCampaigns = new ArrayList<>();
        for (int i = 0; i < checkinCampaigns.size(); i++) {
            CheckinCampaign campaign = checkinCampaigns.get(i);
            // true keeps campaigns already checked in; false keeps campaigns whose checkinOk is
            // set, so a campaign with neither flag appears in neither result.
            if (alreadyCheckin) {
                if (campaign.alreadyCheckedIn) {
                    filteredCampaigns.add(campaign);
                }
            } else {
                if (campaign.checkinOk) {
                    filteredCampaigns.add(campaign);
                }
            }
        }
        return filteredCampaigns;
    }
}
