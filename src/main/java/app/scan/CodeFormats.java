/*
 * Holds fixed groups of ZXing barcode formats, built once in static initialisers, for callers that
 * pass a format set to the decoder.
 */
package app.scan;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;
import java.util.regex.Pattern;

public class CodeFormats {
  private static final Pattern COMMA_PATTERN = Pattern.compile(",");

  public static final Vector<BarcodeFormat> productFormats;
  public static final Vector<BarcodeFormat> oneDFormats;
  public static final Vector<BarcodeFormat> qrFormats;
  static {
	  // oneDFormats copies this vector, so it has to be filled before that copy is made.
	  productFormats = new Vector<BarcodeFormat>(5);
	  	productFormats.add(BarcodeFormat.UPC_A);
	    productFormats.add(BarcodeFormat.UPC_E);
	    productFormats.add(BarcodeFormat.EAN_13);
	    productFormats.add(BarcodeFormat.EAN_8);
	    
	    // Capacity is 4 + 4 = 8: the product formats plus four more one-dimensional formats.
	    oneDFormats = new Vector<BarcodeFormat>(productFormats.size() + 4);
	    oneDFormats.addAll(productFormats);
	    oneDFormats.add(BarcodeFormat.CODE_39);
	    oneDFormats.add(BarcodeFormat.CODE_93);
	    oneDFormats.add(BarcodeFormat.CODE_128);
	    oneDFormats.add(BarcodeFormat.ITF);

	    qrFormats = new Vector<BarcodeFormat>(1);
	    qrFormats.add(BarcodeFormat.QR_CODE);
	}
	  public static final Vector<BarcodeFormat> dataMatrixFormats = new Vector<BarcodeFormat>(1);
	  static {
		  dataMatrixFormats.add(BarcodeFormat.DATA_MATRIX);
	  }

}
