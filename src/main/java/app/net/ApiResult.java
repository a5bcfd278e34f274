/*
 * Holds one loader's outcome for the code that started it: the HTTP status or -1, the body text,
 * the request code, and the params and extra object that PostLoader passes back.
 */
package app.net;

import java.util.HashMap;

public class ApiResult<T> {

    /**
     * Body starts as empty text rather than null. Params and extra stay null unless set, as
     * ImageDownloadLoader leaves them.
     */
    private String body = "";
	private int statusCode;
	private int requestCode;
    private Object extra;
    private HashMap<String, String> params;

    public Object getExtra() { return extra; }
    public HashMap<String, String> getParams() { return params; }
	public String getBody() { return body; }
	public int getStatusCode() { return statusCode; }
	public int getRequestCode() { return requestCode; }

    public void setExtra(Object extra) { this.extra = extra; }
    public void setParams(HashMap<String, String> params) { this.params = params; }
	public void setBody(String body) { this.body = body; }
	public void setStatusCode(int statusCode) { this.statusCode = statusCode; }
	public void setRequestCode(int requestCode) { this.requestCode = requestCode; }
}
