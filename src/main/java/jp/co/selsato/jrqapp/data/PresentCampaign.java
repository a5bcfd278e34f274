/*
 * Parses a present campaign and its present items, and counts how many item files are absent from
 * local storage. Each PresentItem gets this campaign's code, which goes into the item's file name
 * used for that lookup.
 */
package jp.co.selsato.jrqapp.data;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresentCampaign
{
	public int id, code, missingFileCount = 0, usablePoint = 0;
	public String title, description, startDateText, endDateText;
	public List<PresentItem> presents;

	public PresentCampaign(JSONObject campaignJson) throws ParseException, JSONException
	{
		PresentItem presentItem;
		JSONArray presentsJson;
		File file;

		this.id = campaignJson.getInt("id");
		this.code = campaignJson.getInt("code");
		this.description = campaignJson.getString("description");
		this.title = campaignJson.getString("title");
		// start_date and end_date must match yyyy-MM-dd HH:mm:ss or ParseException is thrown; the
		// time part is dropped, and only year, month and day are kept, followed by 年, 月 and 日.
		Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(campaignJson.getString("start_date"));
		this.startDateText = new SimpleDateFormat("yyyy年MM月dd日").format(startDate);
		Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(campaignJson.getString("end_date"));
		this.endDateText = new SimpleDateFormat("yyyy年MM月dd日").format(endDate);
		this.usablePoint = campaignJson.getInt("usable_point");

		presentsJson = campaignJson.getJSONArray("present");
		this.presents = new ArrayList();
		for (int i = 0; i < presentsJson.length(); i++)
		{
			presentItem = new PresentItem(presentsJson.getJSONObject(i), this.code);
			// The file is looked up in the present folder under AppUtils.getRootPath(), so that
			// path must end with a separator.
			file = new File(AppUtils.getRootPath() + "present/" + presentItem.fileName);
			if (!file.exists()) {
				missingFileCount++;
				presentItem.downloaded = true;
			}
			this.presents.add(presentItem);
		}
	}

	public static PresentCampaign fromJson(JSONObject jsonObject) throws ParseException, JSONException
	{
		return new PresentCampaign(jsonObject);
	}
}
