/*
 * Turns a JSON array of category objects into a list of CategoryItem in array order; fromJson only
 * passes the array to the constructor.
 */
package jp.co.selsato.jrqapp.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryList
{
	public List<CategoryItem> items;

	public CategoryList(JSONArray jsonArray) throws JSONException
	{
		// An empty array gives an empty list; an element that is not an object throws
		// JSONException, and no list is returned.
		this.items = new ArrayList();
		JSONObject jsonObject;
		CategoryItem item;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			jsonObject = jsonArray.getJSONObject(i);
			item = new CategoryItem(jsonObject);
			items.add(item);
		}
	}

	public static CategoryList fromJson(JSONArray jsonArr) throws JSONException
	{
		return new CategoryList(jsonArr);
	}

}
