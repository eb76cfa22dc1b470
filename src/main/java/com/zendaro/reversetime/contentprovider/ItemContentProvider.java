/*
 * Exposes the app's SQLite tables through a ContentProvider whose URI path names the table to work
 * on. A static UriMatcher maps the "item", "index0" to "index9" and "autocompleteitems" paths to
 * one whole-table code, and the same paths followed by a number to a single-row code that filters
 * on a different key column for each family. query, insert, update and delete each match the URI,
 * take the table name from a path segment, run the operation on a database obtained from the
 * helper built in onCreate, and notify the content resolver so observers of that URI can reload.
 * query first checks the requested projection with checkColumns.
 */
package com.zendaro.reversetime.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendaro.reversetime.databasehelper.ItemDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The table name always comes from the URI path, so a new table is reachable only after its path
 * is added to the matcher below.
 */
public class ItemContentProvider extends ContentProvider {

    /**
     * Created once in onCreate; every operation asks it for a writable database.
     */
    private ItemDatabaseHelper database;

    /**
     * Whole-table code shared by all three path families, so code that handles it must read the
     * table name from the URI rather than assume one table.
     */
    private static final int ITEMS = 10;
    /**
     * Single-row code for "item/#", filtered on the _id column.
     */
    private static final int ITEM_ID = 20;
    /**
     * Single-row code for all ten "indexN/#" paths, filtered on _idindex instead of _id.
     */
    private static final int ITEM_INDEX_ID = 30;
    /**
     * Single-row code for "autocompleteitems/#", filtered on item_id.
     */
    private static final int ITEM_AUTO_ID = 40;


    private static final String AUTHORITY = "com.zendaro.reversetime.contentprovider";

    private static final String BASE_PATH = "item";

    /**
     * 根据字母定义内容提供者的路径
     */
    public static final String[] BASE_PATH_INDEX = {"index0", "index1", "index2", "index3",
            "index4", "index5", "index6", "index7", "index8", "index9"};


