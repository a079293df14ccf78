/*
 * Persists the network and usage statistics of this library in a local SQLite database and reads
 * them back for sending. Callers get one shared instance through getInstance, and every public
 * method is synchronized on it and opens its own database from NetStatDBHelper, closing it before
 * returning. Event, activity and app-use rows are read newest-first in batches of up to 1000, and
 * deleteSendData removes that same newest batch. Inserts into those tables are skipped while
 * isDatabaseFull reports the file over its size cap. Every method swallows exceptions, so failed
 * writes are silently dropped and failed reads return whatever was built so far.
 */
package com.mellerex.network.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.mellerex.network.model.ActInfo;
import com.mellerex.network.model.AppUseInfo;
import com.mellerex.network.model.BaseInfo;
import com.mellerex.network.model.Event;
import com.mellerex.network.model.FlowLimit;
import com.mellerex.network.stat.NetStat;
import com.mellerex.network.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public final class ActionStatService {
   /**
    * Created lazily under lock; the Context of the first getInstance call is kept for the life of
    * the process.
    */
   private static ActionStatService instance = null;
   private static Object lock = new Object();
   private Context context;
   private NetStatDBHelper dbHelper;

   private ActionStatService(Context context) {
      this.context = context;
      this.dbHelper = new NetStatDBHelper(context);
   }

   // Builds SQL that deletes the newest 1000 rows of the given table.
   private static String buildTrimSql(String table) {
      return "delete from " + table + " where _id in (select _id from " + table + " order by  _id desc  limit 1000)";
   }

   // True when the database file is larger than 5 MB.
   private static boolean isDatabaseFull(SQLiteDatabase database) {
      Cursor cursor = null;
      // Page size times page count gives the file size; e.g. 4096-byte pages with 1281 pages is
      // 5,246,976 bytes, over the cap, while exactly 1280 pages (5,242,880) is not, because the
      // test is strict.
      long pageSize = database.getPageSize();
      boolean full = false;

      try {
         cursor = database.rawQuery("pragma page_count", null);
         long pageCount = 0L;
         if(cursor.moveToNext()) {
            pageCount = cursor.getLong(0);
         }

         if(pageCount > 0L && pageCount * pageSize > 5242880L) {
            full = true;
         }
      } catch (Exception e) {
         // On a query failure the database counts as not full, so callers still insert.
         return full;
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      return full;
   }

   public static ActionStatService getInstance(Context context) {
      // Locks on a static object rather than the class so creation is serialized even before any
      // instance exists.
      synchronized(lock) {
         if(instance == null) {
            instance = new ActionStatService(context);
         }

         return instance;
      }
   }

   /**
    * Empties every statistics table in one transaction; base_info_table is kept.
    */
   public final synchronized void clearData() {
      SQLiteDatabase database = null;

      try {
         database = this.dbHelper.getWritableDatabase();
         database.beginTransaction();
         database.delete("app_use_table", null, null);
         database.delete("event_action_table", null, null);
         database.delete("activity_action_table", null, null);
         database.delete("flow_action_table", null, null);
         database.delete("flow_limit", null, null);
         database.setTransactionSuccessful();
      } catch (Exception e) {
         // setTransactionSuccessful was not reached, so endTransaction in finally rolls back every
         // delete done so far.
         return;
      } finally {
         if(database != null) {
            database.endTransaction();
            database.close();
         }

      }
   }

   /**
    * Removes, in one transaction, the newest 1000 rows of each action table, the same window the
    * getters read with " _id desc " and limit 1000; rows inserted between reading and this call
    * shift that window. flow_limit is left alone.
    */
   public final synchronized void deleteSendData() {
      SQLiteDatabase database = null;

      try {
         database = this.dbHelper.getWritableDatabase();
         database.beginTransaction();
         String appUseSql = buildTrimSql("app_use_table");
         String eventSql = buildTrimSql("event_action_table");
         String activitySql = buildTrimSql("activity_action_table");
         String flowSql = buildTrimSql("flow_action_table");
         database.execSQL(appUseSql);
         database.execSQL(eventSql);
         database.execSQL(activitySql);
         database.execSQL(flowSql);
         database.setTransactionSuccessful();
      } catch (Exception e) {
         return;
      } finally {
         if(database != null) {
            database.endTransaction();
            database.close();
         }

      }
   }

   /**
    * Returns up to 1000 activity records, newest first; an empty list when the table is empty or
    * the query fails.
    */
   public final synchronized List getActInfoDataFromDB() {
      List list = new ArrayList();
      Cursor cursor = null;
      SQLiteDatabase database = null;

      try {
         database = this.dbHelper.getReadableDatabase();
         String[] columns = new String[]{"_id", "activity_name", "starttime", "endtime"};
         cursor = database.query("activity_action_table", columns, null, null, null, null, " _id desc ", "1000");

         while(cursor.moveToNext()) {
            ActInfo info = new ActInfo();
            // The _id value is read but not stored in ActInfo.
            cursor.getLong(cursor.getColumnIndex("_id"));
            info.activity = cursor.getString(cursor.getColumnIndex("activity_name"));
            info.startTime = cursor.getString(cursor.getColumnIndex("starttime"));
            info.endTime = cursor.getString(cursor.getColumnIndex("endtime"));
            list.add(info);
         }
      } catch (Exception e) {
         return list;
      } finally {
         if(cursor != null) {
            cursor.close();
         }

         if(database != null) {
            database.close();
         }

      }

      return list;
   }

   /**
    * The first element is always a synthetic record for the current run (runFlag 1, empty end
    * time, start time from NetStat), followed by up to 1000 stored rows newest first, so the list
    * holds at most 1001 entries and never fewer than one.
    */
   public final synchronized List getAppUseInfos() {
      List list = new ArrayList();
      AppUseInfo current = new AppUseInfo();
      current.internetAccessType = PhoneUtil.getNetConectionType(this.context);
      current.runStartTime = NetStat.runStartTime;
      current.runEndTime = "";
      current.runFlag = 1;
      list.add(current);
      Cursor cursor = null;
      SQLiteDatabase database = null;

      try {
         database = this.dbHelper.getReadableDatabase();
         cursor = database.query("app_use_table", null, null, null, null, null, " _id desc ", "1000");

         while(cursor.moveToNext()) {
            AppUseInfo info = new AppUseInfo();
            // Indexes 1 to 5 rely on app_use_table's column order from onCreate: runStartTime,
            // runEndTime, access_type, transmit_bytes (upload) and receive_bytes (download). The
            // later columns are looked up by name because an upgrade from version 4 appends them.
            info.runStartTime = cursor.getString(1);
            info.runEndTime = cursor.getString(2);
            info.internetAccessType = cursor.getString(3);
            info.upFlow = cursor.getLong(4);
            info.downFlow = cursor.getLong(5);
            info.subNetType = cursor.getString(cursor.getColumnIndex("subnet_type"));
            info.runFlag = cursor.getInt(cursor.getColumnIndex("run_flag"));
            list.add(info);
         }
      } catch (Exception e) {
         return list;
      } finally {
         if(cursor != null) {
            cursor.close();
         }

         if(database != null) {
            database.close();
         }

      }

      return list;
   }

   /**
    * Reads only the first row the query returns, with no ordering; returns null when the table is
    * empty or the read fails.
    */
   public final synchronized BaseInfo getBaseInfo() {
      BaseInfo info = null;
      SQLiteDatabase database = null;
      Cursor cursor = null;

      try {
         database = this.dbHelper.getReadableDatabase();
         cursor = database.query("base_info_table", null, null, null, null, null, null);
         if(cursor.moveToNext()) {
            info = new BaseInfo();
            // Positions 1 to 10 follow base_info_table's creation order, appid through
            // MAX_SEND_FLOW; calllog_reportTime is fetched by name since an upgrade adds it at the
            // end.
            info.appId = cursor.getShort(1);
            info.imsi = cursor.getString(2);
            info.imei = cursor.getString(3);
            info.model = cursor.getString(4);
            info.sysVersion = cursor.getString(5);
            info.pixel = cursor.getString(6);
            info.verCode = cursor.getString(7);
            info.reportTime = cursor.getLong(8);
            info.reportPeriod = cursor.getLong(9);
            info.maxSendFlow = cursor.getLong(10);
            info.callLogReportTime = cursor.getLong(cursor.getColumnIndex("calllog_reportTime"));
         }
      } catch (Exception e) {
         return info;
      } finally {
         if(cursor != null) {
            cursor.close();
         }

         if(database != null) {
            database.close();
         }

      }

      return info;
   }

   public final synchronized List getEventDataFromDB() {
      List list = new ArrayList();
      Cursor cursor = null;
      SQLiteDatabase database = null;

      try {
         database = this.dbHelper.getReadableDatabase();
         String[] columns = new String[]{"_id", "event_id", "otherMsg", "create_time", "subEvent"};
         cursor = database.query("event_action_table", columns, null, null, null, null, " _id desc ", "1000");

         while(cursor.moveToNext()) {
            Event event = new Event();
            cursor.getLong(cursor.getColumnIndex("_id"));
            event.eventID = cursor.getString(cursor.getColumnIndex("event_id"));
            event.otherMsg = cursor.getString(cursor.getColumnIndex("otherMsg"));
            event.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
            event.subEvent = cursor.getString(cursor.getColumnIndex("subEvent"));
            list.add(event);
         }
      } catch (Exception e) {
         return list;
      } finally {
         if(cursor != null) {
            cursor.close();
         }

         if(database != null) {
            database.close();
         }

      }

      return list;
   }

   /**
    * Returns the first flow_limit row as month and byte count, or null when there is none, which
    * lets a caller choose between saveFlowLimit and updateFlowLimit.
    */
   public final synchronized FlowLimit getFlowLimit() {
      FlowLimit limit = null;
      Cursor cursor = null;
      SQLiteDatabase database = null;

      try {
         database = this.dbHelper.getReadableDatabase();
         String[] columns = new String[]{"month", "flow"};
         cursor = database.query("flow_limit", columns, null, null, null, null, null);
         if(cursor.moveToNext()) {
            limit = new FlowLimit();
            limit.month = cursor.getInt(0);
            limit.bytesUsed = cursor.getLong(1);
         }
      } catch (Exception e) {
         return limit;
      } finally {
         if(cursor != null) {
            cursor.close();
         }

         if(database != null) {
            database.close();
         }

      }

      return limit;
   }

   /**
    * Fetches only the newest app_use_table row (limit "1") and, unlike getAppUseInfos, also its
    * cur_tx_bytes and cur_rx_bytes counters; null if the table is empty.
    */
   public final synchronized AppUseInfo getLastAppUseInfo() {
      AppUseInfo info = null;
      Cursor cursor = null;
      SQLiteDatabase database = null;

      try {
         database = this.dbHelper.getReadableDatabase();
         cursor = database.query("app_use_table", null, null, null, null, null, " _id desc ", "1");
         if(cursor != null && cursor.moveToNext()) {
            info = new AppUseInfo();
            info.runStartTime = cursor.getString(1);
            info.runEndTime = cursor.getString(2);
            info.internetAccessType = cursor.getString(3);
            info.upFlow = cursor.getLong(4);
            info.downFlow = cursor.getLong(5);
            info.subNetType = cursor.getString(cursor.getColumnIndex("subnet_type"));
            info.runFlag = cursor.getInt(cursor.getColumnIndex("run_flag"));
            info.curTxBytes = cursor.getLong(cursor.getColumnIndex("cur_tx_bytes"));
            info.curRxBytes = cursor.getLong(cursor.getColumnIndex("cur_rx_bytes"));
         }
      } catch (Exception e) {
         return info;
      } finally {
         if(cursor != null) {
            cursor.close();
         }

         if(database != null) {
            database.close();
         }

      }

      return info;
   }

   public final synchronized void saveActivityData(ActInfo info) {
      SQLiteDatabase database = null;
      ContentValues values = new ContentValues();
      values.put("activity_name", info.activity);
      values.put("starttime", info.startTime);
      values.put("endtime", info.endTime);

      try {
         database = this.dbHelper.getWritableDatabase();
         // Over the 5 MB cap the record is dropped without any error reaching the caller.
         if(!isDatabaseFull(database)) {
            database.insert("activity_action_table", "", values);
         }
      } catch (Exception e) {
         return;
      } finally {
         if(database != null) {
            database.close();
         }

      }
   }

   /**
    * Writes every AppUseInfo field that getLastAppUseInfo reads back; upFlow goes to
    * transmit_bytes and downFlow to receive_bytes.
    */
   public final synchronized void saveAppUseInfo(AppUseInfo info) {
      SQLiteDatabase database = null;
      ContentValues values = new ContentValues();
      values.put("runStartTime", info.runStartTime);
      values.put("runEndTime", info.runEndTime);
      values.put("access_type", info.internetAccessType);
      values.put("subnet_type", info.subNetType);
      values.put("run_flag", Integer.valueOf(info.runFlag));
      values.put("transmit_bytes", Long.valueOf(info.upFlow));
      values.put("receive_bytes", Long.valueOf(info.downFlow));
      values.put("cur_tx_bytes", Long.valueOf(info.curTxBytes));
      values.put("cur_rx_bytes", Long.valueOf(info.curRxBytes));

      try {
         database = this.dbHelper.getWritableDatabase();
         if(!isDatabaseFull(database)) {
            database.insert("app_use_table", "", values);
         }
      } catch (Exception e) {
         return;
      } finally {
         if(database != null) {
            database.close();
         }

      }
   }

   /**
    * Always inserts a new row without a size check; because getBaseInfo reads only one unordered
    * row, repeated calls leave extra rows that may never be read.
    */
   public final synchronized void saveBaseInfo(BaseInfo info) {
      SQLiteDatabase database = null;
      ContentValues values = new ContentValues();
      values.put("appid", Short.valueOf(info.appId));
      values.put("IMSI", info.imsi);
      values.put("IMEI", info.imei);
      values.put("model", info.model);
      values.put("clientOsVersion", info.sysVersion);
      values.put("pixel", info.pixel);
      values.put("appVersion", info.verCode);
      values.put("reportTime", Long.valueOf(info.reportTime));
      values.put("calllog_reportTime", Long.valueOf(info.callLogReportTime));
      values.put("reportPeroid", Long.valueOf(info.reportPeriod));
      values.put("MAX_SEND_FLOW", Long.valueOf(info.maxSendFlow));

      try {
         database = this.dbHelper.getWritableDatabase();
         database.insert("base_info_table", "", values);
      } catch (Exception e) {
         return;
      } finally {
         if(database != null) {
            database.close();
         }

      }
   }

   /**
    * SQLiteException and other exceptions are handled identically: the event is dropped.
    */
   public final synchronized void saveEventData(Event event) {
      SQLiteDatabase database = null;
      ContentValues values = new ContentValues();
      values.put("event_id", event.eventID);
      values.put("otherMsg", event.otherMsg);
      values.put("create_time", event.createTime);
      values.put("subEvent", event.subEvent);

      try {
         database = this.dbHelper.getWritableDatabase();
         if(!isDatabaseFull(database)) {
            database.insert("event_action_table", "", values);
         }
      } catch (SQLiteException e) {
         return;
      } catch (Exception e) {
         return;
      } finally {
         if(database != null) {
            database.close();
         }

      }
   }

   /**
    * Inserts unconditionally; a second call adds another row while getFlowLimit still reads just
    * one.
    */
   public final synchronized void saveFlowLimit(FlowLimit limit) {
      SQLiteDatabase database = null;
      ContentValues values = new ContentValues();
      values.put("month", Integer.valueOf(limit.month));
      values.put("flow", Long.valueOf(limit.bytesUsed));

      try {
         database = this.dbHelper.getWritableDatabase();
         database.insert("flow_limit", "", values);
      } catch (Exception e) {
         return;
      } finally {
         if(database != null) {
            database.close();
         }

      }
   }

   /**
    * Updates every row in base_info_table (no where clause) and only the IMSI, version and
    * reporting fields; appid, IMEI, model, OS version and pixel keep their stored values.
    */
   public final synchronized void updateBaseInfo(BaseInfo info) {
      SQLiteDatabase database = null;
      ContentValues values = new ContentValues();
      values.put("IMSI", info.imsi);
      values.put("appVersion", info.verCode);
      values.put("reportTime", Long.valueOf(info.reportTime));
      values.put("calllog_reportTime", Long.valueOf(info.callLogReportTime));
      values.put("reportPeroid", Long.valueOf(info.reportPeriod));
      values.put("MAX_SEND_FLOW", Long.valueOf(info.maxSendFlow));

      try {
         database = this.dbHelper.getWritableDatabase();
         database.update("base_info_table", values, null, null);
      } catch (Exception e) {
         return;
      } finally {
         if(database != null) {
            database.close();
         }

      }
   }

   /**
    * Overwrites month and flow in every flow_limit row; if the table is empty nothing is written,
    * so a limit must first exist through saveFlowLimit.
    */
   public final synchronized void updateFlowLimit(FlowLimit limit) {
      SQLiteDatabase database = null;
      ContentValues values = new ContentValues();
      values.put("month", Integer.valueOf(limit.month));
      values.put("flow", Long.valueOf(limit.bytesUsed));

      try {
         database = this.dbHelper.getWritableDatabase();
         database.update("flow_limit", values, null, null);
      } catch (Exception e) {
         return;
      } finally {
         if(database != null) {
            database.close();
         }

      }
   }
}
