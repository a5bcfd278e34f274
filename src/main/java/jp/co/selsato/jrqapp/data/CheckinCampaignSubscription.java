/*
 * Holds one reward subscription entry; checkIsImageExists sets isImageDownloaded according to
 * whether imageFile exists under checkin_reward in the app root path.
 */
package jp.co.selsato.jrqapp.data;

import java.io.File;

import app.util.AppUtils;

public class CheckinCampaignSubscription {

	public boolean isImageDownloaded;

	public String imageFile;
	public String name;
	public String url;
	public boolean enabled;

	public void checkIsImageExists() {
		File imageFile = new File(AppUtils.getRootPath()
				+ "checkin_reward/" + this.imageFile);
		isImageDownloaded = imageFile.exists();
	}
}
