/*
 * Generic base for table-access objects over one shared "cache" SQLite database. Subclasses supply
 * the table name, the columns and the create statement, plus mappings from an entity to
 * ContentValues, to a WHERE clause and from a Cursor row. On top of these the base builds query,
 * refresh, save, insert, update, delete and clear. Each data method has a form that takes a
 * SQLiteDatabase and a short form that passes the temporary database; refreshEntity's short form
 * passes null instead. Given null, a method opens its own connection and closes it before
 * returning. The data methods synchronize on one static lock and catch database errors, which
 * surface as false, null or an empty list.
 */
package com.telmerex.imusic.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库(表)操作基类
 *
 * @param <T>
 */
public abstract class DBBase<T extends EntityBase> {

	public static final String TAG = "DBBase_Cache";
	/**
	 * Name handed to DatabaseHelper; every subclass uses this name and DB_VERSION, so all their
	 * tables share one database.
	 */
	public static final String DB_NAME = "cache";

	public static final int DB_VERSION = 1;
	public Context context;
	public DatabaseHelper databaseHelper;
	/**
	 * Static, so one lock is shared by every instance of every subclass, and a data method on any
	 * table waits for one running on any other.
	 */
	private static final Byte syncFlag = 0;

	/**
	 * Passes itself to the helper, then runs initTable under the shared lock so DAOs built on
	 * different threads do not run it at once.
	 */
	public DBBase(Context context) {
		this.context = context;
		// initialize database & table
		databaseHelper = new DatabaseHelper(context, com.telmerex.imusic.cache.db.DBBase.DB_NAME, this,
				null, com.telmerex.imusic.cache.db.DBBase.DB_VERSION);
		synchronized (syncFlag) {
			databaseHelper.initTable();
		}
	}

	// 临时的事务库
	private SQLiteDatabase tempDB = null;

	/**
	 * While set, the short forms of getEntity, query, save, insert, update, delete and clear use
	 * this connection. Since it is not null, they leave it open until clearTempDB.
	 */
	public void setTempDB(SQLiteDatabase db) {
		tempDB = db;
	}

