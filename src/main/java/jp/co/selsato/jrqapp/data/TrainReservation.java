/*
 * Holds one train reservation. The JSON constructor needs every key except default, while the
 * empty constructor leaves the strings null and defaultFlag at 0.
 */
package jp.co.selsato.jrqapp.data;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainReservation
{
	public String reservationId;
	public String trainName;
	public String fromStation, toStation, reservedTime, departureTime;
	public int defaultFlag;

	public TrainReservation()
	{
	}

	public TrainReservation(JSONObject reservationJson) throws JSONException
	{
		this.reservationId = reservationJson.getString("id");
		this.trainName = reservationJson.getString("train_name");
		this.fromStation = reservationJson.getString("from");
		this.toStation = reservationJson.getString("to");
		this.reservedTime = reservationJson.getString("reserved_time");
		this.departureTime = reservationJson.getString("departure_time");
		// Without a default key the flag is 0; with it, the integer value is stored unchanged.
		if (reservationJson.has("default"))
			this.defaultFlag = reservationJson.getInt("default");
		else
			this.defaultFlag = 0;
	}

}
