/*
 * Reads one present from JSON and derives its local file name from the owning campaign's code plus
 * the present's own code and version.
 */
package jp.co.selsato.jrqapp.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentItem {
	public int id, code, version, applicationAvailability, pointsRequired;
	public String title, winningNumber, description, fileName;
	public boolean downloaded = false;
	public int pointsRequired2, pointsRequired3, pointsRequired4, pointsRequired5, pointsRequired6;

	public PresentItem(JSONObject presentJson, int collectionCode) throws JSONException {
		this.id = presentJson.getInt("id");
		this.applicationAvailability = presentJson.getInt("application_availability");
		this.title = presentJson.getString("title");
		this.code = presentJson.getInt("code");
		this.version = presentJson.getInt("version");
		this.winningNumber = presentJson.getString("winning_number");
		// The required points for each pointKind come from "points_required1" to "points_required6".
		this.pointsRequired = presentJson.getInt("points_required1");
		this.pointsRequired2 = presentJson.getInt("points_required2");
		this.pointsRequired3 = presentJson.getInt("points_required3");
		this.pointsRequired4 = presentJson.getInt("points_required4");
		this.pointsRequired5 = presentJson.getInt("points_required5");
		this.pointsRequired6 = presentJson.getInt("points_required6");
		this.description = presentJson.getString("description");
		// The format pads the campaign code to four digits and the present code to two, and leaves
		// the version unpadded: campaign code 12, code 3 and version 2 give 0012_03_2. Wider
		// numbers are not cut, so a code of 123 stays 123.
		this.fileName = String.format("%04d_%02d_%d", collectionCode, this.code, this.version);
	}
}
