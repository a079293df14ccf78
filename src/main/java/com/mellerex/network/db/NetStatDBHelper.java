/*
 * Defines the schema of netstat.db at version 5 and migrates older versions for ActionStatService.
 * Databases older than version 4 are dropped and rebuilt, losing their data, while version 4 keeps
 * its rows and gains five columns.
 */
package com.mellerex.network.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NetStatDBHelper extends SQLiteOpenHelper {

   public NetStatDBHelper(Context context) {
      super(context, "netstat.db", null, 5);
   }

   @Override
   public void onCreate(SQLiteDatabase database) {
      // Every data column is declared BLOB, which gives no type affinity, so SQLite stores each
      // value with the type it was bound with and the cursor getters convert on read.
      database.execSQL("CREATE TABLE base_info_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, appid BLOB,IMSI BLOB,IMEI BLOB,model BLOB,clientOsVersion BLOB,pixel BLOB,appVersion BLOB,reportTime BLOB,reportPeroid BLOB,MAX_SEND_FLOW BLOB,calllog_reportTime BLOB)");
      database.execSQL("CREATE TABLE flow_action_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, receive_bytes BLOB,transmit_bytes BLOB,run_time BLOB,access_type BLOB,flow_Type BLOB)");
      database.execSQL("CREATE TABLE event_action_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id BLOB,otherMsg BLOB,create_time BLOB,subEvent BLOB)");
      database.execSQL("CREATE TABLE activity_action_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, activity_name BLOB,starttime BLOB,endtime BLOB)");
      database.execSQL("CREATE TABLE app_use_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, runStartTime BLOB,runEndTime BLOB,access_type BLOB,transmit_bytes BLOB,receive_bytes BLOB,subnet_type BLOB,run_flag BLOB,cur_tx_bytes BLOB,cur_rx_bytes BLOB)");
      database.execSQL("CREATE TABLE flow_limit(_id INTEGER PRIMARY KEY AUTOINCREMENT, month BLOB,flow BLOB)");
   }

   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      // Below version 4 all tables, including stat_table that onCreate no longer makes, are
      // dropped and onCreate rebuilds the current schema.
      if(oldVersion < 4) {
         database.execSQL("DROP TABLE IF EXISTS stat_table");
         database.execSQL("DROP TABLE IF EXISTS base_info_table");
         database.execSQL("DROP TABLE IF EXISTS flow_action_table");
         database.execSQL("DROP TABLE IF EXISTS event_action_table");
         database.execSQL("DROP TABLE IF EXISTS activity_action_table");
         database.execSQL("DROP TABLE IF EXISTS app_use_table");
         database.execSQL("DROP TABLE IF EXISTS flow_limit");
         this.onCreate(database);
      } else if(oldVersion == 4) {
         // ALTER TABLE appends these columns after the existing ones, which is why
         // ActionStatService looks them up by name rather than by position.
         database.execSQL("ALTER TABLE base_info_table ADD COLUMN calllog_reportTime  BLOB");
         database.execSQL("ALTER TABLE app_use_table ADD COLUMN subnet_type  BLOB");
         database.execSQL("ALTER TABLE app_use_table ADD COLUMN run_flag  BLOB");
         database.execSQL("ALTER TABLE app_use_table ADD COLUMN cur_tx_bytes  BLOB");
         database.execSQL("ALTER TABLE app_use_table ADD COLUMN cur_rx_bytes  BLOB");
      }

   }
}
