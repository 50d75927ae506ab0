/*
 * Stores order numbers in the orders table of a local SQLite database and reads them back, through
 * one shared instance made by getInstance. Both methods go through the same helper and turn any
 * exception into a null or false result instead of throwing.
 */
package com.ixvevio.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作操作
 */
public class OrderDatabase {
    private static volatile OrderDatabase instance;
    // 本地数据库操作对象
    private DatabaseHelper dbHelper;
    private Context context;

    private OrderDatabase(Context context) {
        this.context = context;
        this.dbHelper = new DatabaseHelper(this.context);
    }

    /**
     * 静态工厂，创建或获取OrderDatabase对象，和构造函数一起实现单例模式
     */
    public static OrderDatabase getInstance(Context context) {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built object, and the second check stops two threads that both saw null from making two
        // instances. Later calls ignore their context argument.
        if (instance == null) {
            synchronized (OrderDatabase.class) {
                if (instance == null) {
                    instance = new OrderDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取已有全局订单
     *
     * @return 订单号列表 or null
     */
    public List<String> queryOrders() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("orders",
                    new String[]{"_order"},
                    null, null, null, null, null);
            // An empty table returns null, as errors do, so callers must check for null rather
            // than for an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                List<String> result = new ArrayList<>();
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
                return result;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 插入全局订单数据
     *
     * @return 是否插入成功
     */
    public boolean insertOrder(String orderNo) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_order", orderNo);
            // insert returns the new row id, or -1 when the row could not be written.
            long ret = db.insert("orders", "", values);
            return ret != -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
