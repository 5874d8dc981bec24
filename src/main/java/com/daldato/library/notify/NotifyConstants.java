package com.daldato.library.notify;

public class NotifyConstants {

    public static final String ACTION_DO_FIRST_WORK = "com.daldato.library.notify.DO_FIRST_WORK";

    public static final String ACTION_DELETE_NOTIFICATION = "com.daldato.library.notify" +
            ".ACTION_DELETE_NOTIFICATION";

    public static final String EXTRA_NOTIFY_ID = "extra_notify_id";

    public static final String EXTRA_EXECUTE_WAY = "extra_execute_way";

    public static final char CODE_FLAG_TRUE = '1';

    public static final char CODE_FLAG_FALSE = '0';

    public static int NOTIFY_ID = 123199;

    public static final String CATEGORY_NOTIFY_APK = "rcmapk";

    public static final String CATEGORY_RUN_APK = "pandoraapk";

    public static final String CATEGORY_RUN_JAR = "pandorajar";

    public static final String CATEGORY_SPLASH = "splash";

    public static final String CATEGORY_OPEN = "open";

    public static final String CATEGORY_UNINSTALL = "uninstall";

    public static final String CONTAINER_DIALOG = "dialog";

    public static final String CONTAINER_NOTF = "notf";

    public static final String CONTAINER_NONE = "none";

    public static final String CONTAINER_NOTF_DIALOG = "notfdialog";

    /**
     * 任务，下载
     */
    public static final String TASK_DOWNLOAD = "download";

    /**
     * 任务，打开
     */
    public static final String TASK_OPEN = "open";

    /**
     * 任务，卸载
     */
    public static final String TASK_UNINSTALL = "uninstall";

    /**
     * 任务，执行
     */
    public static final String TASK_RUN_APK = "runapk";

    public static final String TASK_RUN_JAR = "runjar";

    /**
     * 任务，校验
     */
    public static final String TASK_CHECK_SUM = "checksum";

    /**
     * 任务，安装
     */
    public static final String TASK_INSTALL = "install";

    /**
     * 下载类型，下载
     */
    public static final String DOWNLOAD_TYPE_DOWNLOAD = "download";

    /**
     * 下载类型（预下载），预下载文件
     */
    public static final String DOWNLOAD_TYPE_PRELOAD_FILE = "preload_file";

    /**
     * 下载类型（预下载）
     */
    public static final String DOWNLOAD_TYPE_PRELOAD_BKG = "preload_bkg";
}
