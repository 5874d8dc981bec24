/*
 * Shows ads in a popup list, each row with a point value, and keeps the ads that a host activity
 * loads and displays there. The constructor builds the ads manager and forwards its arrival and
 * error callbacks to the caller's Listener; the caller then calls load, and later show with the
 * ads it received. show posts show1 to the decor view's queue, which keeps only download-wrapper
 * ads whose package is not yet rewarded. show1 then builds the popup once through initPopupWindow,
 * generateItems and ItemAdapter. close dismisses the popup and clears it so the next show rebuilds
 * it with the current settings, and destroy releases the manager and the activity.
 */
package com.duapps.ad.listad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.R;
import com.duapps.ad.appaddtracker.AdTracker;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.imageloader.ImageDownloader;
import com.duapps.ad.base.imageloader.ImageLoadingListener;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.internal.utils.Utils;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.DuNativeAdsManager;
import com.duapps.ad.stats.ToolStatsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单积分墙, 不做样式自定义，只做位置和宽度自定义
 */
@SuppressWarnings("deprecation")
public class SimpleOfferWall {
    /**
     * Log tag used by every log call in this class.
     */
    public static final String TAG = "SimpleOfferWall";

    private final int mPid;
    private final DuNativeAdsManager mAdsManager;
    /**
     * Replaced by updateContext and cleared by destroy; show and setWidth read it without a null
     * check, so they can only be called while it is set.
     */
    private Activity mActivity;
    /**
     * Built lazily by initPopupWindow and set back to null by close; while it exists, new ads and
     * changed settings are ignored because initPopupWindow skips the rebuild.
     */
    private PopupWindow mAdPopupWindow;
    /**
     * Zero keeps the list's layout width; setWidth stores a clamped pixel value.
     */
    private int mWidth;

    private boolean mIsShowHead = true;
    Drawable mHeadPic;

    /**
     * Multiplier handed to AdTracker.computePoint; when only one ad is shown it becomes that ad's
     * points directly.
     */
    private int mPointBase = 1;

    private boolean mIsShowPointUnit = true;
    private Drawable mPointUnitDrawable;

    private boolean mIsAdDescVisible = true;
    private String mDesc;

    /**
     * Both left at -1 means a centered, full-size popup; any other value switches to wrap-content
     * at an absolute position.
     */
    private int mDx = -1;
    private int mDy = -1;

    private Listener mListener;
    /**
     * Requested row count; a value of 1 switches generateItems to showing a single rotating ad.
     */
    private final int mAdsCount;

    /**
     * Written by generateItems and applied as the list height in initPopupWindow.
     */
    int mPopupWindowHeight = 0;
    /**
     * Rotation cursor for single-ad mode, advanced on each popup build.
     */
    private int mAdIndex = 0;

    /**
     * Adds lifecycle callbacks to the ad-arrival callbacks forwarded from the manager.
     */
    public interface Listener extends AdListArrivalListener {

        void onAdLoad();

        void onAdShow();

        void onAdDismissed();
    }

    /**
     *
     * @param activity 当前activity
     * @param pid slot id
     * @param count 广告数量
     *               1: 只去前20广告中的一个显示
     */
    public SimpleOfferWall(final Activity activity, final int pid, final int count, Listener listener
    ) {
        mActivity = activity;
        mAdsCount = count;
        mPid = pid;
        mListener = listener;

        // Asks for at least 20 ads so single-ad mode has a pool to rotate through: a count of 1
        // requests 20, a count of 30 requests 30.
        mAdsManager = new DuNativeAdsManager(activity.getApplicationContext(), pid, Math.max(mAdsCount, 20));
        // Each callback re-checks mListener, so a null listener just drops the result.
        mAdsManager.setListener(new AdListArrivalListener() {

            @Override
            public void onAdLoaded(List<NativeAd> ads) {
                if (mListener != null) {
                    mListener.onAdLoaded(ads);
                }
            }

            @Override
            public void onAdError(AdError error) {
                if (mListener != null) {
                    mListener.onAdError(error);
                }
            }
        });
    }

    /**
     * 加载广告
     */
    public void load() {
        // onAdLoad signals that the request started; the ads themselves arrive later through
        // onAdLoaded.
        mAdsManager.load();
        if (mListener != null) {
            mListener.onAdLoad();
        }
    }

