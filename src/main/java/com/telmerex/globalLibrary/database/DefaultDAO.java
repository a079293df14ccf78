/*
 * Maps plain Java model objects to SQLite rows by reflection. The column list returned for a model
 * class gives each column name, its backing field and its primary or autoincrement flag, and that
 * list drives reads (cursor to field), writes (field to ContentValues) and key-based where
 * clauses. Most public methods take the static lock, open a database from the shared helper for
 * the model class, run one statement or a transaction over a list, and close the database. They
 * then call notifyChange on a table URI and on one URI per affected row built from its primary-key
 * values. Methods that take a SQLiteDatabase argument leave opening, transactions and closing to
 * the caller, so the list methods can reuse them inside one transaction.
 */
package com.telmerex.globalLibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.telmerex.globalLibrary.util.MediaUtil;
import com.telmerex.globalLibrary.util.Pinyin4JUtil;
import com.telmerex.imusic.model.MusicInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Every instance shares the static helper and context below, so any two instances built from the
 * same application behave the same.
 */
public class DefaultDAO {
    /**
     * Static, so a single monitor serializes work across every DAO instance. Java monitors are
     * reentrant, so public methods can call one another while already holding it.
     */
    private static final Object lock = new Object();//内部方法加锁 使用此对象作为锁
    /**
     * Shared by all instances and replaced only by the constructor. Apart from the null check in
     * queryToModel, every method dereferences it directly.
     */
    private static DatabaseHelper helper;
    /**
     * Application context of the current helper. It supplies getContentResolver() for
     * notifications and the database name used in change URIs.
     */
    private static Context mContext;

    /**
     * Builds a new helper only on first use or when the caller's application context differs from
     * the stored one. Later instances from the same application reuse the existing helper and its
     * state.
     */
    public DefaultDAO(Context context) {
        if (mContext == null ||
                (context != null && context.getApplicationContext() != mContext.getApplicationContext())) {
            // Stores the application context rather than the passed context, so the static field
            // holds the same object whatever kind of Context the caller hands in.
            mContext = context.getApplicationContext();
            helper = new DatabaseHelper(context.getApplicationContext());
        }
    }

    /**
     * Passes the helper's readable database through without locking or closing it; from here the
     * caller decides when to close it.
     */
    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    /**
     * Model-less writable database, also used by query(Class...), executeSQL and
     * insertOrUpdateSystemDB; nothing here closes it for the caller.
     */
    public SQLiteDatabase getWritableDataBase() {

        return helper.getWritableDatabase();
    }

