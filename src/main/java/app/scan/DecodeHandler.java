/*
 * A package-private Handler whose constructor ignores both arguments and keeps no state; the
 * implicit super() binds it to the looper of the constructing thread.
 */
package app.scan;

import android.os.Handler;

import com.google.zxing.DecodeHintType;

import java.util.Hashtable;

/**
 * Handler of DecodeThread's looper. DecodeThread is used by no other class, so this handler
 * receives no messages; it only gives the thread its handler.
 */
final class DecodeHandler extends Handler {

  DecodeHandler(com.uuzuche.lib_zxing.activity.a_2 activity, Hashtable<DecodeHintType, Object> hints) {
  }
}
