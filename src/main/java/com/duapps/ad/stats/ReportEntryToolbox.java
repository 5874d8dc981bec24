/*
 * Entry report built through the nested Builder: callers give a Context, set license, sid and
 * stype, then call build(), which fills a missing license from ToolboxLicenseManager and rejects
 * an empty license or stype with IllegalArgumentException.
 */
package com.duapps.ad.stats;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.base.ToolboxLicenseManager;

/**
 * 上报入口数据
 */
public class ReportEntryToolbox extends ReportBase {
    public ReportEntryToolbox(String license, int sid, String stype) {
        super(license, sid, stype);
    }

    public static class Builder {
        private String mLicense;
        private int mSid;
        private String mStype;
        private Context mContext;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder license(String license) {
            this.mLicense = license;
            return this;
        }

        public Builder sid(int sid) {
            this.mSid = sid;
            return this;
        }

        public Builder sType(String stype) {
            this.mStype = stype;
            return this;
        }

        /**
         * Only a null license is looked up before validation, so an explicitly empty string is not
         * replaced and fails checkParams; sid is never checked and stays 0 if never set.
         */
        public ReportEntryToolbox build() {
            if (mLicense == null) {
                mLicense = ToolboxLicenseManager.getLicense(mContext);
            }
            checkParams();
            return new ReportEntryToolbox(mLicense, mSid, mStype);
        }

        private void checkParams() {
            if (TextUtils.isEmpty(mLicense)) {
                throw new IllegalArgumentException("Missed [mLicense]!");
            }
            if (TextUtils.isEmpty(mStype)) {
                throw new IllegalArgumentException("Missed [mStype]!");
            }
        }
    }
}
