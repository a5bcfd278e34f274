/*
 * Runs barcode decoding on its own Looper thread. The constructor gathers the decode hints. run
 * prepares a Looper, creates a DecodeHandler on it with the activity and hints, and then loops to
 * handle the messages sent to that handler. getHandler lets other threads obtain the handler once
 * it exists, so start must be called first or getHandler waits indefinitely.
 */
package app.scan;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import com.google.zxing.BarcodeFormat;

final class DecodeThread extends Thread {
  private final com.uuzuche.lib_zxing.activity.a_2 activity;
  private final Hashtable<DecodeHintType, Object> decodeHints;
  private Handler handler;
  private final CountDownLatch handlerLatch;

  DecodeThread(com.uuzuche.lib_zxing.activity.a_2 activity, Vector<BarcodeFormat> decodeFormats,  
	      String characterSet,  
	      ResultPointCallback resultPointCallback) {
	        
	        this.activity = activity;
	        handlerLatch = new CountDownLatch(1);

	        // Sized for the three hints put below.
	        decodeHints = new Hashtable<DecodeHintType, Object>(3);

	        // Without requested formats, decode all supported ones.
	        if (decodeFormats == null || decodeFormats.isEmpty()) {
	            // Null or empty input becomes the 8 one-D formats plus QR and Data Matrix, 10 in
	            // all.
	            decodeFormats = new Vector<BarcodeFormat>();

	            decodeFormats.addAll(CodeFormats.oneDFormats);
	            decodeFormats.addAll(CodeFormats.qrFormats);
	            decodeFormats.addAll(CodeFormats.dataMatrixFormats);
	        }
	        decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

	        if (characterSet != null) {
	            // Hashtable rejects null values, which is why the character set is added only when
	            // given; the callback below is put unconditionally, so a null callback throws
	            // here.
	            decodeHints.put(DecodeHintType.CHARACTER_SET, characterSet);
	        }
	        decodeHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);

	    }

  // Waits until run() has created the handler on this thread.
  Handler getHandler() {
    try {
      // An interrupted wait is swallowed and handler is returned as it is, which may still be
      // null.
      handlerLatch.await();
    } catch (InterruptedException ie) {
    }
    return handler;
  }

  @Override
  public void run() {
    // prepare must come before creating the handler so it binds to this thread's Looper; the latch
    // is released only after handler is assigned, and loop does not return until the Looper quits.
    Looper.prepare();
    handler = new DecodeHandler(activity, decodeHints);
    handlerLatch.countDown();
    Looper.loop();
  }

}