    /**
     * 填充广告，上报广告给渠道
     */
    public void fill() {
        // The cache is cleared before filling so the fill starts from an empty cache.
        mAdsManager.clearCache();
        mAdsManager.fill();
    }

    /**
     * 当前context 失效时， 需要调用此方法更新context
     * @param activity
     */
    public void updateContext(final Activity activity) {
        this.mActivity = activity;
    }

    public void show1(List<NativeAd> ads) {
        // A finishing activity cannot host a popup, so any open one is closed instead.
        if (mActivity == null || mActivity.isFinishing()) {
            close();
            return;
        }
        // With no network the failure is reported and nothing is shown; onAdShow is not called.
        if (!Utils.checkNetWork(mActivity)) {
            ToolStatsHelper.reportNetworkErr(mActivity, mPid);
            return;
        }
        if (ads != null && ads.size() > 0) {
            List<NativeAd> unrewardedAds = new ArrayList<NativeAd>();
            for (NativeAd ad : ads) {
                if (ad == null)
                    continue;
                // Only download-wrapper ads are kept, because generateItems casts every ad to
                // NativeAdDLWrapper; ads whose package already earned a reward are dropped too.
                if (ad instanceof NativeAdDLWrapper) {
                    NativeAdDLWrapper dlAd = (NativeAdDLWrapper) ad;
                    if (!AdTracker.getInstance().isRewarded(
                            dlAd.getAdData().pkgName))
                        unrewardedAds.add(ad);
                }
            }
            if (unrewardedAds.size() <= 0) {
                LogHelper.d(TAG, "no ad after filtering");
                return;
            }
            // If a popup already exists it is shown again unchanged and this filtered list is not
            // used.
            initPopupWindow(unrewardedAds);
            try {
                // Both offsets at -1 center the popup; otherwise the offsets are applied from the
                // decor view's top-left corner with no gravity.
                if (mDx == -1 && mDy == -1) {
                    mAdPopupWindow.showAtLocation(mActivity.getWindow()
                                    .getDecorView(), Gravity.CENTER, 0, 0);
                } else {
                    mAdPopupWindow.showAtLocation(mActivity.getWindow()
                                    .getDecorView(), Gravity.NO_GRAVITY, mDx, mDy);
                }
            } catch (Exception e) {
                // A failed showAtLocation is only logged, and onAdShow below still fires.
                LogHelper.e(TAG, "show PopupWindow exception " + e.getMessage());
            }
            if (mListener != null) {
                mListener.onAdShow();
            }
        } else {
            LogHelper.d(TAG, "no ad in cache");
        }
    }

    /**
     * 显示广告浮层
     * @param ads ad manager cache ads        最新的一组含有足够数据的广告
     */
    public void show(final List<NativeAd> ads) {
        // Posting defers show1 to the UI thread after pending layout work; mActivity is
        // dereferenced here before show1 gets to its own null check.
        mActivity.getWindow().getDecorView()
                .post(new Runnable() {

                    @Override
                    public void run() {
                        show1(ads);
                    }
                });

    }

