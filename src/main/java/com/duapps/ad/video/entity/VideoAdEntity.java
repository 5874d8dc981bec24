/*
 * Carries one video ad's display fields, download state and local video path, built either from a
 * NativeAd or from a Parcel. An entity built from a NativeAd can register a view for clicks: it
 * finds the ad's DuAdDataCallBack field by reflection and swaps in a wrapper that forwards every
 * event and also reports clicks to an OnClickCallback. destroy puts the original callback back.
 * Parceling copies only the plain fields, so an entity rebuilt from a Parcel has no NativeAd, and
 * its registerView and destroy do nothing.
 */
package com.duapps.ad.video.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.video.util.Logger;

import java.lang.reflect.Field;

public class VideoAdEntity implements Parcelable {
    private static final String TAG = VideoAdEntity.class.getSimpleName();
    private NativeAd nativeAd;
    private CallbackWrapper callbackWrapper;
    /**
     * Static cache of the reflected callback field, found once and reused for every entity after
     * that.
     */
    private static Field callbackField;
    
    public long adId;
    /**
     * Not set by the NativeAd constructor, so it is filled only when read from a Parcel.
     */
    public String adTag;
    public String socialContext;
    public String body;
    public String iconUrl;
    public String source;
    public float starRating;
    public String coverImageUrl;
    public int rank;
    public String callToAction;
    public int durationMillis;
    public String videoUrl;
    public String adTitle;
    public String adKeyPrefix;
    private String videoPath;
    
    private boolean clicked;
    
    /**
     * Parcels store the ordinal, so reordering or inserting constants changes how existing parcels
     * decode.
     */
    public static enum AdState {
        NOT_DOWNLOAD,
        DOWNLOADING,
        READY,
        PLAYED,
        SHOWN,
        ERROR
    }
    
    private AdState state = AdState.NOT_DOWNLOAD;
    
    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other. A state code of -1 restores a null state.
     */
    protected VideoAdEntity(Parcel in) {
        clicked = false;
        adId = in.readLong();
        adTag = in.readString();
        socialContext = in.readString();
        body = in.readString();
        iconUrl = in.readString();
        source = in.readString();
        starRating = in.readFloat();
        coverImageUrl = in.readString();
        rank = in.readInt();
        callToAction = in.readString();
        videoUrl = in.readString();
        adKeyPrefix = in.readString();
        adTitle = in.readString();
        durationMillis = in.readInt();
        int code = in.readInt();
        state = code == -1 ? null : AdState.values()[code];
        videoPath = in.readString();
        clicked = in.readByte() != 0;
    }
    
    public VideoAdEntity(NativeAd ad) {
        clicked = false;
        // The video controller's string form is split on the literal "$$%": part 0 is the cache
        // key prefix and part 1 the video URL. Fewer than two parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric ad id throws NumberFormatException
        // from parseLong.
        String[] adMediaBundle = ad.getVideoController().toString().split("\\$\\$%");
        adId = Long.parseLong(ad.getId());
        adKeyPrefix = adMediaBundle[0];
        adTitle = ad.getAdTitle();
        videoUrl = adMediaBundle[1];
        socialContext = ad.getAdSocialContext();
        body = ad.getAdBody();
        iconUrl = ad.getAdIconUrl();
        source = ad.getAdSource();
        starRating = ad.getAdStarRating();
        coverImageUrl = ad.getAdCoverImageUrl();
        rank = ad.getInctRank();
        callToAction = ad.getAdCallToAction();
        durationMillis = ad.getVideoController().getVideoMillis();
        this.nativeAd = ad;
    }
    

