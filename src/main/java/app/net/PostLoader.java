/*
 * Posts the params map as JSON text, passed through CryptoUtils.encryptWithDefaultKey, and returns
 * the reply after CryptoUtils.decryptHex. Every entry becomes a string field of the JSON,
 * including "uri", "api_key" and "signature"; those three also set the target URL and the request
 * headers. When the request fails, the error stream is read in place of the reply. The ApiResult
 * carries the status, the body, the request code, the very params map the loader was built with,
 * and the caller's extra object.
 */
package app.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

import app.log.AppLog;
import app.util.AppUtils;
import app.util.CryptoUtils;

public class PostLoader extends ApiLoader<String> {

	public int requestCode;

	HashMap<String, String> params;
    Object extra = null;

	public PostLoader(HashMap<String, String> params, Context context, int requestCode, Object extra)
	{
		super(context);
		this.params = params;
		this.requestCode = requestCode;
        this.extra = extra;
	}

    /**
     * Same chunked read as in ImageDownloadLoader: it closes the input and decodes with the
     * platform default charset.
     */
    public static String readStreamToString(InputStream in) throws IOException{
        byte[] buffer = new byte[1024];
        int size = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while((size = in.read(buffer)) != -1) {
            out.write(buffer, 0, size);
        }
        in.close();
        return new String(out.toByteArray());
    }

	@Override
	public ApiResult<String> loadInBackground() {

        ApiResult<String> returnValue = new ApiResult<String>();
        HttpURLConnection connection = null;
        String result = "";
		try {
	        URL dataUrl = new URL(params.get("uri"));
	        connection = (HttpURLConnection) dataUrl.openConnection();
	        connection.setConnectTimeout(30000);
	        connection.setReadTimeout(30000);
	        connection.setDoInput(true);
	        connection.setDoOutput(true);
	        connection.setRequestMethod("POST");
	        connection.setRequestProperty("Accept", "application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
	        connection.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
	        connection.setRequestProperty("Accept-Charset", "UTF-8,q=0.5");
	        connection.setRequestProperty("Accept-Language", "ja;q=0.8");
	        connection.setRequestProperty("User-Agent", AppUtils.getUserAgent());
            connection.setRequestProperty("Content-Encoding", "gzip");
	        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The API key header is sent only when the key is present and non-empty, while the
            // signature header is set from params on every request.
            if (params.containsKey("api_key") && !params.get("api_key").isEmpty()) {
                connection.setRequestProperty("X-JRQ-APIKEY", params.get("api_key"));
            }
            connection.setRequestProperty("X-JRQ-SIGNATURE", params.get("signature"));

            JSONObject p = new JSONObject();
            // For example, {uri: U, signature: S, id: "7"} becomes
            // {"uri":"U","signature":"S","id":"7"}. HashMap order is unspecified, so the field
            // order in the text can vary between runs.
            for (String k : params.keySet()) {
                p.put(k, params.get(k));
            }
            String jsonString = p.toString();
            AppLog.logParam("params", jsonString);

            // Closing the PrintStream flushes the text before getResponseCode waits for the
            // server's reply. PrintStream encodes with the platform default charset.
            PrintStream ps = new PrintStream(connection.getOutputStream());
            ps.print(CryptoUtils.encryptWithDefaultKey(jsonString));
            ps.close();
	        // The status is recorded before the body is read, so an HTTP error that makes
	        // getInputStream throw still keeps its status.
	        returnValue.setStatusCode(connection.getResponseCode());

            InputStream stream;
            String gzip = connection.getHeaderField("Content-Encoding");
            if (gzip != null && gzip.contains("gzip")) {
                stream = new GZIPInputStream(connection.getInputStream());
            } else {
                stream = connection.getInputStream();
            }
            
            result = readStreamToString(stream);
            stream.close();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			returnValue.setStatusCode(-1);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // A null connection, as when the URL cannot be parsed, throws here and is
                // swallowed, which leaves the status at 0 and the body empty.
                InputStream stream = connection.getErrorStream();
                result = readStreamToString(stream);
                returnValue.setStatusCode(connection.getResponseCode());
                stream.close();
            } catch (Exception re) {
                re.printStackTrace();
            }
		} finally {
		    if(connection != null) connection.disconnect();
		}
		returnValue.setRequestCode(requestCode);
        // Runs on every path, including errors and empty bodies. If decryption throws, the
        // assignment never happens and the raw text is kept.
        try {
            result = CryptoUtils.decryptHex(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.logValue("result", result);
        returnValue.setBody(result);
        returnValue.setParams(params);
        returnValue.setExtra(extra);
		return returnValue;
	}
}
