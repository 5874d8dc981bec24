/*
 * Supplies IPLLib with deferred app link data by delegating to the Facebook SDK, but only when
 * Flag.ENABLE_FACEBOOK is set.
 */
package com.alvarex.iplclient.utils;

import android.content.Context;

import com.facebook.applinks.AppLinkData;
import com.alvarex.iplclient.basic.IPLLib;

public class DefaultDeferredAppLinkDataSource implements IPLLib.DeferredAppLinkDataSource {
    @Override
    public void fetchDeferredAppLinkData(Context context, String applicationId,
                                         AppLinkData.CompletionHandler handler) {
        // When the flag is off the handler is never called, so callers must not wait on it.
        if (Flag.ENABLE_FACEBOOK) {
            AppLinkData.fetchDeferredAppLinkData(context, applicationId, handler);
        }
    }
}
