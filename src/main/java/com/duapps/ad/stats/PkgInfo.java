/*
 * Plain holder for a package's name, label, version name and number, and Signature array, all
 * stored unchecked by the constructor in public fields.
 */
package com.duapps.ad.stats;

import android.content.pm.Signature;

public class PkgInfo {
    public String mPckageName;

    public int mVesionCode;

    public String mVersioName;

    public String mLabel;

    public Signature[] mSignatures;

    public PkgInfo(String packageName, String label, String version, int versionCode, Signature[] signatures) {
        this.mPckageName = packageName;
        this.mLabel = label;
        this.mVersioName = version;
        this.mVesionCode = versionCode;
        this.mSignatures = signatures;
    }
}
