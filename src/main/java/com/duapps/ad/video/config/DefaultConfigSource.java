/*
 * Gives ConfigSource implementations a lazily opened, private SharedPreferences file and leaves
 * every other ConfigSource method to subclasses.
 */
package com.duapps.ad.video.config;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class DefaultConfigSource implements ConfigSource {
    
    private SharedPreferences sp;
    private boolean inited = false;
    
    @Override
    public SharedPreferences getPreferences(Context context) {
        // The first caller's context opens the file, and later calls return the cached instance
        // whatever context they pass.
        if (!inited) {
            sp = context.getSharedPreferences("video_pref_def", Context.MODE_PRIVATE);
            inited = true;
        }
        return sp;
    }
}
