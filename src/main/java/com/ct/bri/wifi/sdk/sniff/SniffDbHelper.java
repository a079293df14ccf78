/*
 * Opens the SQLite file behind SniffInfoDao and defines four tables: main holds one row per
 * sample, wifi and cell hold child rows tied to main by mainId, and sniff stands alone. Callers go
 * through getInstance, so every DAO shares one helper. onOpen turns on foreign-key enforcement so
 * the cascade deletes declared on the child tables take effect.
 */
package com.ct.bri.wifi.sdk.sniff;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SniffDbHelper extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call and reused afterwards; later calls ignore the context
     * they pass.
     */
    private static SniffDbHelper instance = null;

    private SniffDbHelper(Context context) {
        super(context, "SDK_SniffInfo.db", null, 1);
    }

    public static SniffDbHelper getInstance(Context context) {
        if (instance == null)
            instance = new SniffDbHelper(context);
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        System.out.println("数据库第一次创建");
        // Booleans are declared with default false, which SQLite may store as 0; readers treat any
        // isUpload other than the string 'true' as not uploaded.
        database.execSQL("create table main(mainId INTEGER primary key autoincrement,timeStamp timestamp,cellId INTEGER not null default 0,rssi int not null default 0,localAreaCode INTEGER not null default 0,mcc INTEGER not null default 0,networkCode INTEGER not null default 0,age INTEGER default 0,timeAdvance INTEGER default 0,longitude decimal(20,10),latitude decimal(20,10),accuracy REAL,isUpload BOOLEAN default false)");
        // Child tables reference main with on delete cascade, so deleting a main row also drops
        // its wifi and cell rows while foreign keys are on.
        database.execSQL("create table wifi(id INTEGER primary key autoincrement,mainId INTEGER not null,mac varchar(30) not null default null,ssid varchar(30) not null default null,rssi varchar(30),isUpload BOOLEAN default false,FOREIGN KEY(mainId) REFERENCES main(mainId) on delete cascade)");
        database.execSQL("create table cell(id INTEGER primary key autoincrement,mainId INTEGER not null,cellId INTEGER not null default 0,rssi int not null default 0,isUpload BOOLEAN default false,FOREIGN KEY(mainId) REFERENCES main(mainId) on delete cascade)");
        database.execSQL("create table sniff(id INTEGER primary key autoincrement,ap int not null default 0,gps int not null default 0,cell int not null default 0,timeStamp timestamp)");
    }

    @Override
    public final void onOpen(SQLiteDatabase database) {
        super.onOpen(database);
        // SQLite leaves foreign keys off for each new connection, so this runs on every open; a
        // read-only connection skips it, as it cannot delete rows.
        if (!database.isReadOnly()) {
            database.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("ALTER TABLE sniffInfo ADD account VARCHAR(20)");
    }
}
