/*
 * Parses one stamp collection and its stamps from JSON, and tallies how many stamp files are
 * missing locally and how many stamps have the FLAG_ON value. Collection-level counts such as
 * login and ride times are read first and then copied onto every StampData built in the loop, so
 * those optional keys must be parsed before the stamp array. Each stamp also receives the
 * collection's code, series number and term string.
 */
package jp.co.selsato.jrqapp.data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.checkin.constants.WebUrls;
import app.util.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampCollection
{
	public int id, code;
	public String name;
	/**
	 * completeCollectionId starts at -1 and keeps that value when complete_collection_id reads as
	 * the text null.
	 */
	public int seriesNo, completeCollectionId = -1;
	public int stampNum, rewardPoint;
	public int newMark;
	public String termStr;
	public int completeFlag, has, matchedStampCount = 0, missingDownloadCount = 0;
	public int continuousLoginTimes = 0, allLoginTimes = 0;
	public int rideTimes = 0, getRidePoints = 0;
	public int couponId = 0;
	public String startDate, endDate;
	public List<StampData> stamps;

	public StampCollection(JSONObject stampsJson) throws JSONException
	{
		JSONArray stampArray;
		JSONObject stampJson;
		StampData stamp;
		File stampFile;

		this.id = stampsJson.getInt("id");
		this.code = stampsJson.getInt("code");
		this.name = stampsJson.getString("name");
		this.seriesNo = stampsJson.getInt("series_no");
		// The check compares the value's string form with the text null; when they match, the
		// default stays, -1 here and 0 for rewardPoint.
		if (!stampsJson.getString("complete_collection_id").equals("null"))
			this.completeCollectionId =	stampsJson.getInt("complete_collection_id");
		this.stampNum = stampsJson.getInt("stamp_num");
		if (!stampsJson.getString("reward_point").equals("null"))
			this.rewardPoint = stampsJson.getInt("reward_point");
		this.newMark = stampsJson.getInt("new_mark");
		this.termStr = stampsJson.getString("term_str");
		this.completeFlag = stampsJson.getInt("complete_flag");
		this.has = stampsJson.getInt("has");
		this.startDate = stampsJson.getString("start_date");
		this.endDate = stampsJson.getString("end_date");
		this.stamps = new ArrayList<StampData>();

		// These four keys are optional, and each one defaults to 0 when it is absent.
		if (stampsJson.has("continuously_login_times"))
		{
			this.continuousLoginTimes = stampsJson.getInt("continuously_login_times");
		}

		if (stampsJson.has("all_login_times"))
		{
			this.allLoginTimes = stampsJson.getInt("all_login_times");
		}

		if (stampsJson.has("ride_times"))
		{
			this.rideTimes = stampsJson.getInt("ride_times");
		}

		if (stampsJson.has("get_ride_point" ))
		{
			this.getRidePoints = stampsJson.getInt("get_ride_point");
		}

		// Only coupon_id is also checked for a JSON null, so a null coupon leaves couponId at 0.
		if (stampsJson.has("coupon_id") && !stampsJson.isNull("coupon_id"))
		{
			this.couponId = stampsJson.getInt("coupon_id");
		}



		stampArray = stampsJson.getJSONArray("stamp");
		for (int i = 0; i < stampArray.length(); i++)
		{
			stampJson = stampArray.getJSONObject(i);
			stamp = new StampData(stampJson, this.code, this.seriesNo, this.termStr);

			stamp.setContinuouslyLoginTimes(continuousLoginTimes);
			stamp.setAllLoginTimes(allLoginTimes);
			stamp.setRideTimes(rideTimes);
			stamp.setGetRidePoint(getRidePoints);

			// 対象のスタンプについてデータが足りないものがないか調べる
			stampFile = new File(AppUtils.getRootPath() + "collection/" + stamp.fileName);
			// A missing file in the collection folder under AppUtils.getRootPath() adds one to
			// missingDownloadCount and marks that stamp as not downloaded; when the file exists,
			// isDownloaded keeps the value StampData set.
			if (!stampFile.exists()) {
				missingDownloadCount++;
				stamp.isDownloaded = false;
			}
			// matchedStampCount counts stamps whose has value equals WebUrls.FLAG_ON.
			if (stamp.has == WebUrls.FLAG_ON) {
				matchedStampCount++;
			}
			this.stamps.add(stamp);
		}
	}
}
