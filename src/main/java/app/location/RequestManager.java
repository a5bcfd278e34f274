/*
 * Sends the app's server requests and chains image downloads through one Android loader, and
 * reports each outcome to the owning activity through ResultCallback. Each public request method
 * builds a parameter map holding a "uri" and picks a work-type code, then calls startRequest.
 * startRequest records the map for retry, adds the shared fields in addCommonParams and restarts
 * loader 0. onCreateLoader picks an ImageDownloadLoader or a PostLoader from the code, and
 * onLoadFinished routes the result. The download methods fill downloadQueue, and each finished
 * image removes the head and starts the next until an empty queue yields a synthetic 200 result;
 * every request uses loader id 0, so a new one supersedes any still running.
 */
package app.location;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;

import app.checkin.constants.WebUrls;
import app.dialog.CircleProgressDialog;
import app.dialog.DownloadProgressDialog;
import app.net.ApiLoader;
import app.net.ApiResult;
import app.net.ImageDownloadLoader;
import app.net.PostLoader;
import app.util.AppUtils;
import app.util.CryptoUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.selsato.jrqapp.activity.BaseActivity;
import jp.co.selsato.jrqapp.application.GoogleAnalyticsApp;
import jp.co.selsato.jrqapp.data.CheckinCampaignData;
import jp.co.selsato.jrqapp.data.CheckinCampaignList;
import jp.co.selsato.jrqapp.data.CheckinCampaignSubscription;
import jp.co.selsato.jrqapp.data.CheckinReward;
import jp.co.selsato.jrqapp.data.PresentCampaign;
import jp.co.selsato.jrqapp.data.StampCollection;
import jp.co.selsato.jrqapp.data.StampData;

import org.json.JSONObject;

/**
 * POSTする処理.
 */
public class RequestManager implements LoaderManager.LoaderCallbacks<ApiResult<String>> {

    /**
     * Owning screen. It supplies the loader manager, the preferences, the display metrics and,
     * through the constructor, the callback.
     */
    BaseActivity activity;

    /**
     * Map for the request in progress. startRequest replaces it with the caller's map,
     * addCommonParams and the download starters write into it, and onCreateLoader hands it to the
     * loader.
     */
    HashMap<String, String> params = new HashMap<String, String>();

    /**
     * Clone of the caller's map, taken before addCommonParams runs, so a retry gets a fresh
     * timestamp and signature rather than the old ones.
     */
    HashMap<String, String> lastParams;

    /**
     * Extra object for the next PostLoader. onCreateLoader passes it on and then clears it to
     * null, so it reaches only one request.
     */
    Object extraData = null;
    /**
     * Copy of extraData saved in startRequest before onCreateLoader clears it, so retryLastRequest
     * can restore it.
     */
    Object lastExtra;

    /** The last result handled. */
    ApiResult<String> lastResult;

    /**
     * Work-type code of the last startRequest call, reused by retryLastRequest.
     */
    int lastWorkType;

    /**
     * Loader manager of the activity. Every request restarts loader id 0 on it.
     */
    LoaderManager loaderManager;

    /**
     * Receives every outcome; the constructor sets it to the activity itself.
     */
    ResultCallback callback;

    /**
     * Pending image downloads. Index 0 is the item now loading, and onLoadFinished removes it only
     * after its result arrives.
     */
    List<DownloadItem> downloadQueue;

    /**
     * Number of finished downloads in the current batch, reset by each download method and shown
     * as the dialog's count.
     */
    int completedCount;

    /**
     * Counted progress dialog, created only when showProgressDialog is true, so every use checks
     * it for null first.
     */
    DownloadProgressDialog progressDialog;

    /**
     * Spinner shown in onCreateLoader for non-image requests and dismissed when a result arrives
     * or the loader resets.
     */
    CircleProgressDialog loadingDialog;

    /**
     * When false, onCreateLoader does not show the spinner for POST requests.
     */
    boolean showLoadingDialog = true;

    /**
     * When false, the download methods create no counted dialog; setShowLoadingDialog also sets
     * this flag.
     */
    boolean showProgressDialog = true;

    /**
     * One-shot switch: when true, addCommonParams leaves out user_hash. startRequest resets it to
     * false on both the online and the offline branch, so it affects only the next request.
     */
    boolean skipUserHash = false;

    /**
     * The activity must also implement ResultCallback, because the constructor assigns it to
     * callback.
     */
    public RequestManager(BaseActivity activity) {
        this.activity = activity;
        this.callback = activity;
        this.loaderManager = activity.getSupportLoaderManager();
        this.loadingDialog = new CircleProgressDialog(activity);
    }

