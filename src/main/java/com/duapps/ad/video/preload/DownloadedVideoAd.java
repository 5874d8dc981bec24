/*
 * Wraps one preloaded video ad and its channel config as a playable ad for the "download" channel,
 * checking the cached file before launching the full-screen player.
 */
package com.duapps.ad.video.preload;

import android.app.Activity;
import android.content.Intent;

import com.duapps.ad.video.VideoFullScreenActivity;
import com.duapps.ad.video.channel.VideoAd;
import com.duapps.ad.video.channel.VideoConfig;
import com.duapps.ad.video.config.VideoAdManager;
import com.duapps.ad.video.entity.VideoAdEntity;
import com.duapps.ad.video.entity.VideoAdEntity.AdState;
import com.duapps.ad.video.util.Logger;
import com.duapps.ad.video.util.VideoCache;

import java.io.File;

public class DownloadedVideoAd implements VideoAd {

	private static final String TAG = DownloadedVideoAd.class.getSimpleName();
	private final VideoAdEntity ad;
	private final VideoConfig rule;

	public DownloadedVideoAd(VideoAdEntity ad, VideoConfig rule) {
		super();
		this.ad = ad;
		this.rule = rule;
	}

	@Override
	public String getChannel() {
		return "download";
	}

	@Override
	public boolean isValid() {
		// False for a null entity, for a state other than READY, and for a cached file that is
		// missing or 50,000 bytes or smaller.
		boolean valid = false;
		if (this.ad != null && this.ad.getState() == AdState.READY) {
			File videoFile = VideoCache.getInstance().getCachedFile(this.ad.getVideoPath());
			valid = videoFile != null && videoFile.exists()
					&& videoFile.length() > 50000;
		}
		return valid;
	}

	@Override
	public void show(Activity activity, int sourceType) {
		// Rechecks the file at show time and passes only the cache key, plus the forced-watch flag
		// the config gives this channel.
		if (isValid()) {
			Logger.debug(TAG, "playing video origin url is:" + ad.videoUrl);
			Intent intent = new Intent(activity, VideoFullScreenActivity.class);
			intent.putExtra("adData", ad.getCacheKey());
			intent.putExtra("FORCE_WATCHING",
					rule.isForced(getChannel()));
			activity.startActivity(intent);
		} else {
			VideoAdManager.log(TAG, "video file not found");
		}
	}

}
