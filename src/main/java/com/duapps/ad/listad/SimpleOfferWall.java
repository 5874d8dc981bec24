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
    public static final String TAG = "SimpleOfferWall";

    private final int mPid;
    private final DuNativeAdsManager mAdsManager;
    private Activity mActivity;
    private PopupWindow mAdPopupWindow;
    private int mWidth;

    private boolean mIsShowHead = true;
    Drawable mHeadPic;

    private int mPointBase = 1;

    private boolean mIsShowPointUnit = true;
    private Drawable mPointUnitDrawable;

    private boolean mIsAdDescVisiable = true;
    private String mDesc;

    private int mDx = -1;
    private int mDy = -1;

    private Listener mListener;
    private final int mAdsCount;

    int mPopupWindowHeight = 0;
    private int mAdIndex = 0;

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

        mAdsManager = new DuNativeAdsManager(activity.getApplicationContext(), pid, Math.max(mAdsCount, 20));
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
        mAdsManager.load();
        if (mListener != null) {
            mListener.onAdLoad();
        }
    }

    /**
     * 填充广告，上报广告给渠道
     */
    public void fill() {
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
        if (mActivity == null || mActivity.isFinishing()) {
            close();
            return;
        }
        if (!Utils.checkNetWork(mActivity)) {
            ToolStatsHelper.reportNetworkErr(mActivity, mPid);
            return;
        }
        if (ads != null && ads.size() > 0) {
            List<NativeAd> ads2 = new ArrayList<NativeAd>();
            for (NativeAd ad : ads) {
                if (ad == null)
                    continue;
                if (ad instanceof NativeAdDLWrapper) {
                    NativeAdDLWrapper ad2 = (NativeAdDLWrapper) ad;
                    if (!AdTracker.getInstance().isRewarded(
                            ad2.getAdData().pkgName))
                        ads2.add(ad);
                }
            }
            if (ads2.size() <= 0) {
                LogHelper.d(TAG, "no ad after filtering");
                return;
            }
            initPopupWindow(ads2);
            try {
                if (mDx == -1 && mDy == -1) {
                    mAdPopupWindow.showAtLocation(mActivity.getWindow()
                                    .getDecorView(), Gravity.CENTER, 0, 0);
                } else {
                    mAdPopupWindow.showAtLocation(mActivity.getWindow()
                                    .getDecorView(), Gravity.NO_GRAVITY, mDx, mDy);
                }
            } catch (Exception e) {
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
            int wrapContent =
                    (mDx != -1 || mDy != -1) ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : ViewGroup.LayoutParams.MATCH_PARENT;
            mAdPopupWindow =
                    new PopupWindow(view, wrapContent, wrapContent);
            mAdPopupWindow.setTouchable(true);
            mAdPopupWindow.setFocusable(false);
            mAdPopupWindow.setClippingEnabled(false);
            mAdPopupWindow.setBackgroundDrawable(view.getResources()
                    .getDrawable(R.color.banner_list_ad_bg));
            mAdPopupWindow.update();
            ViewGroup mRoot = (ViewGroup) mAdPopupWindow.getContentView();
            RecyclerView list =
                    (RecyclerView) mRoot.findViewById(R.id.ads);
            list.setLayoutManager(new LinearLayoutManager(mActivity));

            List<Item> items = generateItems(ads);

            list.setAdapter(new MAdapter(items));

            ViewGroup.LayoutParams lp = list.getLayoutParams();

            lp.height = mPopupWindowHeight;
            if (mWidth != 0)
                lp.width = mWidth;

            list.setLayoutParams(lp);

            mRoot.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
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
        int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        int minWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.banner_list_ad_min_width);
        mWidth = Math.max(Math.min(width, screenWidth), minWidth);
    }

    /**
     *
     * @param pointBase 积分计算中的base 默认值 : 1
     */
    public void setPointBase(int pointBase) {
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
    public void setShowAdDesc(boolean visiable) {
        mIsAdDescVisiable = visiable;
    }

    /**
     * 绝对的位置    整个显示区域的左上为(0,0)
     *
     * @param dx 默认居中显示
     */
    public void setAbsolutePosition(int dx, int dy) {
        this.mDx = dx;
        this.mDy = dy;
    }

    enum ItemType {
        HEAD,
        AD
    }

    private class Item {
        ItemType type;
        Drawable headPic;

        NativeAd ad;
        int point;
        Drawable pointUnit;
        boolean isShowPointUnit;
        String desc;
        boolean isDescVisiable;

        Item(ItemType type, NativeAd ad, int point, Drawable pointUnit,
             boolean isShowPointUnit, String desc, boolean isDescVisiable) {
            super();
            this.type = type;
            this.ad = ad;
            this.point = point;
            this.pointUnit = pointUnit;
            this.isShowPointUnit = isShowPointUnit;
            this.desc = desc;
            this.isDescVisiable = isDescVisiable;
        }

        Item(ItemType type, Drawable headPic) {
            super();
            this.type = type;
            this.headPic = headPic;
        }

    }

    private List<Item> generateItems(List<NativeAd> ads) {
        List<Item> items = new ArrayList<Item>();
        int height = 0;

        if (mHeadPic != null && mIsShowHead) {
            items.add(new Item(ItemType.HEAD, mHeadPic));
            height += mActivity.getResources().getDimensionPixelSize(R.dimen.banner_list_head_item_height);
        }
        int h = mActivity.getResources().getDimensionPixelSize(R.dimen.banner_list_ad_item_height);
        int maxHeight = computeMaxHeight();
        if (mAdsCount == 1 && ads.size() > 1) {
            NativeAdDLWrapper ad = (NativeAdDLWrapper) ads.get(getIndexOfAdNeedShow(ads.size()));
            items.add(createAdItem(ad, true));
            height += h;

        } else {
            for (int i = 0; i < ads.size() && i < mAdsCount; i++) {
                NativeAdDLWrapper ad = (NativeAdDLWrapper) ads.get(i);
                items.add(createAdItem(ad, ads.size() == 1));
                if (height + h < maxHeight) {
                    height += h;
                } else if (height < maxHeight) {
                    height += h / 2;
                }
            }
        }
        mPopupWindowHeight = height;
        return items;
    }

    private int getIndexOfAdNeedShow(int cacheSize) {
        if (mAdIndex >= cacheSize) {
            mAdIndex = 0;
        }
        return mAdIndex++;
    }

    private Item createAdItem(NativeAdDLWrapper ad, boolean onlyOne) {
        ad.getAdData().isIncentive = true;
        ad.getAdData().incentivePoints = AdTracker.computePoint(ad, mPointBase);

        if (onlyOne) {
            ad.getAdData().incentivePoints = mPointBase;
        }
        ad.setImpressionType("simple_offerwall");
        String desc = TextUtils.isEmpty(mDesc) ? ad.getAdBody() : mDesc;
        return new Item(ItemType.AD, ad, ad.getAdData().incentivePoints,
                mPointUnitDrawable, mIsShowPointUnit, desc, mIsAdDescVisiable);
    }

    private int computeMaxHeight() {
        Display display =
                mActivity.getWindowManager().getDefaultDisplay();
        int h = display.getHeight();
        int dh = h * 4 / 5;
        if (mDx > -1 || mDy > -1) {
            dh = (h - mDy) * 4 / 5;
        }
        return dh;
    }

    public void close() {
        if (mActivity != null) {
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
            ImageDownloader.getInstance().download(iconUrl, (ImageView) mView.findViewById(R.id.icon),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, int i) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            ((ImageView) view).setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
        }

        public void setTitle(String title) {
            mTitleTv.setText(title);
        }

        public void setDesc(String desc) {
            mDescTv.setText(desc);
        }

        public void setDescVisiable(boolean visiable) {
            if (visiable) {
                mDescTv.setVisibility(View.VISIBLE);
            } else {
                mDescTv.setVisibility(View.GONE);
            }
        }

        public void setPoint(int point) {
            mPointTv.setText("" + point);
        }

        public void setPointUnitDrawable(Drawable pointUnitDrawable) {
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

    private class MAdapter extends RecyclerView.Adapter {
        final int TYPE_HEAD = 0;
        final int TYPE_AD = 1;
        final int TYPE_UNKNOW = 2;

        private final List<Item> mData;

        public MAdapter(List<Item> items) {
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
                case TYPE_UNKNOW:
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            Item item = mData.get(i);

            switch (item.type) {
                case AD:
                    ItemViewHolder holder = (ItemViewHolder) viewHolder;
                    holder.setIcon(item.ad.getAdIconUrl());
                    holder.setTitle(item.ad.getAdTitle());
                    holder.setDesc(item.desc);
                    holder.setDescVisiable(item.isDescVisiable);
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
            int type = TYPE_UNKNOW;
            Item item = mData.get(position);
            switch (item.type) {
                case AD:
                    type = TYPE_AD;
                    break;
                case HEAD:
                    type = TYPE_HEAD;
                    break;
                default:
                    type = TYPE_UNKNOW;
                    break;

            }

            return type;
        }
    }

}
