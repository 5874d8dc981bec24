/*
 * Sets the reporting contract that DefaultSender implements: a generic event, raw JSON, and
 * dedicated lifecycle, install and attribution reports.
 */
package com.alvarex.iplclient.delegate;

import android.content.Context;

import com.alvarex.iplclient.model.InstallInfo;
import com.alvarex.iplclient.model.InstallReferrer;

import org.json.JSONObject;

public interface ISender {

    void reportEvent(String eventName, String content);

    void reportJson(JSONObject json);

    void reportStart();

    void reportAlive();

    void reportActive(ActiveLevel level);

    void reportInstallInfo(InstallInfo info);

    void reportInstallReferrer(InstallReferrer referrer);

    void reportSign(String sign);

    void reportInstaller(Context context);

    void reportStage(String stage);

    void reportOrganicStatus();


    /**
     * Activity levels reported by name. DefaultSender treats LEVEL_6 alone as needing no extra
     * start or status report.
     */
    enum ActiveLevel {
        LEVEL_1,

        LEVEL_2,

        LEVEL_3,

        LEVEL_4,

        LEVEL_5,

        LEVEL_6,
    }
}