    /**
     * Joins prefix and id, e.g. prefix "v" and id 42 give "v42".
     */
    public String getCacheKey() {
        return adKeyPrefix + adId;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isClicked() {
        return clicked;
    }

    public boolean hasCoverImage() {
        return !TextUtils.isEmpty(this.coverImageUrl);
    }


    // register clicking event to native ad & hook callback to catch events
    public void registerView(View view, OnClickCallback clickCallback) {
        // Does nothing for a parcel-built entity. The lookup takes the first field declared
        // directly on the ad's runtime class whose type is exactly DuAdDataCallBack. If none is
        // found, nothing is hooked. Reflection failures are logged, not thrown.
        if(nativeAd != null) {
            nativeAd.registerViewForInteraction(view);
            Field[] fields = nativeAd.getClass().getDeclaredFields();
            try {
                if(callbackField == null) {
                    for(int i = 0, len = fields.length; i < len; i++) {
                        if(DuAdDataCallBack.class.equals(fields[i].getType())) {
                            callbackField = fields[i];
                            break;
                        }
                    }
                }
                hookCallback(clickCallback);
            } catch (Exception e) {
                Logger.log(TAG, e.getMessage());
            }
        }
    }
    
    /**
     * Unwraps an existing wrapper first, so repeated registerView calls replace the click callback
     * instead of nesting wrappers. The ad then holds one wrapper around its original callback.
     */
    private void hookCallback(OnClickCallback clickCallback) throws IllegalAccessException {
        if(callbackField != null) {
            callbackField.setAccessible(true);
            DuAdDataCallBack origCallback = (DuAdDataCallBack) callbackField.get(nativeAd);
            if (origCallback instanceof CallbackWrapper) {
                origCallback = ((CallbackWrapper) origCallback).getCallback();
            }
            callbackWrapper = new CallbackWrapper(origCallback, clickCallback);
            callbackField.set(nativeAd, callbackWrapper);
        }
    }

    /**
     * Puts the unwrapped original callback back into the ad; errors are only logged.
     */
    private void restoreCallback() {
        try {
            if(callbackField != null) {
                callbackField.setAccessible(true);
                if (callbackWrapper != null) {
                    callbackField.set(nativeAd, callbackWrapper.getCallback());
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, e.getMessage());
        }

    }

    /**
     * Unregisters the view and restores the original callback before clearing the wrapper, so the
     * ad is not left holding a wrapper with no references. The NativeAd is destroyed last.
     */
    public void destroy() {
        if (nativeAd == null) {
            return;
        }
        nativeAd.unregisterView();
        restoreCallback();
        if(callbackWrapper != null) {
            callbackWrapper.clear();
            callbackWrapper = null;
        }
        nativeAd.destroy();
    }

    public AdState getState() {
        return state;
    }

    public void setState(AdState state) {
        this.state = state;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public static final Creator<VideoAdEntity> CREATOR = new Creator<VideoAdEntity>() {
        @Override
        public VideoAdEntity createFromParcel(Parcel in) {
            return new VideoAdEntity(in);
        }

        @Override
        public VideoAdEntity[] newArray(int size) {
            return new VideoAdEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(adId);
        dest.writeString(adTag);
        dest.writeString(socialContext);
        dest.writeString(body);
        dest.writeString(iconUrl);
        dest.writeString(source);
        dest.writeFloat(starRating);
        dest.writeString(coverImageUrl);
        dest.writeInt(rank);
        dest.writeString(callToAction);
        dest.writeString(videoUrl);
        dest.writeString(adKeyPrefix);
        dest.writeString(adTitle);
        dest.writeInt(durationMillis);
        // -1 marks a null state, matching the read in the Parcel constructor.
        dest.writeInt(state == null ? -1 : state.ordinal());
        dest.writeString(videoPath);
        dest.writeByte((byte)(clicked ? 1 : 0));
    }

    public static interface OnClickCallback {
        public void onClick();
    }

    // a wrapper class used to catch ad events
    private static class CallbackWrapper implements DuAdDataCallBack {
        /**
         * Original callback the wrapper forwards to; null after clear.
         */
        private DuAdDataCallBack callback;
        public DuAdDataCallBack getCallback() {
			return callback;
		}

		private OnClickCallback clickListener;
        public CallbackWrapper(DuAdDataCallBack callback, OnClickCallback clickCallback) {
            this.callback = callback;
            this.clickListener = clickCallback;
        }

        @Override
        public void onAdLoaded(NativeAd ad) {
            if(callback != null) {
                callback.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdError(AdError adError) {
            if(callback != null) {
                callback.onAdError(adError);
            }
        }

        @Override
        public void onAdClick() {
            // The original callback runs before the click listener, and either may be null.
            if(callback != null) {
                callback.onAdClick();
            }
            if(clickListener != null) {
                clickListener.onClick();
            }
        }

        /**
         * Drops both references, so a wrapper still held by the ad stops forwarding events.
         */
        void clear() {
            clickListener = null;
            callback = null;
        }
    }
}
