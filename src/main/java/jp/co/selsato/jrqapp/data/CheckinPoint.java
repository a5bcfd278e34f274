/*
 * Reads one check-in point from JSON: id, name, coordinates and the already-checked-in flag are
 * required, while the dates and the other flags are optional.
 */
package jp.co.selsato.jrqapp.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinPoint
{
	public int checkinPointId;
	public String name;
	public double latitude, longitude;
	public boolean alreadyCheckedIn;
	public boolean fromCampaign;
	public String startDate, endDate;
	/**
	 * periodEnabled starts true, so a point without is_period_enabled counts as inside its period;
	 * checkinOk and qrEnabled start false.
	 */
	public boolean periodEnabled = true, checkinOk, qrEnabled;

	public CheckinPoint(JSONObject jsonObject, boolean fromCampaign) throws JSONException
	{
		// A null or absent id ends construction early, leaving every field at its default,
		// fromCampaign included.
		if (jsonObject.isNull("id"))
			return;
		this.checkinPointId = jsonObject.getInt("id");
		this.name = jsonObject.getString("name");
		this.latitude = jsonObject.getDouble("latitude");
		this.longitude = jsonObject.getDouble("longitude");
		this.alreadyCheckedIn = (jsonObject.getInt("is_already_checkin") == 1);

		this.fromCampaign = fromCampaign;
		if (jsonObject.has("start_date"))
		{
			this.startDate = jsonObject.getString("start_date");
		}
		if (jsonObject.has("end_date"))
		{
			this.endDate = jsonObject.getString("end_date");
		}
		// Each integer flag becomes true only for the value 1; any other value gives false.
		if (jsonObject.has("is_period_enabled"))
		{
			this.periodEnabled = (jsonObject.getInt("is_period_enabled") == 1);
		}
		if (jsonObject.has("is_checkin_ok"))
		{
			this.checkinOk = (jsonObject.getInt("is_checkin_ok") == 1);
		}
		if (jsonObject.has("is_qr_enabled"))
		{
			this.qrEnabled = (jsonObject.getInt("is_qr_enabled") == 1);
		}
	}
}
