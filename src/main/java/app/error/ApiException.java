/*
 * Carries a JSONObject, an int code and an ApiResult of String for a handler to inspect. No
 * message is passed to the superclass, so getMessage returns null.
 */
package app.error;

import app.net.ApiResult;
import org.json.JSONObject;

public class ApiException extends Exception {

    private JSONObject json;
    private int code;
    private ApiResult<String> result;

    public ApiException(JSONObject json, int code, ApiResult<String> result){

        this.json = json;
        this.code = code;
        this.result = result;
    }

    public ApiResult<String> getResult() {
        return result;
    }

    public JSONObject getJson() {
        return json;
    }

    public int getCode() {
        return code;
    }

}