    /**
     * Writable database chosen by the helper for this model class; how the class affects the
     * choice is decided inside DatabaseHelper.
     */
    public SQLiteDatabase getWritableDataBase(Class<?> model) {
        return helper.getWritableDatabase(model);
    }
    /**
     * Same as the overload below, with no row limit.
     */
    public <T> List<T> queryToModel(Class<T> model, boolean distinct,
                                    String selection, String[] selectionArgs, String orderBy) {
        return queryToModel(model,distinct,selection,selectionArgs,orderBy,null);
    }
    /**
     * Opens a readable database for the model class, queries its table with all columns, and turns
     * each row into a new instance through the no-arg constructor and loadModel. A row whose
     * instance cannot be created or filled is logged and left out, so the list can be shorter than
     * the row count. limit is passed as SQLite LIMIT text, for example "10", or "20,10" for ten
     * rows after skipping twenty.
     */
    public <T> List<T> queryToModel(Class<T> model, boolean distinct,
                                    String selection, String[] selectionArgs, String orderBy,String limit) {
        synchronized (lock) {
            List<T> result = new ArrayList<T>();
            // Without a helper or a model class there is nothing to query, so the caller gets an
            // empty, non-null list.
            if (helper == null || model == null) {
                return result;
            }
            SQLiteDatabase db = helper.getReadableDatabase(model);
            Cursor cursor = null;
            try {
                // Null columns selects every column; loadModel then copies only the ones it finds
                // by name. A failing query is logged and leaves cursor null, which gives an empty
                // list.
                cursor = db.query(distinct, DatabaseHelper.getTableName(model), null, selection,
                        selectionArgs, null, null, orderBy, limit);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            T obj = model.newInstance();
                            loadModel(obj, cursor);
                            result.add(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // The database is closed on every path after the cursor, including when the query
            // threw and no cursor was made.
            db.close();
            return result;
        }
    }

    /**
     * 从数据库游标读取对象的数据
     *
     * @param model
     * @param cursor
     */
    private void loadModel(Object model, Cursor cursor) {
        // Walks the model's column list and copies each matching cursor column into its field,
        // converting by the field's declared type.
        List<ColumnAttribute> list = helper.getTableColumn(model.getClass());
        for (ColumnAttribute att : list) {
            int index = cursor.getColumnIndex(att.name);
            // Columns absent from the cursor are skipped, so a narrower projection leaves those
            // fields at the values the constructor gave them.
            if (index < 0)
                continue;

            Class<Boolean> b = Boolean.class;
            Class<?> c = att.field.getType();
            try {
                if (b.equals(c) || boolean.class.equals(c)) {
                    // Booleans are stored as integers; any non-zero value reads as true, so a
                    // stored 2 also becomes true.
                    att.field.set(model, cursor.getInt(index) != 0);
                } else if (char.class.equals(c)) {
                    // char fields take only the first character of the text value; "xy" becomes
                    // 'x'.
                    att.field.setChar(model, cursor.getString(index).charAt(0));
                } else if (Date.class.equals(c)) {
                    // Both date kinds are stored as epoch milliseconds in an integer column (see
                    // loadContentValues), so a stored 0 becomes the Date at epoch zero.
                    att.field.set(model, new Date(cursor.getLong(index)));
                } else if (java.sql.Date.class.equals(c)) {
                    att.field.set(model, new java.sql.Date(cursor.getLong(index)));
                } else if (Double.class.equals(c) || double.class.equals(c)) {
                    att.field.set(model, cursor.getDouble(index));
                } else if (Float.class.equals(c) || float.class.equals(c)) {
                    att.field.set(model, cursor.getFloat(index));
                } else if (Integer.class.equals(c) || int.class.equals(c)) {
                    att.field.set(model, cursor.getInt(index));
                } else if (Long.class.equals(c) || long.class.equals(c)) {
                    att.field.set(model, cursor.getLong(index));
                } else if (String.class.equals(c)) {
                    // Field types not listed in this chain are left untouched.
                    att.field.set(model, cursor.getString(index));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据table的@primary删除当前数据
     *
     * @param model
     * @return affected row
     */
    public long deleteByPrimaryKey(Object model) {
        // Builds an AND over every primary column; keys uid=3 and gid=5 give selection "uid=? and
        // gid=?" with args ["3","5"], which then go to delete(Class,...). When no primary key
        // value was collected, for example because the class marks no primary column, the database
        // is not touched and -1 is returned.
        synchronized (lock) {
            List<ColumnAttribute> atts = helper.getTableColumn(model.getClass());
            StringBuilder selection = new StringBuilder();
            List<String> selectionArgs = new ArrayList<String>();
            for (ColumnAttribute att : atts) {
                if (att.primary) {
                    if (selection.length() > 0)
                        selection.append(" and ");
                    selection.append(att.name).append("=?");
                    try {
                        // Primary key fields must be non-null here; the value's toString text
                        // becomes the bound argument.
                        selectionArgs.add(att.field.get(model).toString());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                }
            }
            long ret = -1;
            if (selectionArgs.size() > 0) {
                ret = delete(model.getClass(), selection.toString(), selectionArgs
                        .toArray(new String[selectionArgs.size()]));
                // delete already notified the table and the rows it found; these two calls repeat
                // the table notification and add one for the key given.
                mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, model.getClass()), null);
                mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, model.getClass(), selectionArgs), null);
            }
            return ret;
        }

    }

    /**
     * 删除表中所有符合条件的记录
     *
     * @param model         Class
     * @param whereClause
     * @param whereArgs
     * @return affected row
     */
    public long delete(Class<?> model, String whereClause, String[] whereArgs) {
        // Reads the matching rows first, because their primary keys are needed for the per-row
        // notifications and can no longer be read once the delete has run. The read and the delete
        // share one writable database, which is closed before notifying. The table URI is notified
        // even when nothing matched. The result is SQLiteDatabase.delete's affected-row count, or
        // 0 if it threw.
        synchronized (lock) {
            SQLiteDatabase db = helper.getWritableDatabase(model);
            // distinct is true and no order is applied; only the primary-key fields of these
            // objects are used below.
            List<?> currents = queryToModel(db, model, true, whereClause, whereArgs, null);
            long ret = delete(db, model, whereClause, whereArgs);
            db.close();
            mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, model), null);
            List<String> pkArr = new ArrayList<String>();
            for (Object current : currents) {
                // The list is reused for each row, so it is cleared before collecting the next
                // row's keys.
                pkArr.clear();
                List<ColumnAttribute> atts = helper.getTableColumn(model);
                for (ColumnAttribute att : atts) {
                    if (att.primary) {
                        try {
                            pkArr.add(att.field.get(current).toString());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, model, pkArr), null);
            }
            return ret;
        }
    }

    /**
     * Query the given table, returning a Database query result set
     *
     * @param db
     * @param model
     * @param distinct       true if you want each row to be unique
     * @param selection
     * @param selectionArgs
     * @param orderBy
     * @return A <List> object containing all of the results of the query, empty if there are none
     */
    public <T> List<T> queryToModel(SQLiteDatabase db, Class<T> model, boolean distinct,
                                    String selection, String[] selectionArgs, String orderBy) {
        // Same row mapping as the overload above, but on the caller's database. It neither opens
        // nor closes db, and a failing query throws instead of giving an empty list, so it works
        // inside a caller's open transaction.
        synchronized (lock) {
            List<T> result = new ArrayList<T>();
            Cursor cursor = db.query(distinct, DatabaseHelper.getTableName(model), null, selection,
                    selectionArgs, null, null, orderBy, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            T obj = model.newInstance();
                            loadModel(obj, cursor);
                            result.add(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            return result;
        }
    }

    public static Uri getContentPresolverUri(Context context, Class<?> model) {
        synchronized (lock) {
            return Uri.parse("content://" + DatabaseHelper.getDbName(context) + "/" + DatabaseHelper.getTableName(model));
        }
    }

    public static Uri getContentPresolverUri(Context context, Class<?> model, List<String> pkID) {
        synchronized (lock) {
            StringBuilder path = new StringBuilder();
            path.append("content://").append(DatabaseHelper.getDbName(context)).append("/").append(DatabaseHelper.getTableName(model));
            if (pkID != null) {
                for (String id : pkID) {
                    path.append("/").append(id);
                }
            }
            return Uri.parse(path.toString());
        }
    }

    /**
     * 删除表中所有符合条件的记录
     *
     * @param models
     * @param whereClause
     * @param whereArgs
     * @return affected row
     */
    public <T> long deleteList(List<T> models, String whereClause, String[] whereArgs) {
        // Runs one delete per element inside a single transaction on the database picked by the
        // first element's class. Every delete reuses the same whereClause and whereArgs and
        // targets the element's own class table, so the elements only choose the table and the
        // keys that get notified. Notifications are sent only when the summed affected count is
        // positive.
        synchronized (lock) {
            long ret = 0;
            if (models != null && models.size() > 0) {
                List<ColumnAttribute> att = null;
                Class modelClass = models.get(0).getClass();
                SQLiteDatabase db = helper.getWritableDatabase(modelClass);
                db.beginTransaction();
                for (Object o : models) {
                    // The private delete swallows SQL errors as 0 rows, so a failing element does
                    // not stop the loop or block the commit.
                    ret += delete(db, o.getClass(), whereClause, whereArgs);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                if (ret > 0) {
                    mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, modelClass), null);
                    List<String> pkArr = new ArrayList<String>();
                    for (Object model : models) {
                        pkArr.clear();
                        // Key columns come from the first element's class for every element of the
                        // list.
                        att = helper.getTableColumn(modelClass);
                        for (ColumnAttribute attribute : att) {
                            if (attribute.primary) {
                                try {
                                    pkArr.add(attribute.field.get(model).toString());
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, modelClass, pkArr), null);
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Declared synchronized, so it also locks the DAO instance on top of the static lock every
     * caller here already holds. SQL errors are logged and reported as 0 rows.
     */
    private synchronized long delete(SQLiteDatabase db, Class<?> model, String whereClause, String[] whereArgs) {
        long ret = 0;
        try {
            ret = db.delete(DatabaseHelper.getTableName(model), whereClause, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * 通过对象的字段值来删除列表中的多条记录。
     *
     * @param models
     * @param whereClause
     * @param fieldNames  组成条件使用的字段Name
     * @return 操作影响记录数量
     */
    public <T> long deleteListByField(List<T> models, String whereClause, String[] fieldNames) {
        // For each element, collects bound arguments from the named Java fields in fieldNames
        // order and deletes with whereClause, all in one transaction. Names match
        // att.field.getName(), not the column name. A name that matches no field adds no argument,
        // so the placeholders in whereClause must equal the number of matched names. Example:
        // fieldNames {"userId"} with whereClause "user_id=?" binds String.valueOf of each
        // element's userId, so a null field binds the text "null".
        synchronized (lock) {
            long ret = 0;
            if (models != null && models.size() > 0) {
                List<String> selectionArgs = null;
                List<ColumnAttribute> atts = null;
                Class modelClass = null;
                SQLiteDatabase db = null;
                try {
                    modelClass = models.get(0).getClass();
                    db = helper.getWritableDatabase(modelClass);
                    db.beginTransaction();
                    selectionArgs = new ArrayList<String>();
                    atts = null;
                    for (Object m : models) {
                        selectionArgs.clear();
                        // The column list is read once, from the first element, and reused for the
                        // remaining elements.
                        if (atts == null)
                            atts = helper.getTableColumn(m.getClass());
                        for (String name : fieldNames) {
                            for (ColumnAttribute att : atts) {
                                if (name.equals(att.field.getName())) {
                                    try {
                                        selectionArgs.add(String.valueOf(att.field.get(m)));
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    }
                                    // Stops at the first field with this name, so each name
                                    // contributes at most one argument.
                                    break;
                                }
                            }
                        }
                        ret += delete(db, m.getClass(), whereClause, selectionArgs.toArray(new String[selectionArgs.size()]));
                    }
                    db.setTransactionSuccessful();
                } catch (IllegalArgumentException ex) {
                    ret = 0;
                    ex.printStackTrace();
                }
                db.endTransaction();
                db.close();
                if (ret > 0) {
                    mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, modelClass), null);
                    List<String> pkArr = new ArrayList<String>();
                    for (Object model : models) {
                        pkArr.clear();
                        atts = helper.getTableColumn(modelClass);
                        for (ColumnAttribute attribute : atts) {
                            if (attribute.primary) {
                                try {
                                    pkArr.add(attribute.field.get(model).toString());
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, modelClass, pkArr), null);
                    }
                }
            }
            return ret;
        }
    }

    /**
     * 插入对象到数据库
     *
     * @param model
     * @return id, -1 表示失败
     */
    public long insert(Object model) {
        // Inserts through insertModel on a freshly opened writable database, closes it, and on a
        // positive row id notifies the table and the row URI. insertModel already sends the same
        // two notifications, so observers receive them twice on success. The value returned is the
        // new SQLite row id, or -1 on failure.
        synchronized (lock) {
            Class<?> clazz = model.getClass();
            SQLiteDatabase db = helper.getWritableDatabase(clazz);
            long id = insertModel(db, model);
            db.close();
            if (id > 0) {
                mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, clazz), null);
                List<String> pkArr = new ArrayList<String>();
                List<ColumnAttribute> atts = helper.getTableColumn(clazz);
                for (ColumnAttribute attribute : atts) {
                    if (attribute.primary) {
                        try {
                            pkArr.add(attribute.field.get(model).toString());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, clazz, pkArr), null);
            }
            return id;
        }
    }

    /**
     * Form that uses the caller's database and has no open, close or transaction of its own. It
     * starts from 0, so an IllegalArgumentException while reading fields returns 0, not -1.
     */
    public long insert(SQLiteDatabase db, Object model) {
        synchronized (lock) {
            long id = 0;
            try {
                Class<?> clazz = model.getClass();
                id = insertModel(db, model);
                if (id > 0) {
                    mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, clazz), null);
                    List<String> pkArr = new ArrayList<String>();
                    List<ColumnAttribute> atts = helper.getTableColumn(clazz);
                    for (ColumnAttribute attribute : atts) {
                        if (attribute.primary) {
                            try {
                                pkArr.add(attribute.field.get(model).toString());
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, clazz, pkArr), null);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            return id;
        }
    }

    /**
     * Builds ContentValues from every non-autoincrement field with a non-null value, so null
     * fields fall back to the column default and the database assigns autoincrement ids. After a
     * successful insert, setAutoID writes the new id back into the model. That must happen before
     * the keys are read below, so a generated key appears in the row URI.
     */
    private long insertModel(SQLiteDatabase db, Object model) {
        ContentValues cv = new ContentValues();
        Class<?> modelClass = model.getClass();
        List<ColumnAttribute> atts = helper.getTableColumn(modelClass);
        Object obj = null;
        for (ColumnAttribute att : atts) {
            if (att.autoincrement)
                continue;
            try {
                obj = att.field.get(model);
                // A null field is left out of the ContentValues rather than written as NULL.
                if (obj == null)
                    continue;
            } catch (IllegalAccessException e) {
                // An unreadable field becomes null; loadContentValues ignores null, so the column
                // is left out.
                obj = null;
                e.printStackTrace();
            }
            loadContentValues(cv, att, obj);
        }
        // SQLiteDatabase.insert reports a failed insert, such as a constraint violation, as -1
        // instead of throwing.
        long ret = db.insert(DatabaseHelper.getTableName(modelClass), null, cv);
        if (ret != -1)
            setAutoID(db, model);
        // Notifies on every call, even when the insert failed; the row URI then carries whatever
        // key values the model already held.
        mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, model.getClass()), null);
        List<String> pkArr = new ArrayList<String>();
        for (ColumnAttribute attribute : atts) {
            if (attribute.primary) {
                try {
                    pkArr.add(attribute.field.get(model).toString());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, modelClass, pkArr), null);
        return ret;
    }

    /**
     * 将model的值加载到ContentValues中
     *
     * @param cv
     * @param att
     * @param obj
     */
    private void loadContentValues(ContentValues cv, ColumnAttribute att, Object obj) {
        // Picks the ContentValues type from the value's runtime class, which for a value read by
        // reflection is the boxed type. Booleans become 1 or 0, both date kinds become epoch
        // milliseconds, Character and String become text, and any other class is skipped, which
        // leaves that column out of the insert or update.
        if (obj == null || cv == null)
            return;
        Class<Boolean> b = Boolean.class;
        Class<?> c = obj.getClass();
        if (b.equals(c) || boolean.class.equals(c)) {
            cv.put(att.name, ((Boolean) obj) ? 1 : 0);
        } else if (Date.class.equals(c)) {
            cv.put(att.name, ((Date) obj).getTime());
        } else if (java.sql.Date.class.equals(c)) {
            cv.put(att.name, ((java.sql.Date) obj).getTime());
        } else if (Double.class.equals(c) || double.class.equals(c)) {
            cv.put(att.name, (Double) obj);
        } else if (Float.class.equals(c) || float.class.equals(c)) {
            cv.put(att.name, (Float) obj);
        } else if (Integer.class.equals(c) || int.class.equals(c)) {
            cv.put(att.name, (Integer) obj);
        } else if (Long.class.equals(c) || long.class.equals(c)) {
            cv.put(att.name, (Long) obj);
        } else if (String.class.equals(c) || Character.class.equals(c)) {
            cv.put(att.name, obj.toString());
        }
    }

    /**
     * 使用sqlite自动生成的_id填充相应的数值
     *
     * @param db
     * @param model
     */
    private void setAutoID(SQLiteDatabase db, Object model) {
        // Reads last_insert_rowid() on the same connection, which gives the row just inserted by
        // insertModel, so it must run on that db before any other insert. It writes the value into
        // every autoincrement field of int or long type and leaves other field types alone. The
        // value is read with getInt and widened for long fields.
        try {
            String sql = "select last_insert_rowid()";
            Cursor cr = db.rawQuery(sql, null);
            if (cr != null) {
                if (cr.moveToFirst()) {
                    int last = cr.getInt(0);
                    List<ColumnAttribute> atts = helper.getTableColumn(model.getClass());
                    for (ColumnAttribute att : atts) {
                        if (att.autoincrement) {
                            Class<Integer> b = Integer.class;
                            Class<?> c = att.field.getType();
                            if (b.equals(c) || int.class.equals(c)) {
                                att.field.set(model, last);
                            } else if (Long.class.equals(c) || long.class.equals(c)) {
                                att.field.set(model, (long) last);
                            }
                        }
                    }
                }
                cr.close();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向表中以事务的方式插入若干条数据，
     *
     * @param models
     * @return 成功插入的条数
     */
    public <T> long insertList(List<T> models) {
        // Inserts every element through insertModel in one transaction on the database picked by
        // the first element's class, counting each row id other than -1. The finally block always
        // ends the transaction and closes the database. If an insert throws, the success mark is
        // skipped, endTransaction rolls the whole batch back, and the outer catch logs the error.
        synchronized (lock) {
            long ret = 0;
            try {
                if (models == null || models.isEmpty())
                    return ret;
                Class modelClass = models.get(0).getClass();
                SQLiteDatabase db = helper.getWritableDatabase(modelClass);
                db.beginTransaction();
                long temp;
                try {
                    for (Object o : models) {
                        temp = insertModel(db, o);
                        // A -1 from one element is only left out of the count; the batch still
                        // commits.
                        if (temp != -1)
                            ret++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
                if (ret > 0) {
                    mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, modelClass), null);
                    List<String> pkArr = new ArrayList<String>();
                    for (Object model : models) {
                        pkArr.clear();
                        List<ColumnAttribute> atts = helper.getTableColumn(modelClass);
                        for (ColumnAttribute attribute : atts) {
                            if (attribute.primary) {
                                try {
                                    pkArr.add(attribute.field.get(model).toString());
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, modelClass, pkArr), null);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * 如果符合条件的记录存在则更新，否则插入。
     *
     * @param model
     * @param columnvalue []{column1,column2,...}
     * @param whereClause
     * @param whereArgs
     * @return affected row
     */
    public long insertOrUpdate(Object model, String[] columnvalue, String whereClause, String[] whereArgs) {
        // Wraps the private update-or-insert on its own writable database. The value is the
        // private helper's result: the updated row count when a match exists, otherwise the new
        // row id or -1. Notifications follow only a positive value.
        synchronized (lock) {
            long ret = 0;
            try {
                SQLiteDatabase db = helper.getWritableDatabase(model.getClass());
                ret = insertOrUpdate(db, model, columnvalue, whereClause, whereArgs);
                db.close();
                if (ret > 0) {
                    mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, model.getClass()), null);
                    List<String> pkArr = new ArrayList<String>();
                    List<ColumnAttribute> atts = helper.getTableColumn(model.getClass());
                    for (ColumnAttribute attribute : atts) {
                        if (attribute.primary) {
                            try {
                                pkArr.add(attribute.field.get(model).toString());
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, model.getClass(), pkArr), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * 如果符合条件的记录存在则更新，否则插入。
     *
     * @param modelList
     * @param newValues            要更新的字段
     * @param selection
     * @param selectionArgs
     * @return affected rows
     */
    public <T> long insertOrUpdate(List<T> modelList, String[] newValues, String selection, String[] selectionArgs) {
        // One transaction over the list, passing the same newValues, selection and selectionArgs
        // for every element; each element's result, as described for the single-model form, is
        // added to ret. Errors are logged and the partial sum is returned.
        synchronized (lock) {
            long ret = 0;
            try {
                if (modelList == null || modelList.isEmpty())
                    return ret;
                Class<?> model = modelList.get(0).getClass();
                SQLiteDatabase db = helper.getWritableDatabase(model);
                db.beginTransaction();
                for (Object m : modelList) {
                    ret += insertOrUpdate(db, m, newValues, selection, selectionArgs);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                if (ret > 0) {
                    mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, model), null);
                    List<String> pkArr = new ArrayList<String>();
                    for (Object m : modelList) {
                        pkArr.clear();
                        List<ColumnAttribute> atts = helper.getTableColumn(m.getClass());
                        for (ColumnAttribute attribute : atts) {
                            if (attribute.primary) {
                                try {
                                    pkArr.add(attribute.field.get(m).toString());
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, m.getClass(), pkArr), null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * 通过对象的字段值来更新列表中的多条记录,如果记录不存在则插入新的记录
     *
     * @param modelList
     * @param newValues            要更新的字段
     * @param selection
     * @param fieldNames           组成条件使用的字段Name
     * @return
     */
    public <T> long insertOrUpdateByField(List<T> modelList, String[] newValues, String selection, String[] fieldNames) {
        // Like the list form above, but each element supplies its own selection arguments from the
        // named fields, matched by Java field name as in deleteListByField. A null fieldNames
        // binds no arguments. Example: fieldNames {"path"} with selection "path=?" updates the row
        // holding each element's path, or inserts the element when no row matches.
        synchronized (lock) {
            int ret = 0;
            try {
                if (modelList == null || modelList.isEmpty())
                    return ret;
                Class<?> modelClass = modelList.get(0).getClass();
                SQLiteDatabase db = helper.getWritableDatabase(modelClass);
                db.beginTransaction();
                List<String> selectionArgs = new ArrayList<String>();
                List<ColumnAttribute> atts = null;
                for (Object m : modelList) {
                    selectionArgs.clear();
                    if (atts == null)
                        atts = helper.getTableColumn(modelClass);
                    if (fieldNames != null) {
                        for (String name : fieldNames) {
                            for (ColumnAttribute att : atts) {
                                if (name.equals(att.field.getName())) {
                                    try {
                                        selectionArgs.add(String.valueOf(att.field.get(m)));
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    ret += insertOrUpdate(db, m, newValues, selection, selectionArgs.toArray(new String[selectionArgs.size()]));
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                if (ret > 0) {
                    mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, modelClass), null);
                    List<String> pkArr = new ArrayList<String>();
                    for (Object m : modelList) {
                        pkArr.clear();
                        atts = helper.getTableColumn(m.getClass());
                        for (ColumnAttribute attribute : atts) {
                            if (attribute.primary) {
                                try {
                                    pkArr.add(attribute.field.get(m).toString());
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, m.getClass(), pkArr), null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * Probes with query on the same whereClause. Any matching row means update, with columnvalue
     * limiting the columns and every matching row rewritten; no match, or a null cursor, means
     * insertModel. The cursor is closed before returning, and errors are logged and reported as 0.
     */
    private long insertOrUpdate(SQLiteDatabase db, Object model, String[] columnvalue, String whereClause, String[] whereArgs) {
        long ret = 0;
        try {
            Cursor cr = query(db, model.getClass(), true, whereClause, whereArgs, null);
            if (cr != null) {
                if (cr.moveToFirst()) {
                    ret = update(db, model, columnvalue, whereClause, whereArgs);
                } else {
                    ret = insertModel(db, model);
                }
                cr.close();
            } else {
                ret = insertModel(db, model);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * 查询数据库，需要自己处理游标，使用完毕后，请务必手动关闭游标
     *
     * @param db
     * @param model
     * @param distinct
     * @param selection
     * @param selectionArgs
     * @param orderBy
     * @return
     */
    public Cursor query(SQLiteDatabase db, Class<?> model, boolean distinct, String selection, String[] selectionArgs, String orderBy) {
        // Hands back the open cursor without closing it or db; the caller closes both when done.
        synchronized (lock) {
            return db.query(distinct, DatabaseHelper.getTableName(model), null, selection, selectionArgs, null, null, orderBy, null);
        }
    }

    /**
     * 查询数据库，需要自己处理游标，使用完毕后，请务必手动关闭游标
     *
     * @param model
     * @param distinct
     * @param selection
     * @param selectionArgs
     * @param orderBy
     * @return
     */
    public Cursor query(Class<?> model, boolean distinct, String selection, String[] selectionArgs, String orderBy) {
        synchronized (lock) {
            // Uses the model-less getWritableDatabase() and never closes it; only the cursor is
            // handed back.
            return query(helper.getWritableDatabase(), model, distinct, selection, selectionArgs, orderBy);
        }
    }

    /**
     * 从数据库获取记录数量
     *
     * @param model
     * @param distinct
     * @param selection
     * @param selectionArgs
     * @param orderBy
     * @return Cursor.getCount()
     */
    public int queryCount(Class<?> model, boolean distinct, String selection, String[] selectionArgs, String orderBy) {
        // Counts by running the full query and calling getCount. The database is closed only after
        // getCount has produced the number and before the cursor is closed. orderBy does not
        // change the count. Errors give 0.
        int ret = 0;
        synchronized (lock) {
            try {
                SQLiteDatabase db = helper.getReadableDatabase(model);
                Cursor cr = db.query(distinct, DatabaseHelper.getTableName(model), null, selection, selectionArgs, null, null, orderBy, null);
                if (cr != null)
                    ret = cr.getCount();

                if (db != null) {
                    db.close();
                }

                if (cr != null) {
                    cr.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * 从数据库获取记录数量,此方法不会关闭传入的 db对象。
     *
     * @param db
     * @param model
     * @param distinct
     * @param selection
     * @param selectionArgs
     * @param orderBy
     * @return Cursor.getCount()
     */
    public int queryCount(SQLiteDatabase db, Class<?> model, boolean distinct, String selection, String[] selectionArgs, String orderBy) {
        // Same count as above on the caller's database, which stays open for further use; only the
        // cursor is closed.
        int ret = 0;
        synchronized (lock) {
            try {
                Cursor cr = db.query(distinct, DatabaseHelper.getTableName(model), null, selection, selectionArgs, null, null, orderBy, null);
                if (cr != null)
                    ret = cr.getCount();
                if (cr != null) {
                    cr.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * 更新数据库
     *
     * @param db
     * @param model
     * @param columnValue   更新的字段，为空时，默认更新所有字段
     * @param whereClause
     * @param whereArgs     The where args
     * @return affected row
     */
    public long update(SQLiteDatabase db, Object model, String[] columnValue, String whereClause, String[] whereArgs) {
        // Writes the model's field values to every row matching whereClause. columnValue names the
        // columns (att.name) to write, and null or empty means all columns; {"title"} writes only
        // title. The column named "id" is never written, and null field values or unsupported
        // types are left out, so those columns keep their stored values. If no column is left,
        // SQLiteDatabase.update rejects the empty values, the catch logs it and the method returns
        // 0.
        synchronized (lock) {
            long ret = 0;
            if (model == null)
                return ret;
            List<String> columns = null;
            try {
                if (columnValue != null && columnValue.length > 0) {
                    columns = Arrays.asList(columnValue);
                }
                ContentValues cv = new ContentValues();
                List<ColumnAttribute> atts = helper.getTableColumn(model.getClass());
                for (ColumnAttribute att : atts) {
                    if (columns != null && columns.size() != 0 && !columns.contains(att.name))
                        continue;// 不包含的字段，跳过更新
                    // Skipped even when "id" is named in columnValue.
                    if ("id".equals(att.name))
                        continue;
                    Object obj = att.field.get(model);
                    loadContentValues(cv, att, obj);
                }
                ret = db.update(DatabaseHelper.getTableName(model.getClass()), cv, whereClause, whereArgs);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ret;
        }

    }

    /**
     * 描述：根据@primary字段值来更新数据库
     *
     * @param model
     * @return affected row
     */
    public long updateByPrimaryKey(Object model) {
        // Builds the where clause from the primary columns, as deleteByPrimaryKey does, and writes
        // only the non-primary columns, so key values are never rewritten. It delegates to
        // update(Object,...), which already sends the table and row notifications, so the ones
        // here repeat them. Returns -1 when no primary key value was collected.
        synchronized (lock) {
            StringBuilder whereClause = new StringBuilder();
            List<String> whereArgs = new ArrayList<String>();
            List<String> columns = new ArrayList<String>();
            List<ColumnAttribute> atts = helper.getTableColumn(model.getClass());
            for (ColumnAttribute att : atts) {
                if (att.primary) {
                    if (whereClause.length() > 0)
                        whereClause.append(" and ");
                    whereClause.append(att.name).append("=?");
                    try {
                        whereArgs.add(att.field.get(model).toString());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Non-primary column names form the write list, so a "title" column stays in
                    // it while a primary "uid" does not.
                    columns.add(att.name);
                }
            }
            long ret = -1;
            if (whereArgs.size() > 0) {
                ret = update(model, columns.toArray(new String[columns.size()]), whereClause.toString(), whereArgs.toArray(new String[whereArgs
                        .size()]));
                mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, model.getClass()), null);
                List<String> pkArr = new ArrayList<String>();
                atts = helper.getTableColumn(model.getClass());
                for (ColumnAttribute attribute : atts) {
                    if (attribute.primary) {
                        try {
                            pkArr.add(attribute.field.get(model).toString());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, model.getClass(), pkArr), null);
            }
            return ret;
        }
    }

    /**
     * 更新数据库
     *
     * @param model
     * @param columnValue   更新的字段，为空时，默认更新所有字段
     * @param whereClause
     * @param whereArgs     The where args
     * @return affected row
     */
    public long update(Object model, String[] columnValue, String whereClause, String[] whereArgs) {
        // Opens and closes its own writable database. It notifies the table and the model's key
        // URI after the update even when 0 rows changed.
        synchronized (lock) {
            long ret = 0;
            try {
                Class<?> modelClass = model.getClass();
                SQLiteDatabase db = helper.getWritableDatabase(modelClass);
                ret = update(db, model, columnValue, whereClause, whereArgs);
                db.close();

                mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, modelClass), null);
                List<String> pkArr = new ArrayList<String>();
                List<ColumnAttribute> atts = helper.getTableColumn(modelClass);
                for (ColumnAttribute attribute : atts) {
                    if (attribute.primary) {
                        try {
                            pkArr.add(attribute.field.get(model).toString());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, modelClass, pkArr), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }
    }

    /**
     * 更新数据库
     *
     * @param modelList
     * @param columnValue   更新的字段，为空时，默认更新所有字段
     * @param whereClause
     * @param whereArgs     The where args
     * @return affected row
     */
    public <T> long updateList(List<T> modelList, String[] columnValue, String whereClause, String[] whereArgs) {
        // Applies the same columns, whereClause and whereArgs to every element in one transaction.
        // With fixed arguments each element rewrites the same matched rows in turn, so while those
        // rows keep matching, the last element's values are what remain.
        synchronized (lock) {
            long ret = 0;
            try {
                if (modelList == null || modelList.isEmpty())
                    return ret;
                Class<?> modelClass = modelList.get(0).getClass();
                SQLiteDatabase db = helper.getWritableDatabase(modelClass);
                db.beginTransaction();
                for (Object o : modelList) {
                    ret += update(db, o, columnValue, whereClause, whereArgs);
                }

                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                if (ret > 0) {
                    mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, modelClass), null);
                    List<String> pkArr = new ArrayList<String>();
                    for (Object model : modelList) {
                        pkArr.clear();
                        List<ColumnAttribute> atts = helper.getTableColumn(modelClass);
                        for (ColumnAttribute attribute : atts) {
                            if (attribute.primary) {
                                try {
                                    pkArr.add(attribute.field.get(model).toString());
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, modelClass, pkArr), null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }
    }

    /**
     * 通过对象的字段值来更新列表中的多条记录
     *
     * @param modelList
     * @param newValues  要更新的字段
     * @param selection
     * @param fieldNames 组成条件使用的字段Name
     * @return 修改记录数
     */
    public <T> long updateListByField(List<T> modelList, String[] newValues, String selection, String[] fieldNames) {
        // Each element builds its own where arguments from the named fields, as in
        // deleteListByField. fieldNames is iterated directly, so it must not be null here; the
        // exception would be caught and the transaction left without its success mark.
        synchronized (lock) {
            long ret = 0;
            try {
                if (modelList == null || modelList.isEmpty())
                    return ret;
                Class<?> modelClass = modelList.get(0).getClass();
                SQLiteDatabase db = helper.getWritableDatabase(modelClass);
                db.beginTransaction();
                List<String> selectionArgs = new ArrayList<String>();
                List<ColumnAttribute> atts = null;
                for (Object m : modelList) {
                    selectionArgs.clear();
                    if (atts == null)
                        atts = helper.getTableColumn(m.getClass());
                    for (String name : fieldNames) {
                        for (ColumnAttribute att : atts) {
                            if (name.equals(att.field.getName())) {
                                try {
                                    selectionArgs.add(String.valueOf(att.field.get(m)));
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                    ret += update(db, m, newValues, selection, selectionArgs.toArray(new String[selectionArgs.size()]));
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                if (ret > 0) {
                    mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, modelClass), null);
                    List<String> pkArr = new ArrayList<String>();
                    for (Object model : modelList) {
                        pkArr.clear();
                        atts = helper.getTableColumn(modelClass);
                        for (ColumnAttribute attribute : atts) {
                            if (attribute.primary) {
                                try {
                                    pkArr.add(attribute.field.get(model).toString());
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mContext.getContentResolver().notifyChange(getContentPresolverUri(mContext, modelClass, pkArr), null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }
    }

    /**
     * 执行SQL语句
     *
     * @param sql
     */
    public void executeSQL(String sql) {
        // Runs one statement with execSQL on the model-less writable database, then closes it.
        // Null or empty text is ignored, and SQL errors are not caught here.
        synchronized (lock) {
            if (!TextUtils.isEmpty(sql)) {
                SQLiteDatabase db = helper.getWritableDatabase();
                db.execSQL(sql);
                db.close();
            }
        }
    }

    /**
     * 判断SQL查询是否有结果,此方法不会关闭传入的 db对象。
     * @param db
     * @param sql
     * @param selectionArgs
     */
    public boolean isExistBySql(SQLiteDatabase db, String sql, String[] selectionArgs) {
        // Takes no lock of its own; insertOrUpdateSystemDB calls it while holding the static lock.
        // Returns true when the raw query yields at least one row, and false on any failure.
        boolean isExist = false;
        try {
            Cursor cr = db.rawQuery(sql, selectionArgs);
            if (cr != null && cr.getCount() > 0)
                isExist = true;
            cr.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return isExist;
    }
    
    /**
     * Imports the media entries into the MusicInfo table in one transaction, keyed by path. A path
     * already stored gets album, pinyin, size and mediaid refreshed, leaving artist and musicName
     * as stored; a new path gets a full row.
     */
    public void insertOrUpdateSystemDB(List<MediaUtil.MusicInfo> systemMediaInfo, Handler handler,String unknowString){
    	synchronized (lock) {
    		SQLiteDatabase db = helper.getWritableDatabase();
    		int ind = 0;
    		db.beginTransaction();
    		try {
    			int insert = 0; /*插入数*/
    			int modify = 0; /*更新数*/
    			for (MediaUtil.MusicInfo info : systemMediaInfo) {
    				// Entries whose duration is at or below 20 * 1000 = 20000 are skipped and do
    				// not advance the progress counter.
    				if (info.duration > 20 * 1000) {
    					MusicInfo musicInfo = new MusicInfo();
    					musicInfo.musicName = info.name;
    					musicInfo.album = info.album;
    					// The literal artist "<unknown>" is replaced by the caller-supplied text;
    					// other artists are copied as they are. Only new rows store the artist.
    					musicInfo.artist = "<unknown>".equals(info.artist) ? unknowString : info.artist;
    					musicInfo.path = info.path;
    					musicInfo.size = info.size;
    					musicInfo.mediaid = info.id;
    					// pinyin is derived from the track name by Pinyin4JUtil and is written on
    					// both the update and the insert path.
    					musicInfo.pinyin = Pinyin4JUtil.converterToSpell(musicInfo.musicName);
    					if(isExistBySql(db, "select id from MusicInfo where path=?", new String[] { musicInfo.path })){
    						// size and mediaid are bound as their decimal text; SQLite then
    						// applies the column's type affinity.
    						db.execSQL("update MusicInfo set album=?,pinyin=?,size=?,mediaid=? where path=?", new String[] { musicInfo.album,musicInfo.pinyin,musicInfo.size+"",musicInfo.mediaid+"",musicInfo.path});
    						modify++;
    					} else {
                            db.execSQL("insert into MusicInfo(album,artist,pinyin,path,musicName,size,mediaid) values(?,?,?,?,?,?,?)",
                                    new String[]{musicInfo.album, musicInfo.artist, musicInfo.pinyin, musicInfo.path,
                                            musicInfo.musicName, musicInfo.size + "", musicInfo.mediaid + ""});
                            insert++;
                        }
    					// Sends the running count of imported entries as the message what, e.g. 1,
    					// 2, 3 for three tracks. handler must be non-null, and it receives these
    					// while the lock and the transaction are still held.
    					handler.sendEmptyMessage(++ind);
    				}
    			}
    			
    			db.setTransactionSuccessful();
    		} catch (Exception e) {
    			// Any exception skips setTransactionSuccessful, so endTransaction below rolls back
    			// every insert and update of this run; progress messages already sent are not
    			// withdrawn.
    			e.printStackTrace();
    		}
    		db.endTransaction();
    		db.close();
    	}
    }
}
