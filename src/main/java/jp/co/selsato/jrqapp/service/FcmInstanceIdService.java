/*
 * When Firebase refreshes the instance token, fetches the current token and logs that a refresh
 * happened; the token value is neither stored nor sent here.
 */
package jp.co.selsato.jrqapp.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Fcmにおけるインスタンス用サービスクラス
 */
public class FcmInstanceIdService extends FirebaseInstanceIdService {
    String logTag = FcmInstanceIdService.class.getName();

    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
        Log.d(logTag, "Refreshed token");
    }
}
