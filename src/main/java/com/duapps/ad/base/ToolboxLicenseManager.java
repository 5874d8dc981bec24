/*
 * Keeps one shared registry that maps integer sids to ad placement ids for native, list,
 * lockscreen, video, offerwall and interstitial slots. The registry is filled by parsing a JSON
 * config in loadJsonIntoMap, or one entry at a time through the save and add methods. The maps
 * start empty, so the lookups return null or false until one of those has run. For native and
 * offerwall ids, a per-sid value read through SharedPrefsUtils takes precedence over the in-memory
 * maps. getLicense separately reads the "app_license" manifest meta-data entry and caches it.
 */
package com.duapps.ad.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolboxLicenseManager {
    private static final String TAG = ToolboxLicenseManager.class.getSimpleName();

    private static final String KEY_LIST = "list";
    private static final String KEY_NATIVE = "native";
    private static final String KEY_LOCKSCREEN = "lockscreen";
    private static final String KEY_VIDEO = "video";
    private static final String KEY_OFFERWALL = "offerwall";
    private static final String KEY_FACEBOOK_ID = "fbids";
    private static final String KEY_ADMOB_ID = "amid";
    private static final String KEY_ADMOBINTERSTITIAL_IDS = "amisids";
    private static final String KEY_FBINTERSTITIAL_IDS = "fbisids";
    /**
     * The sid of every config entry is read from the "pid" key. The "fbids" key holds an array in
     * native and lockscreen entries but a single string in list and offerwall entries.
     */
    private static final String KEY_SID = "pid";

    private Context mContext;

    /**
     * Holds the Facebook id lists of both native and lockscreen entries, so a sid that appears in
     * both sections ends up with the lockscreen list, because that section is parsed later.
     */
    private SparseArray<List<String>> mConfigMap;
    private SparseArray<String> mOfferWallMap;
    /**
     * Values may be "" when set through saveListSid; checkSidValidInList tests only key
     * membership, never the value.
     */
    private SparseArray<String> mListMap;
    private SparseArray<String> mAdmobMap;

    private SparseArray<List<String>> mAdmobInterstitialMap;
    private SparseArray<List<String>> mFBInterstitialMap;

    private static ToolboxLicenseManager manager = null;
    private HashSet<Integer> mVideoSids;

    /**
     * The application context is stored so that no caller's component context is retained. Calls
     * after the first ignore their context argument entirely.
     */
    public static synchronized ToolboxLicenseManager getInstance(Context context) {
        if (manager == null) {
            manager = new ToolboxLicenseManager(context.getApplicationContext());
        }
        return manager;
    }

    /**
     * Returns null until getInstance has created the singleton.
     */
    static synchronized Context getAppContext() {
        return manager == null ? null : manager.mContext;
    }

    public boolean checkSidValidInNative(int sid) {
        return mConfigMap.indexOfKey(sid) >= 0;
    }

    public boolean checkSidValidInList(int sid) {
        // A sid registered only as video also counts as valid for list placements.
        return (mListMap.indexOfKey(sid) >= 0 || mVideoSids.contains(sid));
    }

    /**
     * A stored preference list wins. A null or empty one falls back to mConfigMap, and the result
     * is null if neither has the sid.
     */
    public List<String> getFbidsBySid(int sid) {
        List<String> rtn = SharedPrefsUtils.getNativePid(mContext, sid);
        if (rtn == null || rtn.size() == 0) {
            rtn = mConfigMap.get(sid);
        }
        return rtn;
    }

    /**
     * Only the first stored preference id is used; otherwise the offerwall map value is returned,
     * which may be "" or null.
     */
    public String getOfferwallFbidsBySid(int sid) {
        List<String> rtn = SharedPrefsUtils.getNativePid(mContext, sid);
        if (rtn != null && rtn.size() != 0) {
            return rtn.get(0);
        }
        return mOfferWallMap.get(sid);
    }

    public String getAmidBySid(int sid) {
        return mAdmobMap.get(sid);
    }

    public List<String> getAdmobInterstitialIdsBySid(int sid) {
        return mAdmobInterstitialMap.get(sid);
    }

    public List<String> getFBInterstitialIdsBySid(int sid) {
        return mFBInterstitialMap.get(sid);
    }

    /**
     * Collects the union of sids from the native/lockscreen, list, video and offerwall registries;
     * admob and interstitial maps are not consulted. Each loop starts at size and pre-decrements,
     * so keyAt sees indexes size-1 down to 0.
     */
    public synchronized HashSet<Integer> getSids() {
        HashSet<Integer> sids = new HashSet<Integer>();
        for (int i = mConfigMap.size(); i > 0; ) {
            sids.add(mConfigMap.keyAt(--i));
        }
        for (int i = mListMap.size(); i > 0; ) {
            sids.add(mListMap.keyAt(--i));
        }
        sids.addAll(mVideoSids);
        for (int i = mOfferWallMap.size(); i > 0; ) {
            sids.add(mOfferWallMap.keyAt(--i));
        }
        return sids;
    }

    public String getOfferWallPid(int sid) {
        return mOfferWallMap.get(sid);
    }

    public String getInMobiId() {
        return SharedPrefsUtils.getInID(mContext);
    }

    public String getListPid(int sid) {
        return mListMap.get(sid);
    }

    public boolean isSidVideo(int sid) {
        return mVideoSids.contains(sid);
    }

    private ToolboxLicenseManager(Context context) {
        mContext = context;
        mConfigMap = new SparseArray<List<String>>();
        mListMap = new SparseArray<String>();
        mAdmobMap = new SparseArray<String>();
        mOfferWallMap = new SparseArray<String>();
        mAdmobInterstitialMap = new SparseArray<List<String>>();
        mFBInterstitialMap = new SparseArray<List<String>>();
        mVideoSids = new HashSet<Integer>();
    }

    /**
     * Maps are merged, not cleared, so repeated loads add or overwrite per sid. Empty input throws
     * IllegalArgumentException, which is not caught here and reaches the caller. A JSONException
     * is only logged, and entries parsed before the failure stay in the maps.
     */
    public void loadJsonIntoMap(String pidsJson) {
        try {
            if (TextUtils.isEmpty(pidsJson)) {
                throw new IllegalArgumentException(
                        "pidsJson cannot be null");
            }
            JSONObject obj = new JSONObject(pidsJson);
            JSONArray listArray = obj.optJSONArray(KEY_LIST);
            JSONArray nativeArray = obj.optJSONArray(KEY_NATIVE);
            JSONArray lockScreenArray = obj.optJSONArray(KEY_LOCKSCREEN);
            JSONArray videoArray = obj.optJSONArray(KEY_VIDEO);
            JSONObject item;
            if (nativeArray != null) {
                int len = nativeArray.length();
                for (int i = 0; i < len; i++) {
                    item = nativeArray.getJSONObject(i);
                    // optInt yields 0 when "pid" is missing, so such entries are stored under sid
                    // 0.
                    int sid = item.optInt(KEY_SID);

                    List<String> fbids = new ArrayList<String>();
                    JSONArray fbArray = item.optJSONArray(KEY_FACEBOOK_ID);
                    if (fbArray != null) {
                        int arrLen = fbArray.length();
                        for (int j = 0; j < arrLen; j++) {
                            String id = fbArray.optString(j);
                            if (!TextUtils.isEmpty(id)) {
                                fbids.add(id);
                            }
                        }
                    }
                    mConfigMap.put(sid, fbids);
                    // optString yields "" when "amid" is missing, so an empty id can be stored
                    // here, unlike saveAdmobId, which skips empty values.
                    String amid = item.optString(KEY_ADMOB_ID);
                    mAdmobMap.put(sid, amid);
                    JSONArray amisids = item.optJSONArray(KEY_ADMOBINTERSTITIAL_IDS);
                    List<String> amisidsStrings = new ArrayList<String>();
                    if (amisids != null) {
                        int arrLen = amisids.length();
                        for (int j = 0; j < arrLen; j++) {
                            String id = amisids.optString(j);
                            if (!TextUtils.isEmpty(id)) {
                                amisidsStrings.add(id);
                            }
                        }
                    }
                    // Interstitial lists are stored only when non-empty, so an existing list for
                    // the same sid survives an entry whose ids are absent or all empty.
                    if (amisidsStrings.size() > 0) {
                        mAdmobInterstitialMap.put(sid, amisidsStrings);
                    }
                    JSONArray fbisids = item.optJSONArray(KEY_FBINTERSTITIAL_IDS);
                    List<String> fbisidsStrings = new ArrayList<String>();
                    if (fbisids != null && fbisids.length() > 0) {
                        int arrLen = fbisids.length();
                        for (int j = 0; j < arrLen; j++) {
                            String id = fbisids.optString(j);
                            if (!TextUtils.isEmpty(id)) {
                                fbisidsStrings.add(id);
                            }
                        }
                    }
                    if (fbisidsStrings.size() > 0) {
                        mFBInterstitialMap.put(sid, fbisidsStrings);
                    }
                }
            }
            if (listArray != null) {
                int len = listArray.length();
                for (int i = 0; i < len; i++) {
                    // getJSONObject throws if an element is not an object, which aborts this
                    // section and every section after it.
                    item = listArray.getJSONObject(i);
                    int sid = item.optInt(KEY_SID);
                    // A list entry's ids are read as one string, "" when absent.
                    String pid = item.optString(KEY_FACEBOOK_ID);
                    mListMap.put(sid, pid);
                }
            }
            if (lockScreenArray != null) {
                int len = lockScreenArray.length();
                for (int i = 0; i < len; i++) {
                    item = lockScreenArray.getJSONObject(i);
                    int sid = item.optInt(KEY_SID);
                    List<String> fbids = new ArrayList<String>();
                    JSONArray fbArray = item.optJSONArray(KEY_FACEBOOK_ID);
                    if (fbArray != null) {
                        int arrLen = fbArray.length();
                        for (int j = 0; j < arrLen; j++) {
                            String id = fbArray.optString(j);
                            if (!TextUtils.isEmpty(id)) {
                                fbids.add(id);
                            }
                        }
                    }
                    // Replaces any native fbids list for the same sid but leaves the admob and
                    // interstitial maps from the native entry in place.
                    mConfigMap.put(sid, fbids);
                }
            }
            if (videoArray != null) {
                int len = videoArray.length();
                for (int i = 0; i < len; i++) {
                    item = videoArray.getJSONObject(i);
                    int sid = item.optInt(KEY_SID);
                    // Only the sid is kept for video entries; no ids are read.
                    mVideoSids.add(sid);
                }
            }
            // Offerwall entries are parsed last, so a JSON error in an earlier section means none
            // of them are loaded.
            JSONArray offerwallArray = obj.optJSONArray(KEY_OFFERWALL);
            if (offerwallArray != null) {
                int len = offerwallArray.length();
                for (int i = 0; i < len; i++) {
                    item = offerwallArray.getJSONObject(i);
                    int sid = item.optInt(KEY_SID);
                    String fbid = item.optString(KEY_FACEBOOK_ID);
                    mOfferWallMap.put(sid, fbid);
                }
            }
        } catch (JSONException e) {
            LogHelper.e(TAG,
                    "JSON parse Exception :" + e.getMessage());
        }
    }

    /**
     * volatile lets the unsynchronized null check in getLicense see a value written inside the
     * lock.
     */
    private static volatile String sLicense = null;

    /**
     * The lock serializes manifest reads, but a missing or empty license leaves sLicense null or
     * empty. When it is null, later calls read the manifest again. When the package is not found,
     * null is returned.
     */
    public static String getLicense(Context context) {
        if (sLicense == null) {
            synchronized (ToolboxLicenseManager.class) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA);
                    String license = applicationInfo.metaData.getString("app_license");
                    if (TextUtils.isEmpty(license)) {
                        LogHelper.e(TAG,
                                "license should not null");
                    }
                    sLicense = license;
                } catch (PackageManager.NameNotFoundException e) {
                    //ignore
                }
            }
        }
        return sLicense;
    }

    /**
     * Replaces the whole native list for the sid with a single id. The value is kept only in
     * memory and is not written to preferences, so getFbidsBySid still prefers any stored
     * preference list.
     */
    public void saveFacebookId(int sid, String fbid) {
        List<String> list = new ArrayList<String>();
        list.add(fbid);
        mConfigMap.put(sid, list);
    }

    /**
     * Empty or null ids are ignored, so an existing id for the sid is kept.
     */
    public void saveAdmobId(int sid, String amid) {
        if (!TextUtils.isEmpty(amid)) {
            mAdmobMap.put(sid, amid);
        }
    }

    /**
     * The caller's list object itself is stored, so later changes the caller makes to it show
     * through getFBInterstitialIdsBySid. A null or empty list leaves the current entry untouched.
     */
    public void saveFbisidsId(int sid, List<String> fbisidsStrings) {
        if (fbisidsStrings != null && fbisidsStrings.size() > 0) {
            mFBInterstitialMap.put(sid, fbisidsStrings);
        }
    }

    /**
     * Same rule as saveFbisidsId, applied to the admob interstitial map.
     */
    public void saveAdisidsId(int sid, List<String> amisidsStrings) {
        if (amisidsStrings != null && amisidsStrings.size() > 0) {
            mAdmobInterstitialMap.put(sid, amisidsStrings);
        }
    }

    public void saveListSid(int sid) {
        // The "" value only marks the sid as registered for list placements; getListPid will
        // return it.
        mListMap.put(sid, "");
    }

    public void saveOfferWallId(int sid) {
        // The "" marker makes getOfferWallPid return "" rather than null for this sid.
        mOfferWallMap.put(sid, "");
    }

    public void addVideoSid(int sid) {
        // Adding a sid twice has no further effect, since the set ignores duplicates.
        mVideoSids.add(sid);
    }
}
