package com.alvarex.iplclient.basic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.alvarex.iplclient.delegate.DefaultSender;
import com.alvarex.iplclient.delegate.ISender;
import com.alvarex.iplclient.model.IPLPrefStorage;
import com.alvarex.iplclient.model.InstallInfo;
import com.alvarex.iplclient.model.InstallReferrer;
import com.alvarex.iplclient.utils.CodecUtils;
import com.alvarex.iplclient.utils.DefaultDeferredAppLinkDataSource;
import com.alvarex.iplclient.utils.Flag;
import com.alvarex.iplclient.utils.GoogleAdIdHelper;
import com.facebook.applinks.AppLinkData;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the install attribution client: call {@link #init} once from Application.onCreate.
 */
public class IPLLib {

    private static final String TAG = "IPLLib";

    private static final String ORGANIC_MEDIUM = "organic";

    private static Context sContext;
    private static InitParameter sParam;
    private static ISender sSender;
    private static IPLPrefStorage sStorage;
    private static final List<ValueCallback<Boolean>> sOrganicCallbacks = new ArrayList<>();

    public interface ValueCallback<T> {
        void onValueFetched(T value);
    }

    public interface DeferredAppLinkDataSource {
        void fetchDeferredAppLinkData(Context context, String applicationId, AppLinkData.CompletionHandler handler);
    }

    public static class InitParameter {
        /** channel of the app */
        public String lc;
        /** when the app was first started, millis */
        public long firstActiveTime;
        /** the app's signature checksum; the installed package's one when null */
        public String signature;
        /** Facebook application id for the deferred deep link; the manifest's when null */
        public String facebookAppId;
        /** where the deferred deep link comes from; a {@link DefaultDeferredAppLinkDataSource} when null */
        public DeferredAppLinkDataSource deferredAppLinkDataSource;
    }

    public static void init(Context context, InitParameter param) {
        Context app = context.getApplicationContext();
        if (param.signature == null) {
            param.signature = getSignature(app);
        }
        synchronized (IPLLib.class) {
            sContext = app;
            sParam = param;
            sStorage = IPLPrefStorage.getInstance(app);
            sSender = new DefaultSender(app, param);
        }
        sSender.reportStart();
        sSender.reportSign(param.signature);
        sSender.reportInstaller(app);
        sSender.reportOrganicStatus();
        if (!sStorage.isDeepLinkConfirmed()) {
            fetchDeepLink(app, param);
        }
        tryReportPeriodStatus();
    }

    private static void fetchDeepLink(Context context, InitParameter param) {
        DeferredAppLinkDataSource source = param.deferredAppLinkDataSource != null
                ? param.deferredAppLinkDataSource : new DefaultDeferredAppLinkDataSource();
        try {
            source.fetchDeferredAppLinkData(context, param.facebookAppId, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    Uri target = appLinkData == null ? null : appLinkData.getTargetUri();
                    sStorage.setDeeplinkContent(target == null ? "" : target.toString());
                    onInstallStateChanged();
                }
            });
        } catch (Exception e) {
            if (Flag.DEBUG_LOG) Log.e(TAG, "deferred deep link failed", e);
            sStorage.increaseDeeplinkRetried();
        }
    }

    /**
     * Stores the install referrer once and reports it; called by {@link InstallReferrerReceiver}.
     */
    static void onInstallReferrerReceived(Context context, String referrerContent) {
        IPLPrefStorage storage = IPLPrefStorage.getInstance(context.getApplicationContext());
        InstallReferrer referrer;
        ISender sender;
        synchronized (IPLLib.class) {
            if (storage.isInstallReferrerExists()) {
                return;
            }
            referrer = storage.generateInstallReferrer(referrerContent);
            storage.setInstallReferrer(referrer);
            if (sStorage == null) {
                sStorage = storage;
            }
            sender = sSender;
        }
        if (sender != null) {
            sender.reportInstallReferrer(referrer);
        }
        onInstallStateChanged();
    }

    private static void onInstallStateChanged() {
        List<ValueCallback<Boolean>> callbacks;
        boolean organic;
        synchronized (IPLLib.class) {
            if (!isOrganicStatusKnown()) {
                return;
            }
            organic = isOrganicUser();
            callbacks = new ArrayList<>(sOrganicCallbacks);
            sOrganicCallbacks.clear();
        }
        for (ValueCallback<Boolean> callback : callbacks) {
            callback.onValueFetched(organic);
        }
    }

    private static boolean isOrganicStatusKnown() {
        return sStorage != null && sStorage.isInstallReferrerExists() && sStorage.isDeepLinkConfirmed();
    }

    /**
     * @return false once a deep link or an ad network's campaign brought the user; true otherwise and until known
     */
    public static synchronized boolean isOrganicUser() {
        if (!isOrganicStatusKnown()) {
            return true;
        }
        return TextUtils.isEmpty(sStorage.getDeeplinkContent())
                && !isCampaign(sStorage.getInstallReferrer().getReferrer());
    }

    private static boolean isCampaign(String referrer) {
        if (TextUtils.isEmpty(referrer)) {
            return false;
        }
        Uri uri = Uri.parse("?" + referrer);
        String medium = uri.getQueryParameter("utm_medium");
        return uri.getQueryParameter("utm_campaign") != null
                || (medium != null && !ORGANIC_MEDIUM.equals(medium));
    }

    /**
     * Calls back with {@link #isOrganicUser()} once both install referrer and deep link are known.
     */
    public static void confirmIsOrganicUser(ValueCallback<Boolean> callback) {
        synchronized (IPLLib.class) {
            if (!isOrganicStatusKnown()) {
                sOrganicCallbacks.add(callback);
                return;
            }
        }
        callback.onValueFetched(isOrganicUser());
    }

    /**
     * Reports the alive event and the install info, at most once a day.
     */
    public static void tryReportPeriodStatus() {
        final IPLPrefStorage storage;
        final ISender sender;
        final InitParameter param;
        final Context context;
        synchronized (IPLLib.class) {
            if (sSender == null || System.currentTimeMillis() - sStorage.getLastStatusReportTime()
                    < DateUtils.DAY_IN_MILLIS) {
                return;
            }
            sStorage.setLastStatusReportTime();
            storage = sStorage;
            sender = sSender;
            param = sParam;
            context = sContext;
        }
        sender.reportAlive();
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstallInfo info = storage.getInstallInfo(param);
                if (info != null) {
                    info.setGoogleAdvertisingId(GoogleAdIdHelper.getAdId(context));
                    sender.reportInstallInfo(info);
                }
            }
        }, TAG).start();
    }

    private static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return info.signatures == null || info.signatures.length == 0
                    ? null : CodecUtils.getAppSignatureChecksum(info.signatures[0]);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
