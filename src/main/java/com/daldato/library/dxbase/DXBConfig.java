package com.daldato.library.dxbase;

import com.daldato.baselibrary.LibraryConfig;

public class DXBConfig {

    /**
     * Debug build: tasks on the thread pool show their exceptions, caches expire sooner.
     */
    public static final boolean IS_DEBUG = "debug".equals(LibraryConfig.BuildType);
}
