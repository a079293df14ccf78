/*
 * Creates and versions SQLite tables for classes marked with @Table, building each column from the
 * class's @Column fields. The database name, auto-creation flag and class filter come first from
 * the static config map and otherwise from the app's manifest meta-data. Entity classes are found
 * once by scanning the app's dex file. That list, the table names, the column lists and the set of
 * tables already checked are all kept in static fields, so every instance shares them. Callers get
 * a database through getWritableDatabase or getReadableDatabase with an entity class. These first
 * call createTable, which rebuilds the table when it is missing or its annotated version is newer
 * than the one stored in the info table.
 */
package com.telmerex.globalLibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.TextUtils;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.PlayModel;

import dalvik.system.DexFile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * These keys are used both in the static config map and as manifest meta-data names.
	 */
	public static final String AUTOCREATE = "AUTOCREATE";
	public static final String DB_NAME = "DB_NAME";
	public static final String DB_VERSION = "DB_VERSION";
	public static final String DB_FILTER = "DB_FILTER";

	private static final String TABLE_EXIST_SQL = "select count(*) from sqlite_master where type='table' and name='%s'";

	private static Map<Class<?>, List<ColumnAttribute>> tableAttributes = new HashMap<Class<?>, List<ColumnAttribute>>();
	private static Map<Class<?>, String> tableNameMap = new HashMap<Class<?>, String>();
	private Context mContext = null;
	/**
	 * Filled by the first call to getAllEntityClass and reused afterwards, even when that scan
	 * stopped early on an exception.
	 */
	private static List<Class<?>> allEntityClasses = null;
	/**
	 * Names of tables already created or checked in this process; createTable skips any name found
	 * here.
	 */
	private static final HashSet<String> CREATE_TABLE_NAME = new HashSet<String>();
	/**
	 * Values set here win over manifest meta-data.
	 */
	private final static Map<String, Object> cfgMap = new HashMap<String, Object>();
	public static void setDatabaseConfig(String cfgName, Object value){
		cfgMap.put(cfgName, value);
	}
	
	public static Object getDatabaseConfig(String cfgName){
		Object obj = null;
		if(cfgMap.containsKey(cfgName)){
			obj = cfgMap.get(cfgName);
		}
		return obj;
	}
	
	public DatabaseHelper(Context context) {
		// Name and version are resolved before the helper is built, so any config must be set
		// before construction.
		super(context, getDbName(context), null, getDbVersion(context));
		this.mContext = context;
	}
	
	protected static String getDbName(Context context){
		String dbName = null;
		// A config value is turned into text with toString. An empty result falls through to the
		// manifest, then to application.db.
		if(getDatabaseConfig(DB_NAME) != null)dbName = getDatabaseConfig(DB_NAME).toString();
		if(TextUtils.isEmpty(dbName)){
			Bundle appBundle = getAppMetaData(context);
			if(appBundle == null) dbName = null;
			else dbName = appBundle.getString(DB_NAME);
		}

		if (TextUtils.isEmpty(dbName)) {
			dbName = "application.db";
		}
		return dbName;
	}

    private static Bundle getAppMetaData(Context context) {
        Bundle appBundle = null;
        try {
            // Returns null when the package cannot be found, and callers then use their defaults.
            appBundle = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appBundle;
    }

	// The configured version is read but the database version is always 4
	private static int getDbVersion(Context context){
		int dbVersion = -1;
		Object obj = getDatabaseConfig(DB_VERSION);
		// Only an Integer config counts. Otherwise, or when it is not positive, the manifest value
		// is read, which Bundle.getInt gives as 0 when absent.
		if(obj instanceof Integer){
			dbVersion = Integer.parseInt(obj.toString());
		}
		
		if(dbVersion <= 0){
			Bundle appBundle = getAppMetaData(context);
			if(appBundle == null) dbVersion = 0;
			else dbVersion = appBundle.getInt(DB_VERSION);
		}
		
		return 4;
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Versions 1 and 2 get all the added columns (an ALTER for a column that is there already
		// fails and ends that entity's list), version 3 the MusicInfo ones; onCreate then creates
		// any tables still missing.
		List<Class<?>> list = getAllEntityClass(mContext);
		for (Class<?> entity : list) {
			System.out.println("onUpgrade"+getTableName(entity));
			if (oldVersion ==1 || oldVersion == 2) {
				
				final String tableName = getTableName(entity);
				if (newVersion >=1) {
					try {
						if (entity == PlayModel.class) {
							System.out.println("onUpgrade add PlayModel");
							db.execSQL("alter table "+tableName+" add trackPrice char(30)");
							db.execSQL("alter table "+tableName+" add listenPrice char(30)");
							db.execSQL("alter table "+tableName+" add vipListenFree char(30)");
							db.execSQL("alter table "+tableName+" add trackId char(30)");
							db.execSQL("alter table "+tableName+" add buzzPrice char(30)");
							db.execSQL("alter table "+tableName+" add isCanListen char(30)");
							db.execSQL("alter table "+tableName+" add buzzMdmcId char(30)");
							db.execSQL("alter table "+tableName+" add appClientvalid char(30)");
							
						}
						if (entity == DownloadInfo.class) {
							System.out.println("onUpgrade add DownloadInfo");
							db.execSQL("alter table "+tableName+" add trackId char(40)");
							db.execSQL("alter table "+tableName+" add needSubscribe INTEGER default 0");
							db.execSQL("alter table "+tableName+" add trackPrice char(30)");
							db.execSQL("alter table "+tableName+" add vipListenFree char(30)");
						}
						if (entity == MusicInfo.class) {
							System.out.println("onUpgrade add MusicInfo");
							db.execSQL("alter table "+tableName+" add isFilter char(30)");
							db.execSQL("alter table "+tableName+" add addTime char(30)");	
							db.execSQL("alter table "+tableName + " add bit INTEGER default 0");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (oldVersion == 3) {
				
				final String tableName = getTableName(entity);
				if (newVersion >=4) {
					try {
						if (entity == MusicInfo.class) {
							System.out.println("onUpgrade add MusicInfo");
							db.execSQL("alter table "+tableName+" add isFilter char(30)");
							db.execSQL("alter table "+tableName+" add addTime char(30)");	
							db.execSQL("alter table "+tableName + " add bit INTEGER default 0");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Tables are only created here when auto-creation is enabled; otherwise new entity tables
		// wait for createTable.
		onCreate(db);
	}

	private List<Class<?>> getAllEntityClass(Context context) {
		List<Class<?>> entityClassList;
		if(allEntityClasses !=null){
			entityClassList = allEntityClasses;
		}else{
			entityClassList = new ArrayList<Class<?>>();
			try {
				String dbFilter = null;
				if(getDatabaseConfig(DB_FILTER) != null)dbFilter = getDatabaseConfig(DB_FILTER).toString();
				if(dbFilter == null){
					Bundle appBundle = getAppMetaData(context);
					if(appBundle == null) dbFilter = null;
					else dbFilter = appBundle.getString(DB_FILTER);
				}
				
				// A missing or blank filter takes every class. Otherwise find() keeps classes
				// whose name contains a match anywhere, e.g. the pattern model keeps a.model.Song.
				Pattern filter = null;
				if (dbFilter != null && dbFilter.trim().length() != 0) {
					filter = Pattern.compile(dbFilter);
				}
	
				String sourcePath = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), 0).sourceDir;
				DexFile df = new DexFile(sourcePath);
				for (Enumeration<String> iterator = df.entries(); iterator.hasMoreElements();) {
					String className = iterator.nextElement();
					if (className.startsWith("android"))
						continue;
					if(filter == null || filter.matcher(className).find()){
						// Loading with initialize set to true runs the static initializer of each
						// class that passes the filter, during the scan itself.
						Class<?> class_ = Class.forName(className, true, context.getClass().getClassLoader());
						if (class_ != null && class_.getAnnotation(Table.class) != null) {
							entityClassList.add(class_);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			allEntityClasses = entityClassList;
		}

		return entityClassList;
	}

	/**
	 * 获得表名称
	 */
	public static String getTableName(Class<?> tableClass){
		String tableName = null;
		// Names are cached per class. A class without @Table returns null and is not cached, and a
		// blank name becomes the simple class name, e.g. class Song gives table Song.
		if(tableNameMap.containsKey(tableClass)){
			tableName = tableNameMap.get(tableClass);
		}
		if(TextUtils.isEmpty(tableName)){
			Table table = tableClass.getAnnotation(Table.class);
			if(table != null){
				tableName = table.name();
				if(tableName == null || tableName.trim().length() <= 0){
					tableName = tableClass.getSimpleName();
				}
				
				tableNameMap.put(tableClass, tableName);
			}
		}
		return tableName;
	}
	
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// Runs each entity's CREATE TABLE IF NOT EXISTS and records its annotated version, so
		// later createTable calls find it current.
		if(isAutoCreateTable(mContext)){
			List<Class<?>> classList = getAllEntityClass(mContext);
			for (Class<?> _class : classList) {
				final String sql = getTableCreateSql(_class);
				if(!TextUtils.isEmpty(sql)){
					sqLiteDatabase.execSQL(sql);
					
					//更新表信息
					saveTableInfo(sqLiteDatabase, _class);
				}
			}
		}

	}

	private void saveTableInfo(SQLiteDatabase db, Class<?> _class){
		String tableName = getTableName(_class);
		CREATE_TABLE_NAME.add(tableName);
		if(!TextUtils.isEmpty(tableName)){
			// The info table is created in the same open database, so this works while onCreate
			// still holds it.
			final String infoSql = getTableCreateSql(TableInfo.class);
			if(!TextUtils.isEmpty(infoSql)) db.execSQL(infoSql);
			final String table_name = getTableName(TableInfo.class);
			ContentValues values = new ContentValues();
			values.put("table_version", getTableVersion(_class));
			// Update first and insert only when no row matched, so each table keeps one version
			// row.
			if(db.update(table_name, values, "table_name=?", new String[]{tableName}) == 0){
				values.put("table_name", tableName);
				db.insert(table_name, null, values);
			}
		}
	}
	
	protected static boolean isAutoCreateTable(Context context){
		Object obj = getDatabaseConfig(AUTOCREATE);
		if(obj == null){
			Bundle appBundle = getAppMetaData(context);
			if(appBundle == null) obj = null;
			else obj = appBundle.getBoolean(AUTOCREATE);
		}
		// Only a Boolean true enables auto-creation. Bundle.getBoolean gives false for a missing
		// key, so the default is off.
		return obj != null && obj instanceof Boolean && Boolean.parseBoolean(obj.toString());
	}

	private String getTableCreateSql(Class<?> tableClass){
		List<ColumnAttribute> attributeList = getTableColumn(tableClass);
		String sql = null;
		if(attributeList != null && !attributeList.isEmpty()){
			StringBuilder builder = new StringBuilder();
	        List<String> primarieys = new ArrayList<String>();
        	boolean find_auto = false;
        	// Columns are joined with commas in the order getDeclaredFields returns. For example,
        	// int id and String title give id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT.
        	for (ColumnAttribute columnAttribute : attributeList) {
				if(builder.length() > 0) builder.append(",");
				builder.append(columnAttribute.name).append(" ").append(columnAttribute.type);
				if(columnAttribute.primary) primarieys.add(columnAttribute.name);
				if(columnAttribute.autoincrement){
					find_auto = true;
					// An autoincrement column gets its key inline and skips both length and
					// default.
					builder.append(" PRIMARY KEY AUTOINCREMENT");
				}else{
					if(columnAttribute.length > 0){
						// The length is written after the type, e.g. INTEGER(4) for an int field.
						builder.append("(").append(columnAttribute.length).append(")");
					}
					if(!TextUtils.isEmpty(columnAttribute.defaultValue)){
						builder.append(" default ").append(columnAttribute.defaultValue);
					}
				}
			}
        	// A table-level key is added only when no column was autoincrement. Primary fields a
        	// and b give , PRIMARY KEY(a,b), with the trailing comma from the loop removed first.
        	if(!primarieys.isEmpty() && !find_auto){
        		builder.append(", PRIMARY KEY(");
        		for(String primarieyName : primarieys){
        			builder.append(primarieyName).append(",");
        		}
        		builder.deleteCharAt(builder.length() - 1);
        		builder.append(")");
        	}else if(builder.lastIndexOf(",") == builder.length() - 1){
        		builder.deleteCharAt(builder.length() - 1);
			}
        	
        	// IF NOT EXISTS leaves an existing table untouched, so callers that need a rebuild
        	// drop the table first.
        	sql = "CREATE TABLE IF NOT EXISTS "+getTableName(tableClass) +"("+builder.toString()+")";
		}
		return sql;
	}
	
	public List<ColumnAttribute> getTableColumn(Class<?> tableClass){
		List<ColumnAttribute> columnList = null;
		// Column lists are cached per class, including empty ones for classes without a @Column
		// field, which make getTableCreateSql return null.
		if(tableAttributes.containsKey(tableClass))
			columnList = tableAttributes.get(tableClass);
		if(columnList == null && tableClass != null){
			columnList = new ArrayList<ColumnAttribute>();
			for(Field field : tableClass.getDeclaredFields()){
				Column column = field.getAnnotation(Column.class);
				if(column != null){
					columnList.add(new ColumnAttribute(field, column));
				}
			}
			
			tableAttributes.put(tableClass, columnList);
		}

		return columnList;
	}
	
	public void saveTableInfo(Class<?> _class){
		// Asking for the database through TableInfo.class makes sure the info table exists before
		// writing. The database is closed afterwards.
		SQLiteDatabase db = getWritableDatabase(TableInfo.class);
		saveTableInfo(db, _class);
		db.close();
	}
	
	public synchronized SQLiteDatabase getWritableDatabase(Class<?> tableClass) {
		// Ensures the entity's table is created or rebuilt before the database is handed out.
		createTable(tableClass);
		return getWritableDatabase();
	}
	
	public synchronized SQLiteDatabase getReadableDatabase(Class<?> tableClass) {
		createTable(tableClass);
		return super.getReadableDatabase();
	}
	
	//创建表
	public void createTable(Class<?> tableClass){
		final String table_name = getTableName(tableClass);
		if(!CREATE_TABLE_NAME.contains(table_name)){
			// The table named exist_table_info is never versioned; it is only created when
			// missing.
			if("exist_table_info".equals(table_name)){
				if(!tableIsExist(table_name)){
					final String createSql = getTableCreateSql(tableClass);
					if(!TextUtils.isEmpty(createSql)){
						SQLiteDatabase db = getWritableDatabase();
						db.execSQL("DROP TABLE IF EXISTS "+table_name);
						db.execSQL(createSql);
						db.close();
						CREATE_TABLE_NAME.add(table_name);
					}
				}else{
					CREATE_TABLE_NAME.add(table_name);
				}
			}else{
				// A missing table, or a stored version lower than the annotated one, drops the
				// table with all its rows and recreates it. For example, stored 1 and @Table
				// version 2 rebuilds it, and with no stored row the stored version reads as -1.
				if(!tableIsExist(table_name) || getExistTableVersion(tableClass) < getTableVersion(tableClass)){
					final String createSql = getTableCreateSql(tableClass);
					if(!TextUtils.isEmpty(createSql)){
						SQLiteDatabase db = getWritableDatabase();
						db.execSQL("DROP TABLE IF EXISTS "+table_name);
						db.execSQL(createSql);
						db.close();
						// Records the new version, which also adds the name to CREATE_TABLE_NAME.
						saveTableInfo(tableClass);
					}
				}else{
					CREATE_TABLE_NAME.add(table_name);
				}
			}
		}
	}
	
	//判断表是否存在
	public boolean tableIsExist(String tableName){
		boolean result = false;
		if(!TextUtils.isEmpty(tableName)){
			final String mSql = String.format(
					TABLE_EXIST_SQL, tableName);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getReadableDatabase();
				cursor = db.rawQuery(mSql, null);
				// The count over sqlite_master is above zero only when a table with that exact
				// name exists. Any error is printed and reported as false.
				if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor != null){
					cursor.close();
					cursor = null;
				}
				
				if(db != null){
					db.close();
					db = null;
				}
			}
		}
		return result;
	}
	
	//获得表对应的版本号
	public int getExistTableVersion(Class<?> tableClass){
		int version = -1;
		final String table_name = getTableName(tableClass);
		if(!TextUtils.isEmpty(table_name)){
			// Opening through TableInfo.class creates the info table first if needed. A table with
			// no row there yields -1.
			SQLiteDatabase db = getReadableDatabase(TableInfo.class);
			Cursor cursor = db.query(getTableName(TableInfo.class), new String[] {
					"table_version" }, "table_name=?", 
					new String[] {table_name }, null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				version = cursor.getInt(cursor.getColumnIndex("table_version"));
			}
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			if(db != null){
				db.close();
				db = null;
			}
		}
		return version;
	}
	
	//获得表对应的版本号
	public static int getTableVersion(Class<?> tableClass){
		// Returns -1 for a class without @Table.
		int version = -1;
		Table table = tableClass.getAnnotation(Table.class);
		if(table != null){
			version = table.version();
		}
		return version;
	}
}
