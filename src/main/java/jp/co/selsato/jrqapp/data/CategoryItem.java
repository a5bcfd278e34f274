/*
 * Holds one category's id, name and sort value read from a JSON object; a missing key throws
 * JSONException.
 */
package jp.co.selsato.jrqapp.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem
{
	public int id, sort;
	public String name;

	public CategoryItem(JSONObject categoryJson) throws JSONException
	{
		this.id = categoryJson.getInt("id");
		this.name = categoryJson.getString("name");
		this.sort = categoryJson.getInt("sort");
	}

}
