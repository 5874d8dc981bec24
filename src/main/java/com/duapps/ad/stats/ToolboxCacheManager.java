package com.duapps.ad.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.duapps.ad.base.ParseResult;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.internal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预解析结果的SQLite存储：preclick结果和预解析缓存结果各一张表，按playurl保存
 */
public class ToolboxCacheManager {
    private static final String DB_NAME = "toolbox_cache.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_PARSE = "parse_result";
    private static final String TABLE_PREPARSE_CACHE = "preparse_cache";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_PKG = "pkg";
    private static final String COLUMN_PARSE_URL = "parse_url";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TIMESTAMP = "ts";
    private static final String COLUMNS = " (url TEXT PRIMARY KEY, id INTEGER, pkg TEXT, parse_url TEXT,"
            + " type INTEGER, ts INTEGER)";

    private static ToolboxCacheManager sInstance;

    private final Context mContext;
    private final SQLiteOpenHelper mDbHelper;

    private ToolboxCacheManager(Context context) {
        mContext = context;
        mDbHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_PARSE + COLUMNS);
                db.execSQL("CREATE TABLE " + TABLE_PREPARSE_CACHE + COLUMNS);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized ToolboxCacheManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ToolboxCacheManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void saveParseResult(ParseResult result) {
        save(TABLE_PARSE, result);
    }

    public int getParseResultType(String playUrl) {
        return typeOf(getParseResult(playUrl));
    }

    public ParseResult getParseResult(String playUrl) {
        return query(TABLE_PARSE, COLUMN_URL, playUrl);
    }

    public int getPreparseCacheResultType(String pkgName) {
        return typeOf(query(TABLE_PREPARSE_CACHE, COLUMN_PKG, pkgName));
    }

    public ParseResult getPreparseCacheResult(String playUrl) {
        return query(TABLE_PREPARSE_CACHE, COLUMN_URL, playUrl);
    }

    public void savePreparseCacheResult(ParseResult result) {
        save(TABLE_PREPARSE_CACHE, result);
    }

    /**
     * 删除超过预解析缓存超时时间的结果
     */
    public void removePreparseCacheTimeOutDatas() {
        long oldest = System.currentTimeMillis() - SharedPrefsUtils.getPreparseCacheTimeout(mContext);
        mDbHelper.getWritableDatabase().delete(TABLE_PREPARSE_CACHE, COLUMN_TIMESTAMP + "<?",
                new String[] { String.valueOf(oldest) });
    }

    /**
     * 删除推广应用已安装的结果
     */
    public void removePreparseCachePackageInstalledDatas(Context context) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        List<String> pkgs = new ArrayList<String>();
        Cursor cursor = db.query(true, TABLE_PREPARSE_CACHE, new String[] { COLUMN_PKG }, null, null,
                null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                pkgs.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String pkg : pkgs) {
            if (Utils.isAppInstalled(context, pkg)) {
                db.delete(TABLE_PREPARSE_CACHE, COLUMN_PKG + "=?", new String[] { pkg });
            }
        }
    }

    private void save(String table, ParseResult result) {
        if (result == null || TextUtils.isEmpty(result.url)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, result.url);
        values.put(COLUMN_ID, result.id);
        values.put(COLUMN_PKG, result.pkg);
        values.put(COLUMN_PARSE_URL, result.parseUrl);
        values.put(COLUMN_TYPE, result.type);
        values.put(COLUMN_TIMESTAMP, result.timestamp);
        mDbHelper.getWritableDatabase().insertWithOnConflict(table, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 最新的一条 column=value 的结果，没有时返回null */
    private ParseResult query(String table, String column, String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        Cursor cursor = mDbHelper.getReadableDatabase().query(table, null, column + "=?",
                new String[] { value }, null, null, COLUMN_TIMESTAMP + " DESC", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ParseResult result = new ParseResult();
            result.url = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
            result.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
            result.pkg = cursor.getString(cursor.getColumnIndex(COLUMN_PKG));
            result.parseUrl = cursor.getString(cursor.getColumnIndex(COLUMN_PARSE_URL));
            result.type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
            result.timestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP));
            return result;
        } finally {
            cursor.close();
        }
    }

    private static int typeOf(ParseResult result) {
        return result == null ? ParseResult.TYPE_NONE : result.type;
    }
}
