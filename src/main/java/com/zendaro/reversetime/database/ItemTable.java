/*
 * Defines the SQLite schema of the app's item store and builds or rebuilds it. onCreate runs one
 * statement for the item table, one for each of the ten generated tables index0 to index9, and one
 * for autocompleteitems. onUpgrade drops those same tables and then calls onCreate, so an upgrade
 * discards every stored row. The static initializer fills TABLE_INDEX_CREATE when the class loads,
 * before either method can run.
 */
package com.zendaro.reversetime.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ItemTable {

    /**
     * passuid is UNIQUE in this table, so inserting a second row with an existing passuid violates
     * the constraint.
     */
    public static final String TABLE_ITEM = "item";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PASSUID = "passuid";
    public static final String COLUMN_PASSCODE = "passcode";
    public static final String COLUMN_PASSPICDOWN = "passpic_down";
    public static final String COLUMN_ITEMNAME = "itemname";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_USERNAME = "username";
    /**
     * Columns of each indexN table, which also carries an unconstrained integer _id column named
     * by COLUMN_ID.
     */
    public static final String COLUMN_ID_INDEX = "_idindex";
    public static final String COLUMN_CODESTRING_INDEX = "codestring";
    public static final String COLUMN_CODETYPE_INDEX = "codetype";
    public static final String COLUMN_CODESUBJECT_INDEX = "codesub";
    public static final String COLUMN_CODEPOS_INDEX = "codepos";
    public static final String COLUMN_CODETYPE_ZIMU = "ZIMU";
    public static final String COLUMN_CODETYPE_PINYIN = "PINYIN";
    public static final String COLUMN_CODETYPE_SHUZI = "SHUZI";
    public static final String COLUMN_CODETYPE_SUOXIE = "SUOXIE";
    public static final String COLUMN_CODESUBJECT_USERNAMETYPE = "YONGHUMINGCHENG";
    public static final String COLUMN_CODESUBJECT_URLTYPE = "WANGZHI";
    public static final String COLUMN_CODESUBJECT_ITEMTYPE = "XIANGMUMINGCHENG";

    public static final String TABLE_AUTOCOMPLETE_NAME = "autocompleteitems";
    public static final String COLUMN_ITEM_ID = "item_id";
    public static final String COLUMN_ITEM_PATH = "item_path";

    private static final String DATABASE_CREATE = "create table "
            + TABLE_ITEM
            + "("
            + COLUMN_ID
            + " integer primary key autoincrement,"
            + COLUMN_PASSUID
            + " text not null UNIQUE,"
            + COLUMN_PASSCODE
            + " BLOB not null,"
            + COLUMN_PASSPICDOWN
            + " BLOB not null,"
            + COLUMN_ITEMNAME
            + " text not null,"
            + COLUMN_URL
            + " text,"
            + COLUMN_USERNAME + " text not null" + ");";
    /**
     * Holds one CREATE statement per generated table; its length of 10 sets how many indexN tables
     * are created and dropped.
     */
    public static String[] TABLE_INDEX_CREATE = new String[10];

    /**
     * itemname is UNIQUE here too, allowing at most one autocomplete row per item name.
     */
    private static final String AUTOCOMPLETE_CREATE = "create table "
            + TABLE_AUTOCOMPLETE_NAME
            + "("
            + COLUMN_ITEM_ID
            + " integer primary key autoincrement,"
            + COLUMN_ITEMNAME
            + " text not null UNIQUE,"
            + COLUMN_ITEM_PATH
            + " text not null,"
            + COLUMN_URL + " text not null" + ");";

    static {
        for (int i = 0; i < TABLE_INDEX_CREATE.length; i++) {
            // For i = 3 this gives create table index3(_idindex integer primary key
            // autoincrement,codestring text not null,codetype text not null,codesub text not
            // null,codepos text,_id integer );
            TABLE_INDEX_CREATE[i] = "create table index" + Integer.toString(i)
                    + "(" + COLUMN_ID_INDEX
                    + " integer primary key autoincrement,"
                    + COLUMN_CODESTRING_INDEX + " text not null,"
                    + COLUMN_CODETYPE_INDEX + " text not null,"
                    + COLUMN_CODESUBJECT_INDEX + " text not null,"
                    + COLUMN_CODEPOS_INDEX + " text," + COLUMN_ID + " integer "
                    + ");";

        }
    }

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        for (String indexTableCreate : TABLE_INDEX_CREATE) {
            database.execSQL(indexTableCreate);
        }
        database.execSQL(AUTOCOMPLETE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(ItemTable.class.getName(), "从" + oldVersion + "版本更新到"
                + newVersion + "，这将删除所有的旧数据");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEM);
        // Rebuilds the names from the same array length, so the tables dropped always match those
        // onCreate creates.
        for (int i = 0; i < TABLE_INDEX_CREATE.length; i++) {
            database.execSQL("DROP TABLE IF EXISTS index"
                    + Integer.toString(i));
        }
        database.execSQL("DROP TABLE IF EXISTS "
                + TABLE_AUTOCOMPLETE_NAME);
        // Recreating after the drops leaves every table present and empty.
        onCreate(database);
    }
}