    //content://com.zendaro.reversetime.contentprovider/item
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
    /**
     * Element i is built from BASE_PATH_INDEX[i], so both arrays must keep the same length and
     * order.
     */
    public static final Uri[] CONTENT_INDEX_URI = {
            Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_INDEX[0]),
            Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_INDEX[1]),
            Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_INDEX[2]),
            Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_INDEX[3]),
            Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_INDEX[4]),
            Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_INDEX[5]),
            Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_INDEX[6]),
            Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_INDEX[7]),
            Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_INDEX[8]),
            Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_INDEX[9])
    };

    /**
     * Used as the table name for autocomplete rows, since ITEMS operations read the table from the
     * last path segment.
     */
    private static final String AUTO_BASE_PATH = "autocompleteitems";
    public static final Uri CONTENT_AUTOCOMPLETE_URI = Uri.parse("content://" + AUTHORITY + "/" + AUTO_BASE_PATH);


    /**
     * 创建一个Uri匹配对象
     */
    private static final UriMatcher surimatcher = new UriMatcher(UriMatcher.NO_MATCH);


    /**
     * surimatcher的匹配规则
     * 对URI自动匹配
     */
    static {
        //content://com.zendaro.reversetime.contentprovider/item
        surimatcher.addURI(AUTHORITY, BASE_PATH, ITEMS);
        //content://com.zendaro.reversetime.contentprovider/item/127
        surimatcher.addURI(AUTHORITY, BASE_PATH + "/#", ITEM_ID);

        // Each index path is registered twice: bare for the whole table and with "/#" for one row;
        // "#" only matches digits, so "index0/abc" gets NO_MATCH.
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[0], ITEMS);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[0] + "/#", ITEM_INDEX_ID);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[1], ITEMS);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[1] + "/#", ITEM_INDEX_ID);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[2], ITEMS);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[2] + "/#", ITEM_INDEX_ID);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[3], ITEMS);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[3] + "/#", ITEM_INDEX_ID);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[4], ITEMS);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[4] + "/#", ITEM_INDEX_ID);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[5], ITEMS);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[5] + "/#", ITEM_INDEX_ID);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[6], ITEMS);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[6] + "/#", ITEM_INDEX_ID);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[7], ITEMS);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[7] + "/#", ITEM_INDEX_ID);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[8], ITEMS);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[8] + "/#", ITEM_INDEX_ID);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[9], ITEMS);
        surimatcher.addURI(AUTHORITY, BASE_PATH_INDEX[9] + "/#", ITEM_INDEX_ID);


        surimatcher.addURI(AUTHORITY, AUTO_BASE_PATH, ITEMS);
        surimatcher.addURI(AUTHORITY, AUTO_BASE_PATH + "/#", ITEM_AUTO_ID);
    }

    /**
     * Left empty because the framework creates the provider; setup waits for onCreate, where a
     * Context is available.
     */
    public ItemContentProvider() {
    }


    @Override
    public boolean onCreate() {
        // Must run before any other method here, since query, insert, update and delete all
        // dereference this field.
        database = new ItemDatabaseHelper(getContext());
        return true;
    }


    /**
     * 该方法被触发时，调用该方法。可以获取到相应的参数。
     *
     * @param uri           用于确定要操作的表，带id时指定对应的行
     * @param selection     可以指定表中的列，并且可以指定相应的值，起到有选择的进行操作信息
     * @param selectionArgs 操作对象的数组
     * @return int 成功删除的行数
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // An unregistered path yields UriMatcher.NO_MATCH, which reaches the default branch and
        // throws.
        int uriType = surimatcher.match(uri);
        SQLiteDatabase sqldb = database.getWritableDatabase();
        int rowsDeleted;
        switch (uriType) {
            case ITEMS:
                //多项

                String TablenameAll = uri.getLastPathSegment();
                // For ".../index4" the table is "index4"; a null or empty selection makes
                // SQLiteDatabase.delete remove every row of that table.
                rowsDeleted = sqldb.delete(TablenameAll, selection, selectionArgs);
                break;

            case ITEM_ID:
                //单项
                //获取对应的需要进行操作的表名
                String TableName = uri.getPathSegments().get(0);
                // For ".../item/127" the first segment gives table "item" and this gives "127",
                // producing the clause _id=127.
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqldb.delete(TableName, "_id=" + id, null);
                } else {
                    // The caller's selection is wrapped in parentheses so an OR inside it cannot
                    // widen the match, e.g. _id=127 and (a=1 or b=2).
                    rowsDeleted = sqldb.delete(TableName, "_id=" + id + " and (" + selection + ")", selectionArgs);
                }
                break;

            case ITEM_INDEX_ID:
                //单项index，拼音分类
                //获取对应的需要进行操作的表名
                String TableIndexName = uri.getPathSegments().get(0);
                String idindex = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // Index tables are keyed by _idindex, so ".../index2/5" deletes where
                    // _idindex=5.
                    rowsDeleted = sqldb.delete(TableIndexName, "_idindex=" + idindex, null);
                } else {
                    rowsDeleted = sqldb.delete(TableIndexName, "_idindex=" + idindex + " and (" + selection + ")", selectionArgs);
                }
                break;

            case ITEM_AUTO_ID:
                //单项自动填充的id
                String TableAutoName = uri.getPathSegments().get(0);
                String autoindex = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // Autocomplete rows are keyed by item_id rather than their own row id.
                    rowsDeleted = sqldb.delete(TableAutoName, "item_id=" + autoindex, null);
                } else {
                    rowsDeleted = sqldb.delete(TableAutoName, "item_id=" + autoindex + " and (" + selection + ")", selectionArgs);
                }
                break;

            default:
                // Reached for any path outside the three registered families.
                throw new IllegalArgumentException("未知的URI：" + uri);
        }


        //带片段的URI去掉片段后再通知
        if (uri.getEncodedFragment() != null) {
            // Rebuilds the URI from scheme, authority and path only, so ".../item#x" notifies
            // ".../item" and matches what a query on the plain URI registered.
            Uri uri1 = Uri.parse(uri.getScheme() + "://" + uri.getAuthority() + uri.getPath());
            getContext().getContentResolver().notifyChange(uri1, null);
        } else
            getContext().getContentResolver().notifyChange(uri, null);
        // The count returned by SQLiteDatabase.delete for the chosen table and clause.
        return rowsDeleted;
    }


    /**
     * 当uri修改，内容提供者被调用时，调用该方法，根据uri匹配所执行的操作。更通用的方法。
     *
     * @param uri    获取到了相关的表的信息
     * @param values ContentValues类型，对和列相对应的值进行插入
     * @return Uri 对于通过指定的位置进行的操作，返回对应的Uri
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays 0 only when insert throws; SQLiteDatabase.insert itself returns -1 when it reports
        // a failure.
        long id = 0;
        //获取当地的数据库
        SQLiteDatabase sqldb = database.getWritableDatabase();
        //获取从URI地址里面获得的信息
        int uriType = surimatcher.match(uri);
        //获取对应的需要进行操作的表名
        String TableName = uri.getLastPathSegment();
        // Only whole-table URIs are accepted here; a row URI such as ".../item/5" throws.
        switch (uriType) {
            case ITEMS:
                //插入输入的数据
                try {
                    id = sqldb.insert(TableName, null, values);
                } catch (Exception e) {
                    //插入失败时id保持为0
                }
                break;
            default:
                throw new IllegalArgumentException("未知的URI：" + uri);
        }

        //带片段的URI去掉片段后再通知
        if (uri.getEncodedFragment() != null) {
            Uri uri1 = Uri.parse(uri.getScheme() + "://" + uri.getAuthority() + uri.getPath());
            getContext().getContentResolver().notifyChange(uri1, null);
        } else
            getContext().getContentResolver().notifyChange(uri, null);

        return Uri.parse(new StringBuilder().append("content://").append(AUTHORITY).append("/").append(TableName).append("/").append(id).toString());
    }

    /**
     * 当uri被指定的时候，使用该参数对数据库进行查询
     *
     * @param uri           用于确定需要获取的表的信息
     * @param projection    用于返回所需要获得的列
     * @param selection     用于有选择地进行对应的操作，和删除里面的类似
     * @param selectionArgs 用于选择列表
     * @param sortOrder     用于获取排序信息
     * @return 返回Cursor对象
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Uisng SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();

        // 检查projection参数的列名是否是可用的列名
        checkColumns(projection);
        // 根据不同的uri做不同的查询
        int uriType = surimatcher.match(uri);
        switch (uriType) {
            case ITEMS:
                // For ".../autocompleteitems" the query runs over table autocompleteitems with
                // only the caller's selection.
                querybuilder.setTables(uri.getLastPathSegment());

                break;
            case ITEM_ID:
                //查询单项
                String TableName = uri.getPathSegments().get(0);
                querybuilder.setTables(TableName);
                String id = uri.getLastPathSegment();
                // SQLiteQueryBuilder joins this appended clause with the caller's selection using
                // AND, so the row filter always applies.
                querybuilder.appendWhere("_id=" + id);
                break;


            case ITEM_INDEX_ID:
                //单项index，拼音分类
                //获取对应的需要进行操作的表名

                String TableIndexName = uri.getPathSegments().get(0);
                querybuilder.setTables(TableIndexName);
                // Index URIs filter on _idindex, e.g. ".../index7/3" gives _idindex=3.
                querybuilder.appendWhere("_idindex=" + uri.getLastPathSegment());
                break;

            case ITEM_AUTO_ID:
                //单项自动填充项
                String TableAutoName = uri.getPathSegments().get(0);
                querybuilder.setTables(TableAutoName);
                // Autocomplete row URIs filter on item_id.
                querybuilder.appendWhere("item_id=" + uri.getLastPathSegment());
                break;


            default:
                throw new IllegalArgumentException("未知的URI：" + uri);
        }


        // Reads go through the same helper as writes, so a query sees rows written by the other
        // methods.
        SQLiteDatabase db = database.getWritableDatabase();
        // In strict mode the builder also checks the caller's selection on its own, so it cannot
        // cancel out the appended WHERE clause.
        querybuilder.setStrict(true);
        //querybuilder里面还有一个接口可以自动生成相应的查询语句来进行查询工作。
        Cursor cursor = querybuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        //注册观察者，可以当监听的表结构改变的时候一起发生变化。
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // The cursor watches the exact query URI, so only a notifyChange on that URI or one of its
        // ancestors from insert, update or delete refreshes it.
        return cursor;
    }


    /**
     * 实施更新条目的操作
     *
     * @param uri           用于指定
     * @param values        用于更新新的项目添加
     * @param selection     包括的列名
     * @param selectionArgs 表项
     * @return 成功更新的行数
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Same matching as delete; update differs only in writing values instead of removing rows.
        int uriType = surimatcher.match(uri);
        SQLiteDatabase sqldb = database.getWritableDatabase();
        int rowsupdate;
        switch (uriType) {
            case ITEMS:
                //多项
                rowsupdate = sqldb.update(uri.getLastPathSegment(),
                        values,
                        selection,
                        selectionArgs);
                break;
            case ITEM_ID:
                //单项
                String TableName = uri.getPathSegments().get(0);
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // With no selection only the _id row is changed; e.g. ".../item/9" updates
                    // where _id=9.
                    rowsupdate = sqldb.update(TableName,
                            values,
                            "_id=" + id,
                            null);
                } else {
                    // Parentheses keep an OR in the caller's selection inside the _id constraint.
                    rowsupdate = sqldb.update(TableName,
                            values,
                            "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;

            case ITEM_INDEX_ID:
                //单项index，拼音分类
                //获取对应的需要进行操作的表名
                String TableIndexName = uri.getPathSegments().get(0);
                String idindex = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // Index rows are matched by _idindex, as in delete and query.
                    rowsupdate = sqldb.update(TableIndexName,
                            values,
                            "_idindex=" + idindex,
                            null);
                } else {
                    rowsupdate = sqldb.update(TableIndexName,
                            values,
                            "_idindex=" + idindex + " and (" + selection + ")",
                            selectionArgs);
                }
                break;

            case ITEM_AUTO_ID:
                //单项自动填充项
                String TableAutoName = uri.getPathSegments().get(0);
                String autoindex = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // Autocomplete rows are matched by item_id.
                    rowsupdate = sqldb.update(TableAutoName,
                            values,
                            "item_id=" + autoindex,
                            null);
                } else {
                    rowsupdate = sqldb.update(TableAutoName,
                            values,
                            "item_id=" + autoindex + " and (" + selection + ")",
                            selectionArgs);
                }
                break;

            default:
                throw new IllegalArgumentException("未知的URI：" + uri);
        }
        // Unlike insert and delete, the URI is notified as given, fragment included.
        getContext().getContentResolver().notifyChange(uri, null);

        // Number of rows SQLiteDatabase.update reports as changed, 0 when the clause matched
        // nothing.
        return rowsupdate;
    }


    /**
     * @param uri 获取需要获取的表名
     * @return 始终返回null
     */
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI, whether or not it matches.
        return null;
    }


    /**
     * 用于在查询之前，确认请求的列在已经存在的列中
     *
     * @param projection 需要查询的列信息
     */
    private void checkColumns(String[] projection) {
        // Each entry must equal a requested column string exactly, so " DISTINCT username" with
        // its leading space lets a caller put DISTINCT into the select list through the
        // projection.
        String[] available = {
                "itemname",
                "url",
                "username",
                "_id",
                "passuid",
                "_idindex",
                "codestring",
                "codepos",
                "codetype",
                "item_id",
                "passcode",
                "passpic_down",
                "item_path",
                " DISTINCT username"
        };
        // A null projection skips the check, and the query then returns every column of the table.
        if (projection != null) {
            // Sets drop duplicates and order; matching stays case-sensitive, so "_ID" fails
            // although "_id" passes.
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                // The Toast is posted to the main looper because query may run on a thread without
                // a looper, where Toast cannot be shown.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Toast.makeText(getContext(), "在项目中有未知的列", Toast.LENGTH_SHORT).show();
                    }
                });
                // Thrown right after posting, so the caller gets the exception while the Toast
                // appears later on the main thread.
                throw new IllegalArgumentException("unknow column");
            }
        }

    }


}
