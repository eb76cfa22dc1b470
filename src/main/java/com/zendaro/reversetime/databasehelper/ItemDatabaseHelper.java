package com.zendaro.reversetime.databasehelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendaro.reversetime.database.ItemTable;

public class ItemDatabaseHelper extends SQLiteOpenHelper {

    // DealPicture 备份与恢复的就是这个数据库文件
    private static final String DATABASE_NAME = "itemtable.db";
    private static final int DATABASE_VERSION = 1;

    public ItemDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // 不用预写日志，数据全部留在数据库文件里，备份和恢复时才完整
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        ItemTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        ItemTable.onUpgrade(database, oldVersion, newVersion);
    }
}
