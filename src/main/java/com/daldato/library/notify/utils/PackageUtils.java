package com.daldato.library.notify.utils;

import android.content.Context;

public class PackageUtils {

    /**
     * @return the package that installed {@code pkgName}, or null when unknown
     */
    public static String getPackageInstaller(Context context, String pkgName) {
        try {
            return context.getPackageManager().getInstallerPackageName(pkgName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