    /**
     * Fills the shared params map with the fields sent on every call, using the default
     * preferences and the activity's own prefs. It adds the app version, the stored udid, the
     * current Unix time in seconds, a signature, the api key, the optional user hash and device
     * token, and the stored credentials.
     */
    private void addCommonParams(int workType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        params.put("app_ver", WebUrls.APP_VERSION);
        params.put("udid", prefs.getString("udid", ""));
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

        // Must follow the udid and timestamp puts, because the HMAC is computed from those two
        // values; a request sent a second later gets a different timestamp and signature.
        params.put("signature", CryptoUtils.hmacSha256(params.get("udid"), params.get("timestamp")));
        params.put("api_key", prefs.getString("api_key", ""));

        // The user hash is read from the activity's prefs, not from the default preferences above.
        // An empty value is never sent.
        String userHash = activity.prefs.getString("user_hash", "");
        if (!skipUserHash && userHash.length() > 0) params.put("user_hash", userHash);

        // The Firebase token can be null, for example before one has been issued, and the key is
        // then left out.
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        if (deviceToken != null) params.put("device_token", deviceToken);

        // attach the stored credentials unless this is the login request itself or the
        // credential change, which carry the ones given
        if (workType != 12 && workType != 17) {
            // Both stored values must be non-empty. The puts come after both decryptions, so if
            // either one throws, neither key is added and the request still goes out.
            String prefClientId = prefs.getString("jr_kyushu_web_id", "");
            String prefPassword = prefs.getString("password", "");
            if (prefClientId.length() > 0 && prefPassword.length() > 0) {
                String decClientId;
                String decPassword;
                try {
                    decClientId = CryptoUtils.decryptHex(prefClientId);
                    decPassword = CryptoUtils.decryptHex(prefPassword);

                    params.put("jr_kyushu_web_id", decClientId);
                    params.put("password", decPassword);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Login Function
     * @param clientId
     * @param password
     */
    public void login(final String clientId, final String password) {
        // The anonymous-subclass initializer fills the map. login_input_flag "1" is added only on
        // this request. Work type 12 stops addCommonParams from replacing these credentials with
        // the stored ones.
        final HashMap<String, String> loginParams = new HashMap<String, String>() {
            {
                this.put("uri", WebUrls.RAIL_LOGIN_URL);
                this.put("jr_kyushu_web_id", clientId);
                this.put("password", password);
                this.put("login_input_flag", "1");
            }
        };
        startRequest(loginParams, 12);
    }

    public void logout() {
        // Code 13. The map carries only the uri, so the stored credentials and the common fields
        // are added in addCommonParams.
        final HashMap<String, String> logoutParams = new HashMap<String, String>() {
            {
                this.put("uri", WebUrls.RAIL_LOGOUT_URL);
            }
        };
        startRequest(logoutParams, 13);
    }

    /**
     * update new credentials.
     * @param newClientId
     * @param newPassword
     */
    public void updateCredentials(final String newClientId, final String newPassword) {
        // Code 17, like login, keeps the new values given here instead of the stored credentials.
        final HashMap<String, String> changeParams = new HashMap<String, String>() {
            {
                this.put("uri", WebUrls.RAIL_USER_TRANSFER_URL);
                this.put("jr_kyushu_web_id", newClientId);
                this.put("password", newPassword);
            }
        };
        startRequest(changeParams, 17);
    }

    /**
     * Screen-side hooks. showEmpty runs at the start of every request or download batch, and
     * showResult gets real results and synthetic "{}" results with status 200. showError runs when
     * status is -1, showNoNetwork runs when offline, hideLoading runs when a batch ends or fails
     * offline, and the download-progress pair brackets a batch.
     */
    public interface ResultCallback {
        void showEmpty();
        void showError();
        void showResult(ApiResult<String> result);
        void hideLoading();
        void showDownloadProgress();
        void hideDownloadProgress();
        void showNoNetwork();
    }

    /**
     * Stores data in extraData, so the PostLoader for code 27 receives it along with the point id.
     */
    public void postCheckinPoint(final String checkinPointId, final Object data) {
        this.extraData = data;
        final HashMap<String, String> checkinParams = new HashMap<String, String>() {
            {
                this.put("uri", WebUrls.CHECKIN_POINT_DETAIL_URL);
                this.put("checkin_point_id", checkinPointId);
            }
        };
        startRequest(checkinParams, 27);
    }

    /**
     * With no location the request carries only the QR code; otherwise latitude and longitude are
     * added. Both branches use code 28.
     */
    public void postQrCheckin(final Location loc, final String qr) {
        if (loc == null) {
            final HashMap<String, String> checkinParams = new HashMap<String, String>() {
                {
                    this.put("uri", WebUrls.CHECKIN_ENTER_URL);
                    this.put("qr_code", qr);
                }
            };
            startRequest(checkinParams, 28);
        }
        else {
            final HashMap<String, String> checkinParams = new HashMap<String, String>() {
                {
                    this.put("uri", WebUrls.CHECKIN_ENTER_URL);
                    this.put("latitude", String.valueOf(loc.getLatitude()));
                    this.put("longitude", String.valueOf(loc.getLongitude()));
                    this.put("qr_code", qr);
                }
            };
            startRequest(checkinParams, 28);
        }


    }
    /**
     * loc must be non-null here, since its coordinates are read unconditionally. This also uses
     * code 28 but adds the point id.
     */
    public void postCheckinPointQr(final Location loc, final String qr, final int pointId) {
        final HashMap<String, String> checkinParams = new HashMap<String, String>() {
            {
                this.put("uri", WebUrls.CHECKIN_ENTER_URL);
                this.put("latitude", String.valueOf(loc.getLatitude()));
                this.put("longitude", String.valueOf(loc.getLongitude()));
                this.put("checkin_point_id", String.valueOf(pointId));
                this.put("qr_code", qr);
            }
        };
        startRequest(checkinParams, 28);
    }

    /**
     * Code 35 with no extra object, unlike fetchCampaignWithExtra.
     */
    public void fetchCampaign(final String campaignId) {
        final HashMap<String, String> reqParams = new HashMap<String, String>() {
            {
                this.put("uri", WebUrls.CHECKIN_CAMPAIGN_DETAIL_URL);
                this.put("campaign_id", campaignId);
            }
        };
        startRequest(reqParams, 35);
    }

    /**
     * Same endpoint as fetchCampaign but code 26. campaignType is boxed into extraData and handed
     * to the PostLoader.
     */
    public void fetchCampaignWithExtra(final String campaignId, final int campaignType) {
        this.extraData = campaignType;
        final HashMap<String, String> reqParams = new HashMap<String, String>() {
            {
                this.put("uri", WebUrls.CHECKIN_CAMPAIGN_DETAIL_URL);
                this.put("campaign_id", campaignId);
            }
        };
        startRequest(reqParams, 26);
    }

    /**
     * Code 24 requests the campaign list; downloadCheckinCampaigns fetches its images separately.
     */
    public void fetchCheckinCampaigns() {
        final HashMap<String, String> campaignParams = new HashMap<String, String>() {
            {
                this.put("uri", WebUrls.CHECKIN_CAMPAIGN_LIST_URL);
            }
        };
        startRequest(campaignParams, 24);
    }

    /**
     * ダウンロードアイテムの内部クラス
     */
    class DownloadItem {
        /**
         * アイテムのタイプ
         * 18 = スタンプ
         * 19 = プレゼント
         */
        int type;

        /**
         * ファイル名
         */
        String fileName;

        /**
         * コンストラクタ
         * @param type
         * @param fileName
         */
        public DownloadItem(int type, String fileName) {
            // Besides 18 and 19, the queues also use 25 for campaign images, 33 for information
            // images and 34 for reward images. The download starters map each type to a directory
            // name and throw on any other type.
            this.type = type;
            this.fileName = fileName;
        }
    }

    /**
     * Queues every given URL entry as type 33 and downloads them at plain resolution under code
     * 33. With an empty list, no loader starts and the callback gets the synthetic code-33 result
     * at once.
     */
    public void downloadInformation(List<String> urls) {
        callback.showEmpty();
        completedCount = 0;

        downloadQueue = new ArrayList<DownloadItem>();
        for (int i=0; i < urls.size(); i++) {
            downloadQueue.add(new DownloadItem(33, urls.get(i)));
        }
        if (downloadQueue.size() > 0) {
            callback.showDownloadProgress();
            if (this.showProgressDialog) {
                // The total is fixed when the batch starts; onLoadFinished raises the count, for
                // example from 1/3 to 3/3.
                progressDialog = new DownloadProgressDialog(activity);
                progressDialog.setTotal(String.valueOf(downloadQueue.size()));
                progressDialog.show();
            }
            startDownloadPlain(33);
        }
        else {
            ApiResult<String> dummyResult = new ApiResult<>();
            dummyResult.setRequestCode(33);
            dummyResult.setBody(new JSONObject().toString());
            dummyResult.setStatusCode(200);
            callback.showResult(dummyResult);
        }
    }

    /**
     * Must be called before a download method starts in order to affect that batch's dialog.
     */
    public void setShowProgress(boolean flag) {
        this.showProgressDialog = flag;
    }

    /**
     * Turns both dialogs on or off together; setShowProgress can then set the counted dialog
     * alone.
     */
    public void setShowLoadingDialog(boolean flag) {
        this.showLoadingDialog = flag;
        this.setShowProgress(flag);
    }

    /**
     * Starts the download of the queue head and reuses params, with ".png" appended directly to
     * the file name. When the queue is empty, it closes the dialog and reports success under
     * requestCode. onLoadFinished calls this again after each code-33 result, which forms the
     * chain.
     */
    public void startDownloadPlain(int requestCode) {
        String uri;
        String fileName;

        if (AppUtils.isNetworkConnected(activity)) {
            if (downloadQueue.size() > 0) {
                DownloadItem item = downloadQueue.get(0);
                // Common fields are added for each image. requestCode is never 12 or 17 here, so
                // the stored credentials go with every download.
                addCommonParams(requestCode);
                String dirName;
                if (item.type == 18) dirName = "collection";
                else if (item.type == 19) dirName = "present";
                else if (item.type == 25) dirName = "checkin_campaign";
                else if (item.type == 33) dirName = "information";
                else if (item.type == 34) dirName = "checkin_reward";
                else throw new RuntimeException("there is no download type that matches the type");
                fileName = item.fileName;
                // Example: a type-33 item "abc" yields .../information/abc; the directory comes
                // from the item type, not from requestCode.
                String baseUri = "https://images.example/" + dirName + "/" + fileName;

                uri = baseUri + ".png";
                params.put("uri", uri);
                params.put("file_name", fileName);
                params.put("dir_name", dirName);

                Bundle bundle = new Bundle();
                bundle.putInt("work_type", requestCode);
                // The work type in the bundle, not the item type, makes onCreateLoader choose the
                // image loader.
                loaderManager.restartLoader(0, bundle, this);
            }
            else {
                // Queue drained: the whole batch succeeded, so a synthetic result with body "{}"
                // and status 200 tells the screen it is done.
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                callback.hideLoading();
                ApiResult<String> dummyResult = new ApiResult<>();
                dummyResult.setRequestCode(requestCode);
                dummyResult.setBody(new JSONObject().toString());
                dummyResult.setStatusCode(200);
                callback.showResult(dummyResult);
            }
        } else {
            // Offline mid-batch: the chain stops and the remaining queue items stay unloaded.
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            callback.hideLoading();
            callback.showNoNetwork();
        }
    }

    /**
     * Queues stamps not yet downloaded (type 18) and campaign images not yet downloaded (type 25),
     * then downloads them scaled under code 31. The body matches downloadStampsForCampaign except
     * for the request code, which lets the screen tell the two results apart.
     */
    public void downloadStampsForCollection(List<StampCollection> collections, CheckinCampaignList campaigns) {
        callback.showEmpty();
        completedCount = 0;

        downloadQueue = new ArrayList<DownloadItem>();
        for (int i=0; i < collections.size(); i++) {
            StampCollection collection = collections.get(i);
            for (StampData stamp : collection.stamps) {
                if (!stamp.isDownloaded) {
                    downloadQueue.add(new DownloadItem(18, stamp.fileName));
                }
            }
        }
        for (int i=0; i < campaigns.campaigns.size(); i++) {
            CheckinCampaignData data = campaigns.campaigns.get(i);
            if (!data.isImageDownloaded) {
                downloadQueue.add(new DownloadItem(25, data.imageFileName));
            }
        }

        if (downloadQueue.size() > 0) {
            callback.showDownloadProgress();
            if (this.showProgressDialog) {
                progressDialog = new DownloadProgressDialog(activity);
                progressDialog.setTotal(String.valueOf(downloadQueue.size()));
                progressDialog.show();
            }
            startDownloadScaled(31);
        }
        else {
            ApiResult<String> dummyResult = new ApiResult<>();
            dummyResult.setRequestCode(31);
            dummyResult.setBody(new JSONObject().toString());
            dummyResult.setStatusCode(200);
            callback.showResult(dummyResult);
        }
    }

    /**
     * Same queue as downloadStampsForCollection, but reported under code 30.
     */
    public void downloadStampsForCampaign(List<StampCollection> collections, CheckinCampaignList campaigns) {
        callback.showEmpty();
        completedCount = 0;

        downloadQueue = new ArrayList<DownloadItem>();
        for (int i=0; i < collections.size(); i++) {
            StampCollection collection = collections.get(i);
            for (StampData stamp : collection.stamps) {
                if (!stamp.isDownloaded) {
                    downloadQueue.add(new DownloadItem(18, stamp.fileName));
                }
            }
        }
        for (int i=0; i < campaigns.campaigns.size(); i++) {
            CheckinCampaignData data = campaigns.campaigns.get(i);
            if (!data.isImageDownloaded) {
                downloadQueue.add(new DownloadItem(25, data.imageFileName));
            }
        }

        if (downloadQueue.size() > 0) {
            callback.showDownloadProgress();
            if (this.showProgressDialog) {
                progressDialog = new DownloadProgressDialog(activity);
                progressDialog.setTotal(String.valueOf(downloadQueue.size()));
                progressDialog.show();
            }
            startDownloadScaled(30);
        }
        else {
            ApiResult<String> dummyResult = new ApiResult<>();
            dummyResult.setRequestCode(30);
            dummyResult.setBody(new JSONObject().toString());
            dummyResult.setStatusCode(200);
            callback.showResult(dummyResult);
        }
    }

    /**
     * For each campaign, queues reward images (type 34) that are not downloaded and have a
     * non-empty name before the campaign's own image (type 25). The whole batch runs under code
     * 25, so onCreateLoader and onLoadFinished treat the type-34 items as code-25 work.
     */
    public void downloadCheckinCampaigns(CheckinCampaignList campaigns) {
        callback.showEmpty();
        completedCount = 0;

        downloadQueue = new ArrayList<DownloadItem>();
        for (int i=0; i < campaigns.campaigns.size(); i++) {
            CheckinCampaignData data = campaigns.campaigns.get(i);

            for (int j=0; j < data.checkinRewardList.size(); j++) {
                CheckinReward reward = data.checkinRewardList.get(j);
                for (int k=0; k < reward.subscription.size(); k++) {
                    CheckinCampaignSubscription subs = reward.subscription.get(k);
                    if (!subs.isImageDownloaded && subs.imageFile != null && !subs.imageFile.equals("")) {
                        downloadQueue.add(new DownloadItem(34, subs.imageFile));
                    }
                }
            }


            if (!data.isImageDownloaded) {
                downloadQueue.add(new DownloadItem(25, data.imageFileName));
            }
        }

        if (downloadQueue.size() > 0) {
            callback.showDownloadProgress();
            if (this.showProgressDialog) {
                progressDialog = new DownloadProgressDialog(activity);
                progressDialog.setTotal(String.valueOf(downloadQueue.size()));
                progressDialog.show();
            }
            startDownloadScaled(25);
        }
        else {
            ApiResult<String> dummyResult = new ApiResult<>();
            dummyResult.setRequestCode(25);
            dummyResult.setBody(new JSONObject().toString());
            dummyResult.setStatusCode(200);
            callback.showResult(dummyResult);
        }
    }

    /**
     * Same as startDownloadPlain except for the file suffix, which follows screen density.
     * onLoadFinished calls it for codes 18, 19, 25, 30 and 31.
     */
    public void startDownloadScaled(int requestCode) {
        String uri;
        String fileName;

        if (AppUtils.isNetworkConnected(activity)) {
            if (downloadQueue.size() > 0) {
                DownloadItem item = downloadQueue.get(0);
                addCommonParams(requestCode);
                String dirName;
                if (item.type == 18) dirName = "collection";
                else if (item.type == 19) dirName = "present";
                else if (item.type == 25) dirName = "checkin_campaign";
                else if (item.type == 33) dirName = "information";
                else if (item.type == 34) dirName = "checkin_reward";
                else throw new RuntimeException("there is no download type that matches the type");
                fileName = item.fileName;
                String baseUri = "https://images.example/" + dirName + "/" + fileName;

                if (activity.metrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
                    uri = baseUri + "@3x" + ".png";
                }
                else {
                    uri = baseUri + "@2x" + ".png";
                }
                params.put("uri", uri);
                params.put("file_name", fileName);
                params.put("dir_name", dirName);

                Bundle bundle = new Bundle();
                bundle.putInt("work_type", requestCode);
                loaderManager.restartLoader(0, bundle, this);
            }
            else {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                callback.hideLoading();
                ApiResult<String> dummyResult = new ApiResult<>();
                dummyResult.setRequestCode(requestCode);
                dummyResult.setBody(new JSONObject().toString());
                dummyResult.setStatusCode(200);
                callback.showResult(dummyResult);
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            callback.hideLoading();
            callback.showNoNetwork();
        }
    }

    /**
     * Entry point for every POST. It clears the screen, saves the map, code and extra for retry,
     * and then starts loader 0 only if a network is connected.
     */
    public void startRequest(HashMap<String, String> reqParams, int requestCode) {
        callback.showEmpty();
        // The clone is taken before addCommonParams writes into reqParams, so lastParams holds
        // only the caller's keys.
        if (reqParams != null) lastParams = (HashMap<String, String>) reqParams.clone();
        lastWorkType = requestCode;
        lastExtra = extraData;

        if (AppUtils.isNetworkConnected(activity)) {
            // Codes 1, 32, 21 and 22 clear the app-wide dialog flag, and every other code sets it
            // again, so the flag always reflects the latest request.
            switch(requestCode) {
                case 1:
                case 32:
                case 21:
                case 22:
                    GoogleAnalyticsApp.showDialogEnabled = false;
                    break;
                default:
                    GoogleAnalyticsApp.showDialogEnabled = true;
            }
            // From here on addCommonParams writes into the caller's own map, not a copy.
            this.params = reqParams;
            addCommonParams(requestCode);
            // Reset right after use, so a skip requested by sendLocationFlagged or
            // sendFlaggedDefault covers only this request.
            skipUserHash = false;

            Bundle bundle = new Bundle();
            bundle.putInt("work_type", requestCode);
            // restartLoader with the same id 0 makes onCreateLoader build a new loader from the
            // current params, even if an earlier request is still loading.
            loaderManager.restartLoader(0, bundle, this);
        } else {
            skipUserHash = false;
            callback.showNoNetwork();
        }
    }

    /**
     * Dismisses only a spinner that is showing, so it can be called at any time.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Chooses the loader from the work type in the bundle. Codes 18, 19, 25, 30, 31 and 33 get an
     * ImageDownloadLoader without the spinner; every other code gets a PostLoader with the
     * spinner, unless showLoadingDialog is false.
     */
    @Override
    public ApiLoader<String> onCreateLoader(int id, Bundle args) {
        int workType;
        if (args.getInt("work_type", -1) == 18 || args.getInt("work_type", -1) == 19 ||
                args.getInt("work_type", -1) == 25 || args.getInt("work_type", -1) == 30 ||
                args.getInt("work_type", -1) == 31
                ) {
            return new ImageDownloadLoader(params, activity, args.getInt("work_type", -1));
        }
        else if (args.getInt("work_type", -1) == 33) {
            return new ImageDownloadLoader(params, activity, args.getInt("work_type", -1));
        }
        else {
            if (loadingDialog == null) loadingDialog= new CircleProgressDialog(activity);
            if (!loadingDialog.isShowing() && showLoadingDialog) loadingDialog.show();

            workType = args.getInt("work_type", -1);
            PostLoader loader = new PostLoader(params, activity, workType, extraData);
            // Cleared after use so that a later request with no extra does not inherit this one;
            // lastExtra keeps it for retry.
            extraData = null;
            return loader;
        }
    }

    /**
     * Handles every loader result. Status -1 shows an error and ends any download chain. Download
     * codes count the item, remove the queue head and start the next item. Any other code goes to
     * showResult.
     */
    @Override
    public void onLoadFinished(Loader<ApiResult<String>> loader, ApiResult<String> data) {
        // Each start of the screen hands the loader's kept result over again: it was handled already.
        if (data == lastResult) return;
        // Kept so the identity check above can skip the same result object when it is delivered
        // again.
        lastResult = data;
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        callback.hideDownloadProgress();

        if (data.getStatusCode() == -1) {
            callback.showError();
        }
        else if (data.getRequestCode() == 18 || data.getRequestCode() == 19 ||
                  data.getRequestCode() == 25 || data.getRequestCode() == 30 ||
                data.getRequestCode() == 31) {
            completedCount++;
            if (progressDialog != null) progressDialog.setCount(String.valueOf(completedCount));
            // The head is removed only after its result, so the next start call loads the
            // following item; the isEmpty check keeps remove(0) from throwing.
            if (!downloadQueue.isEmpty()) downloadQueue.remove(0);
            startDownloadScaled(data.getRequestCode());
        }
        else if (data.getRequestCode() == 33) {
            completedCount++;
            if (progressDialog != null) progressDialog.setCount(String.valueOf(completedCount));
            if (!downloadQueue.isEmpty()) downloadQueue.remove(0);
            startDownloadPlain(data.getRequestCode());
        }
        else {
            callback.showResult(data);
        }
    }

    /**
     * Clears the spinner and the download state when the loader is discarded, so none of it stays
     * on screen.
     */
    @Override
    public void onLoaderReset(Loader<ApiResult<String>> loader) {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        callback.hideDownloadProgress();
    }

    /**
     * Restores the saved extra before startRequest reads extraData, then resends the saved caller
     * keys with fresh common fields.
     */
    public void retryLastRequest() {
        extraData = lastExtra;
        startRequest(lastParams, lastWorkType);
    }

    /**
     * Sends coordinates under code 1. This is one of the codes for which startRequest clears the
     * dialog flag.
     */
    public void sendLocation(Location location) {
        HashMap<String, String> locationParams = new HashMap<String, String>();
        locationParams.put("uri", WebUrls.LOGIN_URL);
        locationParams.put("latitude", String.valueOf(location.getLatitude()));
        locationParams.put("longitude", String.valueOf(location.getLongitude()));
        startRequest(locationParams, 1);
    }

    /**
     * When passive is true, user_hash is left out of this one request; otherwise this is the same
     * as sendLocation.
     */
    public void sendLocationFlagged(boolean passive, Location location) {
        skipUserHash = passive;
        HashMap<String, String> locationParams = new HashMap<String, String>();
        locationParams.put("uri", WebUrls.LOGIN_URL);
        locationParams.put("latitude", String.valueOf(location.getLatitude()));
        locationParams.put("longitude", String.valueOf(location.getLongitude()));
        startRequest(locationParams, 1);
    }
    /**
     * Same payload as sendLocation but code 32.
     */
    public void sendLocationPassive(Location location) {
        HashMap<String, String> locationParams = new HashMap<String, String>();
        locationParams.put("uri", WebUrls.LOGIN_URL);
        locationParams.put("latitude", String.valueOf(location.getLatitude()));
        locationParams.put("longitude", String.valueOf(location.getLongitude()));
        startRequest(locationParams, 32);
    }
    /**
     * Code 32 without coordinates.
     */
    public void sendPassive() {
        HashMap<String, String> locationParams = new HashMap<String, String>();
        locationParams.put("uri", WebUrls.LOGIN_URL);
        startRequest(locationParams, 32);
    }
    /**
     * Same payload as sendLocation but code 22.
     */
    public void sendLocationActive(Location location) {
        HashMap<String, String> locationParams = new HashMap<String, String>();
        locationParams.put("uri", WebUrls.LOGIN_URL);
        locationParams.put("latitude", String.valueOf(location.getLatitude()));
        locationParams.put("longitude", String.valueOf(location.getLongitude()));
        startRequest(locationParams, 22);
    }
    /**
     * Code 22 without coordinates.
     */
    public void sendActive() {
        HashMap<String, String> locationParams = new HashMap<String, String>();
        locationParams.put("uri", WebUrls.LOGIN_URL);
        startRequest(locationParams, 22);
    }

    /**
     * Code 1 with only the uri, so no latitude or longitude is sent.
     */
    public void sendDefaultLocation() {
        HashMap<String, String> locationParams = new HashMap<String, String>();
        locationParams.put("uri", WebUrls.LOGIN_URL);
        startRequest(locationParams, 1);
    }

    /**
     * Like sendDefaultLocation, but skip can leave out user_hash for this one request.
     */
    public void sendFlaggedDefault(boolean skip) {
        skipUserHash = skip;
        final HashMap<String, String> locationParams = new HashMap<String, String>() {
            {
                this.put("uri", WebUrls.LOGIN_URL);
            }
        };
        startRequest(locationParams, 1);
    }

    /**
     * Code 21 also clears the dialog flag in startRequest.
     */
    public void fetchLoginThanks() {
        final HashMap<String, String> thanksParams = new HashMap<String, String>() {
            {
                put("uri", WebUrls.LOGIN_THANKS_URL);
            }
        };
        startRequest(thanksParams, 21);
    }

    /**
     * Code 3 with only the uri; the server's answer reaches showResult.
     */
    public void drawLot() {
        final HashMap<String, String> lotParams = new HashMap<String, String>() {
            {
                put("uri", WebUrls.LOT_DRAW_URL);
            }
        };
        startRequest(lotParams, 3);
    }

    /**
     * Work type 0; credentials are still attached if they are stored.
     */
    public void register() {
        final HashMap<String, String> registerParams = new HashMap<String, String>() {
            {
                put("uri", WebUrls.REGISTER_URL);
            }
        };
        startRequest(registerParams, 0);
    }

    public void fetchReservationThanks() {
        final HashMap<String, String> thanksParams = new HashMap<String, String>() {
            {
                put("uri", WebUrls.RESERVATION_THANKS_URL);
            }
        };
        startRequest(thanksParams, 7);
    }

    public void fetchCoupons() {
        final HashMap<String, String> couponParams = new HashMap<String, String>() {
            {
                put("uri", WebUrls.COUPON_LIST_URL);
            }
        };
        startRequest(couponParams, 36);
    }

    /**
     * The sort value is sent as its decimal string, for example 2 becomes "2". Results share code
     * 36 with fetchCoupons.
     */
    public void fetchCouponsSorted(final int sort) {
        final HashMap<String, String> couponParams = new HashMap<String, String>() {
            {
                put("uri", WebUrls.COUPON_LIST_URL);
                put("sort", sort + "");
            }
        };
        startRequest(couponParams, 36);
    }

    /**
     * Code 37. The id is formatted with %d, using the default locale.
     */
    public void fetchCouponDetail(final int couponId) {
        final HashMap<String, String> couponParams = new HashMap<String, String>() {
            {
                put("uri", WebUrls.COUPON_DETAIL_URL);
                put("id", String.format("%d", couponId));
            }
        };
        startRequest(couponParams, 37);
    }

    /**
     * Code 38. It uses the same id format as fetchCouponDetail but a different endpoint.
     */
    public void useCoupon(final int couponId) {
        final HashMap<String, String> couponParams = new HashMap<String, String>() {
            {
                put("uri", WebUrls.COUPON_USE_URL);
                put("id", String.format("%d", couponId));
            }
        };
        startRequest(couponParams, 38);
    }

    /**
     * Same endpoint as fetchSelectedNotice; only the code (23 vs 39) differs, so the screen can
     * tell the results apart.
     */
    public void fetchNotice() {
        final HashMap<String, String> noticeParams = new HashMap<String, String>() {
            {
                put("uri", WebUrls.INFORMATION_URL);
            }
        };
        startRequest(noticeParams, 23);
    }

    public void fetchSelectedNotice() {
        final HashMap<String, String> noticeParams = new HashMap<String, String>() {
            {
                put("uri", WebUrls.INFORMATION_URL);
            }
        };
        startRequest(noticeParams, 39);
    }

    /**
     * Code 2 sets the setting named send_notification to the given value string.
     */
    public void sendNotificationSetting(final String value) {
        final HashMap<String, String> settingParams = new HashMap<String, String>() {
            {
                put("uri", WebUrls.SETTING_URL);
                put("keyname", "send_notification");
                put("value", value);
            }
        };
        startRequest(settingParams, 2);
    }

    /**
     * Code 28 with coordinates only, no QR code or point id.
     */
    public void postLocationCheckin(Location location) {
        final Location loc = location;
        final HashMap<String, String> checkinParams = new HashMap<String, String>() {
            {
                this.put("uri", WebUrls.CHECKIN_ENTER_URL);
                this.put("latitude", String.valueOf(loc.getLatitude()));
                this.put("longitude", String.valueOf(loc.getLongitude()));
            }
        };
        startRequest(checkinParams, 28);
    }

    /**
     * Code 29, unlike the QR point check-in, which uses 28.
     */
    public void postCheckinAtPoint(Location location, final int checkinPointId) {
        final Location loc = location;
        final HashMap<String, String> checkinParams = new HashMap<String, String>() {
            {
                this.put("uri", WebUrls.CHECKIN_ENTER_URL);
                this.put("latitude", String.valueOf(loc.getLatitude()));
                this.put("longitude", String.valueOf(loc.getLongitude()));
                this.put("checkin_point_id", String.valueOf(checkinPointId));
            }
        };
        startRequest(checkinParams, 29);
    }

    /**
     * Code 14 with only the uri.
     */
    public void fetchTrainReservations() {
        final HashMap<String, String> reservationParams = new HashMap<String, String>() {
            {
                this.put("uri", WebUrls.TRAIN_RESERVATION_LIST_URL);
            }
        };
        startRequest(reservationParams, 14);
    }

    public void fetchRailPoints() {
        final HashMap<String, String> pointParams = new HashMap<String, String>() {
            {
                this.put("uri", WebUrls.E_RAIL_POINT_URL);
            }
        };
        startRequest(pointParams, 15);
    }

    /**
     * Code 4 requests the present list, whose entries downloadPresents later reads.
     */
    public void fetchPresents() {
        final HashMap<String, String> presentsParams = new HashMap<String, String>() {
            {
                this.put("uri", WebUrls.PRESENT_LIST_URL);
            }
        };
        startRequest(presentsParams, 4);
    }

    /**
     * Queues only presents flagged downloaded (set when the file is missing), as type 19. A null
     * presents list behaves like an empty one and ends in the synthetic result with code 19.
     */
    public void downloadPresents(PresentCampaign campaign) {
        callback.showEmpty();
        completedCount = 0;

        downloadQueue = new ArrayList<DownloadItem>();
        // A null presents list queues nothing.
        if (campaign.presents != null) {
            for (int i=0; i < campaign.presents.size(); i++) {
                if (campaign.presents.get(i).downloaded) {
                    downloadQueue.add(new DownloadItem(19, campaign.presents.get(i).fileName));
                }
            }
        }

        if (downloadQueue.size() > 0) {
            callback.showDownloadProgress();
            if (this.showProgressDialog) {
                progressDialog = new DownloadProgressDialog(activity);

                progressDialog.setTotal(String.valueOf(downloadQueue.size()));
                progressDialog.show();
            }
            startDownloadScaled(19);
        }
        else {
            ApiResult<String> dummyResult = new ApiResult<>();
            dummyResult.setRequestCode(19);
            dummyResult.setBody(new JSONObject().toString());
            dummyResult.setStatusCode(200);
            callback.showResult(dummyResult);
        }
    }

    /**
     * Code 6 sends the present id as given, with no conversion.
     */
    public void applyPresent(final String id) {
        final HashMap<String, String> applyParams = new HashMap<String, String>() {
            {
                this.put("uri", WebUrls.PRESENT_APPLY_URL);
                this.put("id", id);
            }
        };
        startRequest(applyParams, 6);
    }
}
