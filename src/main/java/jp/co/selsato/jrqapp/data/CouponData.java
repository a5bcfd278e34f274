/*
 * Maps one coupon JSON object onto public fields, keeping the integer flags as ints rather than
 * booleans. It implements Serializable, so every field it holds must be serializable too; the
 * category list holds Integer values.
 */
package jp.co.selsato.jrqapp.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponData implements Serializable
{
	public int id;
	public String name;
	public String outcome;
	public String descriptionText;
	public String getCondition;
	public String conditionText;
	public String useStartDate;
	public String useEndDate;
	public String showStartDate;
	public String showEndDate;
	public String updateDate;
	public String createDate;
	public int isGetLogin;
	public int isMemberOnly;
	public int imageVersion;
	public int status;
	/**
	 * Filled with the integer ids from the categories array; it stays empty when that array is
	 * empty.
	 */
	public List categories = new ArrayList();
	public int myCouponId;
	public int usedFlag;
	public int readFlag;
	public int isUsable;

	public CouponData(JSONObject couponJson) throws JSONException
	{
		// These keys are required: any missing key makes the constructor throw JSONException.
		this.id = couponJson.getInt("id");
		this.name = couponJson.getString("name");
		this.outcome = couponJson.getString("outcome");
		this.descriptionText = couponJson.getString("description_text");
		this.getCondition = couponJson.getString("get_condition");
		this.conditionText = couponJson.getString("condition_text");
		this.useStartDate = couponJson.getString("use_start_date");
		this.useEndDate = couponJson.getString("use_end_date");
		this.showStartDate = couponJson.getString("show_start_date");
		this.showEndDate = couponJson.getString("show_end_date");
		this.updateDate = couponJson.getString("update_date");
		this.createDate = couponJson.getString("create_date");
		this.isGetLogin = couponJson.getInt("is_get_login");
		this.isMemberOnly = couponJson.getInt("is_member_only");
		this.imageVersion = couponJson.getInt("image_version");
		this.status = couponJson.getInt("status");

		// The user-specific fields accept null: a null or absent value leaves the field at 0, so 0
		// stands for both unset and a real zero.
		if (!couponJson.isNull("my_coupon_id"))
			this.myCouponId = couponJson.getInt("my_coupon_id");
		if (!couponJson.isNull("used_flag"))
			this.usedFlag = couponJson.getInt("used_flag");
		if (!couponJson.isNull("read_flag"))
			this.readFlag = couponJson.getInt("read_flag");
		if (!couponJson.isNull("is_usable"))
			this.isUsable = couponJson.getInt("is_usable");

		// categories is required, and getInt throws JSONException for an element that cannot be
		// read as an int.
		JSONArray categoriesJsonArray = couponJson.getJSONArray("categories");
		int categoriesNum = categoriesJsonArray.length();
		if (categoriesNum > 0) {
			for (int i = 0; i < categoriesNum; i++) {
				this.categories.add(categoriesJsonArray.getInt(i));
			}
		}
	}
}
