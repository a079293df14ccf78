/*
 * Stores sniffed samples in SQLite and hands back batches that still need uploading. saveMain
 * writes a MainInfo as one main row plus child wifi and cell rows. queryPending reads up to 50
 * samples not yet uploaded, rebuilding each through loadMain, loadWifis and loadCells, and records
 * the highest mainId seen in the static maxMainId. markUploaded then sets isUpload to 'true' for
 * rows at or below a given id, and deleteUploaded removes those rows. Query failures are logged
 * and become empty or partial results instead of exceptions.
 */
package com.ct.bri.wifi.sdk.sniff;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SniffInfoDao {
    /**
     * Shared by every instance and only ever raised, by queryPending; nothing here resets it, so
     * it holds the largest pending mainId read since the class loaded.
     */
    public static int maxMainId = 0;
    private Context context;
    private SniffDbHelper dbHelper;
    private SQLiteDatabase database;

    public SniffInfoDao(Context context) {
        this.context = context;
        this.dbHelper = SniffDbHelper.getInstance(context);
        // One writable connection is opened per DAO and reused by every method.
        this.database = this.dbHelper.getWritableDatabase();
    }

    private List loadCells(SQLiteDatabase db, int mainId) {
        Cursor cursor = null;
        String sql = "select * from cell where mainId=" + mainId;
        List cells = new ArrayList();

        try {
            cursor = db.rawQuery(sql, (String[])null);

            while(cursor.moveToNext()) {
                CellInfo cell = new CellInfo();
                // Columns follow the cell schema: 0 id, 1 mainId, 2 cellId, 3 rssi; the first two
                // are read but not kept.
                cursor.getInt(0);
                cursor.getInt(1);
                cell.setCellId(cursor.getInt(2));
                cell.setRssi(cursor.getInt(3));
                cells.add(cell);
            }

            return cells;
        } catch (Exception e) {
            Log.i("xmlInfo", "sniffInfoDao getCellListByMainId exception" + e.toString());
            return cells;
        } finally {
            closeCursor(cursor);
        }
    }

    private static void closeCursor(Cursor cursor) {
        if(cursor != null) {
            cursor.close();
        }

    }

    /**
     * Any exception, including one from a null text, makes this report false.
     */
    private static boolean isGbkEncodable(String text) {
        boolean encodable = false;

        try {
            if(Charset.forName("GBK").newEncoder().canEncode(text)) {
                encodable = true;
            }
        } catch (Exception e) {
        }

        return encodable;
    }

    private MainInfo loadMain(SQLiteDatabase db, int mainId) {
        String sql = "select * from main where mainId=" + mainId;
        MainInfo mainInfo = null;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, (String[])null);
            // Only the first matching row is used. With no row the method returns null; on an
            // error it returns whatever was built so far, which may be null.
            if(cursor.moveToNext()) {
                mainInfo = new MainInfo();
                cursor.getInt(cursor.getColumnIndex("mainId"));
                mainInfo.setTimeStamp(cursor.getString(cursor.getColumnIndex("timeStamp")));
                // Indices 2 to 11 follow the column order of the main table's create statement,
                // cellId through accuracy; isUpload at index 12 is not read.
                mainInfo.setCellId(cursor.getInt(2));
                mainInfo.setRssi(cursor.getInt(3));
                mainInfo.setLocalAreaCode(cursor.getInt(4));
                mainInfo.setMcc(cursor.getInt(5));
                mainInfo.setNetworkCode(cursor.getInt(6));
                mainInfo.setAge(cursor.getInt(7));
                mainInfo.setTimeAdvance(cursor.getInt(8));
                mainInfo.setLongitude(cursor.getDouble(9));
                mainInfo.setLatitude(cursor.getDouble(10));
                mainInfo.setAccuracy(cursor.getFloat(11));
                mainInfo.setWifiList(this.loadWifis(db, mainId));
                mainInfo.setCellList(this.loadCells(db, mainId));
                return mainInfo;
            }
        } catch (Exception e) {
            Log.i("xmlInfo", "sniffInfoDao getMainbean exception " + e.toString());
            return mainInfo;
        } finally {
            closeCursor(cursor);
        }

        return mainInfo;
    }

    private List loadWifis(SQLiteDatabase db, int mainId) {
        Cursor cursor = null;
        String sql = "select * from wifi where mainId=" + mainId;
        List wifis = new ArrayList();

        try {
            cursor = db.rawQuery(sql, (String[])null);

            while(cursor.moveToNext()) {
                WifiInfo2 wifi = new WifiInfo2();
                cursor.getInt(0);
                cursor.getInt(1);
                wifi.setMac(cursor.getString(2));
                wifi.setSsid(cursor.getString(3));
                // Columns 2 to 4 are mac, ssid and rssi; rssi is read as text to match its varchar
                // column and WifiInfo2's String field.
                wifi.setRssi(cursor.getString(4));
                wifis.add(wifi);
            }

            return wifis;
        } catch (Exception e) {
            Log.i("xmlInfo", "sniffInfoDao getWifiListByMainId exception" + e.toString());
            return wifis;
        } finally {
            closeCursor(cursor);
        }

    }

    public final void deleteUploaded() {
        try {
            // Child rows are deleted by their own flag, and with foreign keys on they are also
            // removed by cascade when their main row goes.
            this.database.execSQL("delete from main where isUpload = 'true'");
            this.database.execSQL("delete from wifi where isUpload = 'true'");
            this.database.execSQL("delete from cell where isUpload = 'true'");
            Log.i("xmlInfo", "sniffInfoDao delete finished");
        } catch (Exception e) {
            Log.i("xmlInfo", "sniffInfoDao delete exception " + e.toString());
        }
    }

    /**
     * Marks every row whose mainId is at or below the argument, in all three tables; for example
     * markUploaded(9) flags main rows 1 through 9 and their wifi and cell rows.
     */
    public final void markUploaded(int maxMainId){
        try {
            this.database.execSQL("update main set isUpload = 'true' where mainId <= " + maxMainId);
            this.database.execSQL("update wifi set isUpload = 'true' where mainId <= " + maxMainId);
            this.database.execSQL("update cell set isUpload = 'true' where mainId <= " + maxMainId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveMain(MainInfo mainInfo) {
        ContentValues values = new ContentValues();
        values.put("timeStamp", mainInfo.getTimeStamp());
        values.put("cellId", mainInfo.getCellId());
        values.put("rssi", mainInfo.getRssi());
        values.put("localAreaCode", mainInfo.getLocalAreaCode());
        values.put("mcc", mainInfo.getMcc());
        values.put("networkCode", mainInfo.getNetworkCode());
        values.put("age", mainInfo.getAge());
        values.put("timeAdvance", mainInfo.getTimeAdvance());
        values.put("longitude", mainInfo.getLongitude());
        values.put("latitude", mainInfo.getLatitude());
        values.put("accuracy", mainInfo.getAccuracy());

        try {
            // Skip the record if one with the same location is already stored
            String[] location = new String[]{"" + mainInfo.getLongitude(), "" + mainInfo.getLatitude()};
            Cursor mainCursor = this.database.query("main", (String[])null, "longitude=? and latitude=? ", location, (String)null, (String)null, (String)null);
            if(mainCursor.moveToFirst()) {
                mainCursor.close();
                return;
            } else {
                // insertOrThrow throws if the insert fails. The outer catch swallows that, so
                // nothing else is written.
                long newMainId = this.database.insertOrThrow("main", "mainId", values);
                // 数据库操作 - 关闭游标
                mainCursor.close();
                // A null wifi or cell list throws here or below, which ends the save after the
                // main row is already stored.
                List wifiList = mainInfo.getWifiList();
                List cellList = mainInfo.getCellList();
                Iterator wifiIterator = wifiList.iterator();

                Object[] bindArgs;
                while(wifiIterator.hasNext()) {
                    WifiInfo2 wifi = (WifiInfo2)wifiIterator.next();
                    // Access points whose SSID is null or cannot be encoded as GBK are skipped.
                    if (isGbkEncodable(wifi.getSsid())) {
                        // Five values bind to the wifi columns after the null id: mainId, mac,
                        // ssid, rssi and isUpload false.
                        bindArgs = new Object[]{newMainId, wifi.getMac(), wifi.getSsid(), wifi.getRssi(), false};
                        // 数据库操作 - 查询打开
                        Cursor wifiCursor = this.database.query("wifi", (String[]) null, "mac=? and mainId=? and ssid=?", new String[]{wifi.getMac(), String.valueOf(newMainId), wifi.getSsid()}, (String) null, (String) null, (String) null);
                        // Skips a repeat of a mac and ssid pair already saved under this new main
                        // row, so duplicates within one list are stored once.
                        if (!wifiCursor.moveToFirst()) {
                            this.database.execSQL("insert into wifi values (null,?,?,?,?,?)", bindArgs);
                        }

                        // 数据库操作 - 查询关闭
                        wifiCursor.close();
                    }
                }

                Iterator cellIterator = cellList.iterator();

                while(cellIterator.hasNext()) {
                    CellInfo cell = (CellInfo)cellIterator.next();
                    bindArgs = new Object[]{newMainId, cell.getCellId(), cell.getRssi(), false};
                    // Cells are inserted without a duplicate check, using the same null-id pattern
                    // as wifi rows.
                    this.database.execSQL("insert into cell values (null,?,?,?,?)", bindArgs);
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Counts main rows only and returns 0 when the query fails.
     */
    public final int countNotUploaded() {
        int count = 0;
        Cursor cursor = null;
        String sql = "SELECT count(*) from main where isUpload != 'true'";

        try {
            cursor = this.database.rawQuery(sql, (String[])null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.i("xmlInfo", "sniffInfoDao getDbCount exception " + e.toString());
            return count;
        } finally {
            closeCursor(cursor);
        }

        return count;
    }

    public final List queryPending() {
        Cursor cursor = null;
        // Offset 0 means no paging: until rows are marked uploaded, repeated calls keep returning
        // pending rows from the start.
        String sql = "select mainId from main where isUpload != 'true' limit 50 offset 0";
        List pending = new ArrayList();

        try {
            // For each row the loop first raises maxMainId and then appends loadMain's result,
            // which is null if that sample cannot be read. For example, pending ids 4, 5 and 6
            // with maxMainId at 2 leave it at 6 and give a list of three samples.
            for(cursor = this.database.rawQuery(sql, (String[])null); cursor.moveToNext(); pending.add(this.loadMain(this.database, cursor.getInt(0)))) {
                int mainId;
                if((mainId = cursor.getInt(0)) > maxMainId) {
                    maxMainId = mainId;
                }
            }

            return pending;
        } catch (Exception e) {
            Log.i("xmlInfo", "sniffInfoDao query exception " + e.toString());
            return pending;
        } finally {
            closeCursor(cursor);
        }
    }
}
