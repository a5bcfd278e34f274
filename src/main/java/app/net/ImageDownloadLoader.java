/*
 * Downloads one image and writes it to a file under the app's private files directory. The params
 * map supplies the URL under "uri", the subdirectory under "dir_name" and the file name under
 * "file_name". The response is unwrapped from gzip when Content-Encoding says so, then handed to
 * BitmapUtils.copyStreamToFile with the target path. The ApiResult carries the HTTP status, or -1
 * after a timeout or when the directory cannot be created.
 */
package app.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import app.error.MissingFileException;
import app.log.AppLog;
import app.util.BitmapUtils;

public class ImageDownloadLoader extends ApiLoader<String> {

    private File cacheDir;
    public int requestCode;

    HashMap<String, String> params;

    public ImageDownloadLoader(HashMap<String, String> params, Context context, int requestCode)
    {
        super(context);
        this.params = params;
        this.requestCode = requestCode;
    }

    /**
     * Reads 1024-byte chunks until end of stream, closes the input, and decodes the bytes with the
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
            AppLog.logValue("download_image", params.get("uri"));

            URL dataUrl = new URL(params.get("uri"));
            connection = (HttpURLConnection) dataUrl.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoInput(true);
            connection.connect();

            InputStream stream;
            String gzip = connection.getHeaderField("Content-Encoding");
            if (gzip != null && gzip.contains("gzip")) {
                stream = new GZIPInputStream(connection.getInputStream());
            } else {
                stream = connection.getInputStream();
            }
            // The directory is built once per loader and kept in the field, so a reload reuses the
            // same directory.
            if(cacheDir == null) {
                cacheDir = new File(getContext().getFilesDir().getPath() + "/" + params.get("dir_name") + "/");
            }
            // mkdirs returns false both when the directory already exists and when creation fails,
            // so existence is checked again rather than trusting its return value.
            if(!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            if(!cacheDir.exists()) {
                throw new MissingFileException();
            }
            BitmapUtils.copyStreamToFile(stream, cacheDir.getPath() + "/" + params.get("file_name"));
            result = readStreamToString(stream);
            stream.close();
            returnValue.setStatusCode(connection.getResponseCode());

        } catch(MissingFileException e) {
            e.printStackTrace();
            returnValue.setStatusCode(-1);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            returnValue.setStatusCode(-1);
        } catch (Exception e) {
            e.printStackTrace();
            // If no connection was opened, for example because the URL could not be parsed, this
            // lookup throws and is swallowed, which leaves the status at 0.
            try {
                returnValue.setStatusCode(connection.getResponseCode());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            if(connection != null) connection.disconnect();
        }
        // Set after the try so that every path, whether it succeeded or failed, returns the
        // request code and a body.
        returnValue.setRequestCode(requestCode);
        returnValue.setBody(result);
        return returnValue;
    }
}