	/**
	 * Short forms go back to opening and closing their own connections afterwards; a close error
	 * is printed and the field is still reset.
	 */
	public void clearTempDB() {
		if (tempDB != null) {
			try {
				tempDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			tempDB = null;
		}
	}

	/**
	 * 表名
	 *
	 * @return
	 */
	public abstract String getTableName();

	/**
	 * 表版本
	 *
	 * @return
	 */
	public abstract int getTableVersion();

	/**
	 * 字段名
	 *
	 * @return
	 */
	public abstract String[] getColumns();

	/**
	 * 建表语句
	 *
	 * @param db
	 */
	public abstract void createTable(SQLiteDatabase db);

	/**
	 * 删除表语句
	 *
	 * @param db
	 */
	public void deleteTable(SQLiteDatabase db) {
		// The table name is concatenated unquoted, so getTableName must return a plain identifier.
		String sql = "DROP TABLE IF EXISTS " + getTableName();
		db.execSQL(sql);
	}

	/**
	 * 实体转成ContentValues
	 *
	 * @param entity
	 * @return
	 */
	public abstract ContentValues entityToContentValues(T entity);

	/**
	 * 实体转成查询条件
	 *
	 * @param entity
	 * @return
	 */
	public abstract String entityToSelection(T entity);

	/**
	 * 返回数据库连接
	 *
	 * @return
	 */
	public SQLiteDatabase getWritableDatabase() {
		// databaseHelper is a public field that the constructor always sets, so this rebuild runs
		// only if outside code nulled it.
		if (null == databaseHelper) {
			databaseHelper = new DatabaseHelper(this.context, com.telmerex.imusic.cache.db.DBBase.DB_NAME, this, null,
					com.telmerex.imusic.cache.db.DBBase.DB_VERSION);
			databaseHelper.initTable();
		}
		return this.databaseHelper.getWritableDatabase();
	}

	/**
	 * 返回数据库连接
	 *
	 * @return
	 */
	public SQLiteDatabase getReadableDatabase() {
		if (null == databaseHelper) {
			databaseHelper = new DatabaseHelper(this.context, com.telmerex.imusic.cache.db.DBBase.DB_NAME, this, null,
					com.telmerex.imusic.cache.db.DBBase.DB_VERSION);
			databaseHelper.initTable();
		}
		return this.databaseHelper.getReadableDatabase();
	}

	/**
	 * Passes null rather than the temporary database, so this form always opens and closes its own
	 * connection.
	 */
	public boolean refreshEntity(T entity) {
		return refreshEntity(null, entity);
	}

	/**
	 * 刷新实体对象
	 *
	 * @param entity
	 * @return
	 */
	public boolean refreshEntity(SQLiteDatabase db, T entity) {
		boolean result = false;
		try {
			synchronized (syncFlag) {
				SQLiteDatabase curDB = db;
				if (null == curDB) {
					curDB = getReadableDatabase();
				}
				// Fills the given entity in place from the first row matching entityToSelection
				// and returns true only if a row matched; further matches are ignored.
				Cursor cursor = curDB.query(getTableName(), getColumns(),
						entityToSelection(entity), null, null, null, null);
				if (cursor.moveToFirst()) {
					cursorToEntity(cursor, entity);
					result = true;
				}
				cursor.close();
				// Closes only a connection opened here; a caller's db stays open.
				if (null == db) {
					curDB.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Get an entity by field value
	 *
	 * @param field
	 * @param value
	 * @return
	 */
	public T getEntity(String field, Object value) {
		return getEntity(tempDB, field, value);
	}

	/**
	 * Get an entity by field value
	 *
	 * @param db
	 * @param field
	 * @param value
	 * @return
	 */
	public T getEntity(SQLiteDatabase db, String field, Object value) {
		T entity = null;
		// A null field returns null without querying.
		if (field != null) {
			String selection = null;
			// Example: field cacheKey with value a"b gives cacheKey="a""b", and Integer 5 gives
			// field=5. For null or any other type the selection stays null, so every row is read
			// and the first is returned.
			if (value instanceof String) {
				// double embedded quotes so the value stays a single literal
				selection = field + "=\"" + ((String) value).replace("\"", "\"\"") + "\"";
			} else if (value instanceof Integer || value instanceof Long
					|| value instanceof Float || value instanceof Double) {
				selection = field + "=" + value;
			}
			List<T> entities = query(db, selection, null);
			// orderBy is null, so which of several matches comes first is up to SQLite.
			if (entities.size() > 0) {
				entity = entities.get(0);
			} else {
				Log.i(TAG, "there is't a module, property:" + field + " value:"
						+ value);
			}
		}
		return entity;
	}

	/**
	 * query entities from database
	 *
	 * @param selection
	 * @return
	 */
	public List<T> query(String selection, String orderBy) {
		return query(tempDB, selection, orderBy);
	}

	/**
	 * query entities from database
	 *
	 * @return
	 */
	public List<T> query(SQLiteDatabase db, String selection, String orderBy) {
		synchronized (syncFlag) {
			List<T> list = new ArrayList<T>();
			try {
				SQLiteDatabase curDB = db;
				if (null == curDB) {
					curDB = getReadableDatabase();
				}
				Cursor cursor = curDB.query(getTableName(), getColumns(),
						selection, null, null, null, orderBy);
				// Each row goes through cursorToEntity with null, so a new entity is built per
				// row; if an error occurs partway, the rows read so far are still returned.
				while (cursor.moveToNext()) {
					T t = cursorToEntity(cursor, null);
					list.add(t);
				}
				cursor.close();
				if (null == db) {
					curDB.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
	}

	/**
	 * Cursor转成实体
	 *
	 * @param cursor
	 * @return
	 */
	public abstract T cursorToEntity(Cursor cursor, T entity);

	public boolean save(T entity) {
		return save(tempDB, entity);
	}

	/**
	 * Picks update or insert by whether a row matching entityToSelection already exists.
	 */
	public boolean save(SQLiteDatabase db, T entity) {
		boolean result = false;
		if (entity == null) {
			Log.e(TAG, "this entity is null,so can not save the entity");
			result = false;
		} else {
			SQLiteDatabase curDB = db;
			try {
				int count;
				// Only the existence check is locked here; update and insert then take the same
				// lock again on their own.
				synchronized (syncFlag) {
					if (null == curDB) {
						// This connection is passed on to update or insert, which treat it as
						// caller-supplied and do not close it, so this method closes it at the
						// end.
						curDB = getReadableDatabase();
					}
					Cursor cursor = curDB.query(getTableName(), getColumns(),
							entityToSelection(entity), null, null, null, null);
					count = cursor.getCount();
					cursor.close();
				}
				if (count > 0) {
					Log.d(TAG,
							"entity has exited,so will use update method as save process");
					result = update(curDB, entity);
				} else {
					Log.d(TAG,
							"entity hasn't exited,so will use insert method as save process");
					result = insert(curDB, entity);
				}
				if (null == db) {
					curDB.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 插入
	 *
	 * @param entity
	 * @return
	 */
	public boolean insert(T entity) {
		return insert(tempDB, entity);
	}

	/**
	 * 插入
	 *
	 * @param entity
	 * @return
	 */
	public boolean insert(SQLiteDatabase db, T entity) {
		// The lock is reentrant, so the nested refreshEntity call below does not block.
		synchronized (syncFlag) {
			boolean result = false;
			if (entity == null) {
				Log.e(TAG, "this entity is null,so can not insert the entity");
				result = false;
			} else {
				SQLiteDatabase curDB = db;
				if (null == curDB) {
					curDB = getWritableDatabase();
				}
				try {
					// The new row id is not read from insert. Instead, refreshEntity re-queries by
					// entityToSelection and copies the stored id into the entity, and success
					// means that id is now positive.
					curDB.insert(getTableName(), null,
							entityToContentValues(entity));
					refreshEntity(curDB, entity);
					// Example: a new entity with id -1 and key k is inserted, refreshed to the id
					// SQLite assigned, say 12, and true is returned.
					result = entity.id > 0;
					if (null == db) {
						curDB.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}

	/**
	 * 更新
	 *
	 * @param entity
	 * @return
	 */
	public boolean update(T entity) {
		return update(tempDB, entity);
	}

	/**
	 * 更新
	 *
	 * @param entity
	 * @return
	 */
	public boolean update(SQLiteDatabase db, T entity) {
		synchronized (syncFlag) {
			boolean result = false;
			if (entity == null) {
				Log.e(TAG, "this entity is null,so can not update the entity");
				result = false;
			} else {
				SQLiteDatabase curDB = db;
				if (null == curDB) {
					curDB = getWritableDatabase();
				}
				try {
					// The values and the WHERE clause both come from the entity, so the subclass
					// clause decides which rows are overwritten; success means at least one row
					// changed.
					int updateCount = curDB.update(getTableName(),
							entityToContentValues(entity),
							entityToSelection(entity), null);
					if (null == db) {
						curDB.close();
					}
					if (updateCount > 0) {
						result = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}

	/**
	 * 删除
	 *
	 * @param id
	 * @return
	 */
	public boolean delete(int id) {
		return delete(tempDB, id);
	}

	/**
	 * 删除
	 *
	 * @param id
	 * @return
	 */
	public boolean delete(SQLiteDatabase db, int id) {
		synchronized (syncFlag) {
			boolean result = false;
			// A non-positive id returns false without touching the database.
			if (id > 0) {
				int updateCount = 0;
				try {
					SQLiteDatabase curDB = db;
					if (null == curDB) {
						curDB = getWritableDatabase();
					}
					// Matches the id column directly rather than going through entityToSelection.
					updateCount = curDB.delete(getTableName(), "id=" + id, null);
					if (null == db) {
						curDB.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (updateCount > 0) {
					result = true;
				}
			}
			return result;
		}
	}

	/**
	 * 清除
	 *
	 */
	public void clear() {
		clear(tempDB);
	}

	/**
	 * 清除
	 *
	 */
	public void clear(SQLiteDatabase db) {
		synchronized (syncFlag) {
			try {
				SQLiteDatabase curDB = db;
				if (null == curDB) {
					curDB = getWritableDatabase();
				}
				// A null WHERE clause removes every row; the table itself stays.
				curDB.delete(getTableName(), null, null);
				if (null == db) {
					curDB.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除
	 *
	 * @return
	 */
	public boolean delete(T entity) {
		return delete(tempDB, entity);
	}

	/**
	 * 删除
	 *
	 * @return
	 */
	public boolean delete(SQLiteDatabase db, T entity) {
		synchronized (syncFlag) {
			int count = 0;
			try {
				SQLiteDatabase curDB = db;
				if (null == curDB) {
					curDB = getWritableDatabase();
				}
				// Rows are chosen by the subclass's entityToSelection; true if at least one was
				// deleted.
				count = curDB.delete(getTableName(),
						entityToSelection(entity), null);
				if (null == db) {
					curDB.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count > 0 ? true : false;
		}
	}
}
