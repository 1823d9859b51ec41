/*
 * Creates and versions the local SQLite file that holds cached machine records. onCreate builds
 * the machine table from the column names in the nested Machine class, and SQLOperate uses the
 * same names for its queries. When VERSION rises, onUpgrade drops the table and rebuilds it empty.
 */
package com.galneto.haiermofang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static String DB_NAME = "haier.sqlite";
    /**
     * Raising this number makes Android call onUpgrade on existing installs, which deletes all
     * stored machines.
     */
    private static int VERSION = 2;

    public DBHelper(Context context) {
        // 创建数据库文件
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建数据表
        db.execSQL("CREATE TABLE " + Machine.TABLE + "(id integer primary key autoincrement,"
                + " " + Machine.MACHINE_UUID + " varchar(20)," + Machine.MACHINE_PASS + " " +
                "varchar(20)," + Machine.MACHINE_NAME + " varchar(20)," + Machine.IP + " varchar" +
                "(20)," + Machine.MACHINE_MODE + " varchar(20)," + Machine.MACHINE_LOC + " " +
                "varchar(20)," + Machine.ICON_NAME + " varchar(20)," + Machine.IS_ONLINE + " " +
                "integer," + Machine.IS_BIND + " integer" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 升级数据库：删除旧表后重建
        db.execSQL("DROP TABLE IF EXISTS machine");
        onCreate(db);
    }


    /**
     * These are column-name constants only. This class is not the entities.Machine object that
     * SQLOperate reads and writes.
     */
    public final static class Machine {
        public final static String TABLE = "machine";
        public final static String ID = "id";
        public final static String MACHINE_UUID = "machineUUID";
        public final static String MACHINE_PASS = "machinePass";
        public final static String MACHINE_NAME = "machineName";
        public final static String IP = "ip";
        public final static String MACHINE_MODE = "machineMode";
        public final static String MACHINE_LOC = "machineLoc";
        public final static String ICON_NAME = "iconName";
        public final static String IS_ONLINE = "isOnline";
        public final static String IS_BIND = "isBind";
    }

}