    private void initPopupWindow(List<NativeAd> ads) {
        if (mAdPopupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View view = inflater.inflate(R.layout.banner_list_ad_dialog, null);
            // Setting either coordinate makes the window wrap its content; otherwise it fills the
            // screen. For example, setAbsolutePosition(0, 100) gives WRAP_CONTENT.
            int windowSize =
                    (mDx != -1 || mDy != -1) ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : ViewGroup.LayoutParams.MATCH_PARENT;
            mAdPopupWindow =
                    new PopupWindow(view, windowSize, windowSize);
            mAdPopupWindow.setTouchable(true);
            // Not focusable, so the activity keeps key input; clipping is disabled so a positioned
            // popup may extend past the screen edge.
            mAdPopupWindow.setFocusable(false);
            mAdPopupWindow.setClippingEnabled(false);
            mAdPopupWindow.setBackgroundDrawable(view.getResources()
                    .getDrawable(R.color.banner_list_ad_bg));
            mAdPopupWindow.update();
            ViewGroup root = (ViewGroup) mAdPopupWindow.getContentView();
            RecyclerView list =
                    (RecyclerView) root.findViewById(R.id.ads);
            list.setLayoutManager(new LinearLayoutManager(mActivity));

            // generateItems must run before the layout params are read, because it sets
            // mPopupWindowHeight.
            List<Item> items = generateItems(ads);

            list.setAdapter(new ItemAdapter(items));

            ViewGroup.LayoutParams lp = list.getLayoutParams();

            lp.height = mPopupWindowHeight;
            // Width is overridden only after setWidth stored a non-zero value.
            if (mWidth != 0)
                lp.width = mWidth;

            list.setLayoutParams(lp);

            root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closing triggers the dismiss listener below, which reports onAdDismissed.
                    close();
                    ToolStatsHelper.reportClose(mActivity, mPid);
                }
            });
            mAdPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (mListener != null) {
                        mListener.onAdDismissed();
                    }
                }

            });
        }
    }

    /**
     * @param mIsShowHead 默认值：true
     */
    public void setShowHead(boolean mIsShowHead) {
        this.mIsShowHead = mIsShowHead;
    }

    /**
     * @param mHeadPic 头部图片
     */
    public void setHeadPic(Drawable mHeadPic) {
        this.mHeadPic = mHeadPic;
    }

    /**
     * @param width 单位px
     */
    public void setWidth(int width) {
        // Clamps the width to the screen first, then raises it to the minimum. With a 1080 screen
        // and a 600 minimum, 2000 becomes 1080 and 300 becomes 600; if the minimum exceeds the
        // screen width, the minimum wins.
        int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        int minWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.banner_list_ad_min_width);
        mWidth = Math.max(Math.min(width, screenWidth), minWidth);
    }

    /**
     *
     * @param pointBase 积分计算中的base 默认值 : 1
     */
    public void setPointBase(int pointBase) {
        // Only an upper cap of 999 applies; zero or negative bases pass through.
        mPointBase = Math.min(pointBase, 999);
    }

    /**
     * @param mPointUnitDrawable 积分单位显示的图片
     */
    public void setPointUnitDrawable(Drawable mPointUnitDrawable) {
        this.mPointUnitDrawable = mPointUnitDrawable;
    }

    /**
     * @param mIsShowPointUnit 是否显示积分单位(导量金)  默认：true
     */
    public void setShowPointUnit(boolean mIsShowPointUnit) {
        this.mIsShowPointUnit = mIsShowPointUnit;
    }

    /**
     * 广告介绍文本  为空时使用广告正文
     */
    public void setAdDesc(String desc) {

        this.mDesc = desc;
    }

    /**
     * 是否显示广告描述  默认显示
     */
    public void setShowAdDesc(boolean visible) {
        mIsAdDescVisible = visible;
    }

    /**
     * 绝对的位置    整个显示区域的左上为(0,0)
     *
     * @param dx 默认居中显示
     */
    public void setAbsolutePosition(int dx, int dy) {
        // Centering needs both values to be -1, so setting only one still places the popup. For
        // example, (50, -1) shows it at x 50, y -1 with no gravity.
        this.mDx = dx;
        this.mDy = dy;
    }

    enum ItemType {
        HEAD,
        AD
    }

    /**
     * Row model for the adapter; head rows use the two-argument constructor and leave the ad
     * fields unset.
     */
    private class Item {
        ItemType type;
        Drawable headPic;

        NativeAd ad;
        int point;
        Drawable pointUnit;
        boolean isShowPointUnit;
        String desc;
        boolean isDescVisible;

        Item(ItemType type, NativeAd ad, int point, Drawable pointUnit,
             boolean isShowPointUnit, String desc, boolean isDescVisible) {
            super();
            this.type = type;
            this.ad = ad;
            this.point = point;
            this.pointUnit = pointUnit;
            this.isShowPointUnit = isShowPointUnit;
            this.desc = desc;
            this.isDescVisible = isDescVisible;
        }

        Item(ItemType type, Drawable headPic) {
            super();
            this.type = type;
            this.headPic = headPic;
        }

    }

    /**
     * Adds up the list height in pixels while it builds the rows. The optional head counts first.
     * Each ad row adds a full row height while the total stays under the cap. The first row that
     * would reach the cap adds half a height, so a partly visible row hints that the list scrolls.
     * Rows after that add nothing. For example, with 100px rows and a 350px cap and no head, the
     * total goes 100, 200, 300, then 350.
     */
    private List<Item> generateItems(List<NativeAd> ads) {
        List<Item> items = new ArrayList<Item>();
        int height = 0;

        if (mHeadPic != null && mIsShowHead) {
            items.add(new Item(ItemType.HEAD, mHeadPic));
            height += mActivity.getResources().getDimensionPixelSize(R.dimen.banner_list_head_item_height);
        }
        int itemHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.banner_list_ad_item_height);
        int maxHeight = computeMaxHeight();
        // Single-ad mode picks one ad by rotation only when more than one is available; otherwise
        // the loop shows up to mAdsCount ads, and the onlyOne flag is true just when exactly one
        // ad is present.
        if (mAdsCount == 1 && ads.size() > 1) {
            NativeAdDLWrapper ad = (NativeAdDLWrapper) ads.get(getIndexOfAdNeedShow(ads.size()));
            items.add(createAdItem(ad, true));
            height += itemHeight;

        } else {
            for (int i = 0; i < ads.size() && i < mAdsCount; i++) {
                NativeAdDLWrapper ad = (NativeAdDLWrapper) ads.get(i);
                items.add(createAdItem(ad, ads.size() == 1));
                if (height + itemHeight < maxHeight) {
                    height += itemHeight;
                } else if (height < maxHeight) {
                    height += itemHeight / 2;
                }
            }
        }
        mPopupWindowHeight = height;
        return items;
    }

    private int getIndexOfAdNeedShow(int cacheSize) {
        // Wraps the cursor when the cache shrank or the end was passed: with a size of 3 it
        // returns 0, 1, 2, 0, and a cursor of 4 with a new size of 3 restarts at 0.
        if (mAdIndex >= cacheSize) {
            mAdIndex = 0;
        }
        return mAdIndex++;
    }

    private Item createAdItem(NativeAdDLWrapper ad, boolean onlyOne) {
        // Mutates the shared ad data, marking it as an incentive ad and storing its points before
        // the row copies them.
        ad.getAdData().isIncentive = true;
        ad.getAdData().incentivePoints = AdTracker.computePoint(ad, mPointBase);

        // A lone ad shows exactly mPointBase points instead of the computed value.
        if (onlyOne) {
            ad.getAdData().incentivePoints = mPointBase;
        }
        ad.setImpressionType("simple_offerwall");
        // An empty or unset custom description falls back to the ad's own body text.
        String desc = TextUtils.isEmpty(mDesc) ? ad.getAdBody() : mDesc;
        return new Item(ItemType.AD, ad, ad.getAdData().incentivePoints,
                mPointUnitDrawable, mIsShowPointUnit, desc, mIsAdDescVisible);
    }

    private int computeMaxHeight() {
        Display display =
                mActivity.getWindowManager().getDefaultDisplay();
        int screenHeight = display.getHeight();
        // The cap is four fifths of the screen height. With a position set, it is four fifths of
        // the space below mDy: a screen of 2000 and a dy of 500 give 1200. With only dx set, dy is
        // -1 and the cap becomes 1600 after integer division.
        int maxHeight = screenHeight * 4 / 5;
        if (mDx > -1 || mDy > -1) {
            maxHeight = (screenHeight - mDy) * 4 / 5;
        }
        return maxHeight;
    }

    public void close() {
        if (mActivity != null) {
            // Dismissal is posted to the UI thread. The field is cleared only when the popup was
            // showing, so an unshown popup is kept and reused by the next show.
            mActivity.getWindow().getDecorView().post(new Runnable() {

                @Override
                public void run() {
                    // close dialog
                    if (mAdPopupWindow != null && mAdPopupWindow.isShowing()) {
                        mAdPopupWindow.dismiss();
                        mAdPopupWindow = null;
                    }
                }
            });
        }

    }

    /**
     * Posts the close while mActivity is still set; the posted task touches only the popup field,
     * so clearing mActivity afterwards does not affect it.
     */
    public void destroy() {
        mAdsManager.destroy();
        close();
        mActivity = null;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private TextView mTitleTv;
        private TextView mDescTv;
        private TextView mPointTv;
        private ImageView mPointUnitIv;

        public ItemViewHolder(View view) {
            super(view);
            mView = view;
            mTitleTv = (TextView) mView.findViewById(R.id.title);
            mDescTv = (TextView) mView.findViewById(R.id.desc);

            mPointTv = (TextView) mView.findViewById(R.id.point);
            mPointUnitIv = (ImageView) mView.findViewById(R.id.point_unit);
        }

        public void setIcon(String iconUrl) {
            // The bitmap is set only on successful load; a failed or cancelled load leaves
            // whatever image the view already held.
            ImageDownloader.getInstance().download(iconUrl, (ImageView) mView.findViewById(R.id.icon),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUrl, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUrl, View view, int errorCode) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUrl, View view, Bitmap bitmap) {
                            ((ImageView) view).setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUrl, View view) {
                        }
                    });
        }

        public void setTitle(String title) {
            mTitleTv.setText(title);
        }

        public void setDesc(String desc) {
            mDescTv.setText(desc);
        }

        public void setDescVisible(boolean visible) {
            if (visible) {
                mDescTv.setVisibility(View.VISIBLE);
            } else {
                mDescTv.setVisibility(View.GONE);
            }
        }

        public void setPoint(int point) {
            // Concatenating with an empty string turns the point count into its decimal text.
            mPointTv.setText("" + point);
        }

        public void setPointUnitDrawable(Drawable pointUnitDrawable) {
            // A null drawable keeps the image defined by the row layout.
            if (pointUnitDrawable != null)
                mPointUnitIv.setImageDrawable(pointUnitDrawable);
        }

        public void setShowPointUnit(boolean isShowPointUnit) {
            if (isShowPointUnit)
                mPointUnitIv.setVisibility(View.VISIBLE);
            else
                mPointUnitIv.setVisibility(View.GONE);

        }

        public void registerAdClickListener(NativeAd ad) {
            // The whole row view is registered, so a tap anywhere on the row counts as an ad
            // click.
            ad.registerViewForInteraction(mView);
        }

    }

    private class HeadViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final ImageView mBanner;

        public HeadViewHolder(View view) {
            super(view);
            mView = view;
            mBanner = (ImageView) mView.findViewById(R.id.banner);
        }

        public void setBackground(Drawable pic) {

            if (pic != null)
                mBanner.setImageDrawable(pic);
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter {
        final int TYPE_HEAD = 0;
        final int TYPE_AD = 1;
        final int TYPE_UNKNOWN = 2;

        private final List<Item> mData;

        public ItemAdapter(List<Item> items) {
            mData = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater =
                    LayoutInflater.from(mActivity);
            switch (viewType) {
                case TYPE_AD:
                    viewHolder = new ItemViewHolder(
                            inflater.inflate(R.layout.banner_list_item, viewGroup, false));
                    break;
                case TYPE_HEAD:
                    viewHolder = new HeadViewHolder(
                            inflater.inflate(R.layout.banner_list_head_item, viewGroup, false));
                    break;
                case TYPE_UNKNOWN:
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            Item item = mData.get(position);

            // The cast relies on getItemViewType having mapped the same item type to the matching
            // holder.
            switch (item.type) {
                case AD:
                    ItemViewHolder holder = (ItemViewHolder) viewHolder;
                    holder.setIcon(item.ad.getAdIconUrl());
                    holder.setTitle(item.ad.getAdTitle());
                    holder.setDesc(item.desc);
                    holder.setDescVisible(item.isDescVisible);
                    holder.setPoint(item.point);
                    holder.setPointUnitDrawable(item.pointUnit);
                    holder.setShowPointUnit(item.isShowPointUnit);
                    holder.registerAdClickListener(item.ad);
                    break;
                case HEAD:
                    HeadViewHolder vh = (HeadViewHolder) viewHolder;
                    vh.setBackground(item.headPic);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public int getItemViewType(int position) {
            int type = TYPE_UNKNOWN;
            Item item = mData.get(position);
            // Translates the row model's type into the integer view types that onCreateViewHolder
            // switches on.
            switch (item.type) {
                case AD:
                    type = TYPE_AD;
                    break;
                case HEAD:
                    type = TYPE_HEAD;
                    break;
                default:
                    type = TYPE_UNKNOWN;
                    break;

            }

            return type;
        }
    }

}
