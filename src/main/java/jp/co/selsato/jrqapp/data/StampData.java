/*
 * Describes one stamp. It can be filled from JSON plus collection details the caller supplies, or
 * through the empty constructor by Gson or by the parcel readers. The JSON constructor also
 * derives fileName from the collection code, series number, stamp code and version.
 */
package jp.co.selsato.jrqapp.data;

import org.json.JSONException;
import org.json.JSONObject;

public class StampData
{
    public int allLoginTimes;
    public int amount;
    public int code;
    public int collectionCode;
    public int collectionSeriesNo;
    public int continuouslyLoginTimes;
    public String description;
    public String fileName;
    public int getRidePoint;
    public String explainText;
    public int has;
    public int id;
    public int linkType;
    public String linkUrl;
    public String linkText;
    public int requirementValue;
    public int rideTimes;
    public String condition;
    public String extraComments;
    public String startDate;
    public String name;
    public String endDate;
    public int position;
    /**
     * Starts true. The JSON constructor never changes it, and Gson keeps the default when the JSON
     * has no matching key.
     */
    public boolean isDownloaded = true; // downloaded by default
    public String termStr;
    public int type;
    public int version;

    public StampData() {

    }


    public void setAllLoginTimes(int allLoginTimes) {
        this.allLoginTimes = allLoginTimes;
    }

    public void setContinuouslyLoginTimes(int continuouslyLoginTimes) {
        this.continuouslyLoginTimes = continuouslyLoginTimes;
    }

    public void setGetRidePoint(int getRidePoint) {
        this.getRidePoint = getRidePoint;
    }

    public void setRideTimes(int rideTimes) {
        this.rideTimes = rideTimes;
    }


    /**
     * Required keys throw JSONException when missing. condition, amount and additional_text are
     * optional, and link_type may be JSON null.
     */
    public StampData(JSONObject item, int collectionCode, int collectionSeriesNo, String termStr) throws JSONException
    {
        this.collectionCode = collectionCode;
        this.collectionSeriesNo = collectionSeriesNo;
        this.termStr = termStr;
        id = item.getInt("id");
        name = item.getString("name");
        type = item.getInt("type");
        version = item.getInt("version");
        requirementValue = item.getInt("requirement_value");
        linkUrl = item.getString("link_url");
        // isNull is also true when the key is absent, so a missing or null link_type gives 0
        // instead of throwing.
        if (item.isNull("link_type")) {
            linkType = 0;
        } else {
            linkType = item.getInt("link_type");
        }
        linkText = item.getString("link_text");
        has = item.getInt("has");
        code = item.getInt("code");
        explainText = item.getString("explain_text");
        // Builds a zero-padded name from the codes. For example, collection 5, series 2, code 7
        // and version 3 give 005_02_07_3.
        fileName = String.format("%03d_%02d_%02d_%d", this.collectionCode, this.collectionSeriesNo, code, version);
        String cond;
        if (item.has("condition")) {
            cond = item.getString("condition");
        } else {
            // A missing condition becomes an empty string rather than null.
            cond = "";
        }
        condition = cond;
        if (item.has("amount")) {
            amount = item.getInt("amount");
        }
        if (item.has("additional_text")) {
            extraComments = item.getString("additional_text");
        }
    }
}
