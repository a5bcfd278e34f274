/*
 * Holds one check-in campaign, either empty through the no-argument constructor (used by the
 * parcel reader) or parsed from a JSON object. Parsing reads the required keys with get methods,
 * which throw JSONException when a key is missing. Optional keys are guarded with has, isNull or
 * opt. It also builds the reward list, totals subscription counts across rewards and checks local
 * storage for the campaign image.
 */
package jp.co.selsato.jrqapp.data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class CheckinCampaignData {
	/**
	 * Ignores this instance's fields and returns a new object parsed from json.
	 */
	public CheckinCampaignData getCampaignData(JSONObject json)
			throws JSONException {
		return new CheckinCampaignData(json);
	}

	public int id;
	public int code;
	public String name;
	public int pointNumber;
	public String detailUrl;
	public String description;
	public boolean isImageDownloaded = false;
	public int version;
	public String checkinStartDate;
	public String checkinEndDate;
	public String checkinPeriod;
	public String termStr;
	public int checkinNumber;
	public int isCheckinEnabled;
	public String imageFileName;
	public int linkType = 1;
	public String subscriptionUrl;
	public int allSubscriptionNumber = 0;
	public int allAcquiredNumber = 0;
	public boolean subscriptionEnabled;

	public List<CheckinReward> checkinRewardList;

	public int type = 1;
	public String showStartDate;
	public String showEndDate;

	public boolean isClear;

	public String completeReward;

	public boolean needUpdate = false;

	public boolean isDragonBall = false;

	public CheckinCampaignData() {

	}

	public CheckinCampaignData(JSONObject json) throws JSONException {
		// When "id" is absent or JSON null, every field keeps its default and checkinRewardList
		// stays null.
		if (json.isNull("id"))
			return;
		id = json.getInt("id");
		code = json.getInt("code");
		name = json.getString("name");
		pointNumber = json.getInt("point_number");
		detailUrl = json.getString("detail_url");
		subscriptionUrl = json.getString("subscription_url");
		description = json.getString("description");
		version = json.getInt("version");
		checkinStartDate = json.getString("checkin_start_date");
		checkinEndDate = json.getString("checkin_end_date");
		checkinPeriod = json.getString("checkin_period");
		if (json.has("checkin_number")) {
			checkinNumber = json.getInt("checkin_number");
		}
		isCheckinEnabled = json.getInt("is_checkin_enabled");

		isDragonBall = json.optInt("is_dragonball_campaign", 0) == 1;

		// The code is zero-padded to four digits; for example, code 12 and version 3 give
		// "0012_3".
		imageFileName = String.format("%04d_%d", code, version);

		// The list is non-null after a full parse, and empty when "checkin_rewards" is absent.
		checkinRewardList = new ArrayList<>();
		if (json.has("checkin_rewards")) {
			JSONArray jsonArray = json.getJSONArray("checkin_rewards");
			for (int i = 0; i < jsonArray.length(); i++) {
				CheckinReward checkinReward = new CheckinReward(
						jsonArray.getJSONObject(i));
				checkinRewardList.add(checkinReward);
				// This dereferences each reward's subscription list. Example: rewards with 2 and 3
				// subscriptions, only the second with acquired == 1, give allSubscriptionNumber 5,
				// allAcquiredNumber 3, and subscriptionEnabled and isClear both true.
				allSubscriptionNumber += checkinReward.subscription.size();
				if (checkinReward.subscription.size() > 0) {
					subscriptionEnabled = true;
				}
				if (checkinReward.acquired == 1) {
					allAcquiredNumber += checkinReward.subscription.size();

					if (checkinReward.subscription.size() > 0) {
						isClear = true;
					}
				}
			}
		}

		// 判断Image是否Download
		File imageFile = new File(AppUtils.getRootPath()
				+ "checkin_campaign/" + imageFileName);
		// The image's presence is checked only once, at parse time.
		if (imageFile.exists()) {
			isImageDownloaded = true;
		}
		if (json.has("type")) {
			type = json.getInt("type");
		}
		if (json.has("complete_reward")) {
			// A "complete_reward" key holding JSON null leaves completeReward null.
			if (!json.isNull("complete_reward")) {
				completeReward = json.getString("complete_reward");
			}
		}
	}
}
