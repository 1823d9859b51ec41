/*
 * Provides the app's read and write operations on the local machine table, converting between
 * table rows and entities.Machine objects. Every public method opens its own database through
 * DBHelper and closes it before returning, so no connection is kept between calls. Rows are keyed
 * by machineUUID, which holds getMachineID12() on write; on read, machineID16 is rebuilt by
 * joining the UUID and the password. saveMachine always inserts, so callers that want one row per
 * machine call isExsitMachine first and updateMachine otherwise.
 */
package com.galneto.haiermofang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galneto.haiermofang.entities.Machine;

import java.util.ArrayList;
import java.util.List;

public class SQLOperate {
    /**
     * One helper serves all calls. Each method still asks it for a fresh database and closes that
     * database itself.
     */
    private DBHelper helper;

    public SQLOperate(Context con) {
        helper = new DBHelper(con);
    }

    /**
     * Both close helpers accept null, so callers can pass a cursor or database without checking it
     * first.
     */
    private void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    private void close(SQLiteDatabase db) {
        if (db != null)
            db.close();
    }

    // 清空所有设备列表
    public void clearMachine() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Passing null for both the where clause and its arguments deletes every row.
        db.delete(DBHelper.Machine.TABLE, null, null);
        close(db);
    }

    // 删除一个设备
    public void deleteMachine(String uuid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Every row with this UUID is removed, including any duplicates that saveMachine inserted.
        db.delete(DBHelper.Machine.TABLE, DBHelper.Machine.MACHINE_UUID + "=?", new String[]{uuid});
        close(db);
    }


    /**
     * Returns the first row that matches, or null when none does. Since UUIDs are not unique,
     * which duplicate comes first is up to SQLite.
     */
    public Machine getMachine(String uuid) {
        Machine m = null;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(DBHelper.Machine.TABLE, null, DBHelper.Machine.MACHINE_UUID
                + "=?", new String[]{uuid}, null, null, null);
        // The object is built in advance but only handed back when a row is found. Otherwise m
        // stays null.
        Machine found = new Machine();
        if (cursor != null && cursor.moveToNext()) {
            String machineName = cursor.getString(cursor
                    .getColumnIndex(DBHelper.Machine.MACHINE_NAME));
            String machinePass = cursor.getString(cursor
                    .getColumnIndex(DBHelper.Machine.MACHINE_PASS));
            String location = cursor.getString(cursor
                    .getColumnIndex(DBHelper.Machine.MACHINE_LOC));
            String machineId12 = cursor.getString(cursor
                    .getColumnIndex(DBHelper.Machine.MACHINE_UUID));
            String model = cursor.getString(cursor
                    .getColumnIndex(DBHelper.Machine.MACHINE_MODE));
            String iconName = cursor.getString(cursor
                    .getColumnIndex(DBHelper.Machine.ICON_NAME));
            // Only the stored value 1 counts as bound, and any other value reads as false.
            boolean isBind = cursor.getInt(cursor
                    .getColumnIndex(DBHelper.Machine.IS_BIND)) == 1;
            String ip = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.IP));
            found.setName(machineName);
            found.setLocation(location);
            // The 16-character form is the stored UUID followed by the stored password. For
            // example, UUID "ABC" and password "123" give "ABC123". This is why password and UUID
            // must both be saved for a row to read back fully.
            found.setMachineID16(machineId12 + machinePass);
            found.setPassword(machinePass);
            found.setModel(model);
            found.setIconName(iconName);
            found.setIp(ip);
            found.setBind(isBind);
            m = found;
        }
        close(cursor);
        close(db);

        return m;
    }

    /**
     * Always returns a list, which is empty when the table has no rows. The row mapping repeats
     * getMachine's, including the ID16 join.
     */
    public List<Machine> getMachineList() {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(DBHelper.Machine.TABLE, null, null, null, null, null,
                null);
        List<Machine> mList = new ArrayList<Machine>();
        Machine m = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                m = new Machine();
                String machineName = cursor.getString(cursor
                        .getColumnIndex(DBHelper.Machine.MACHINE_NAME));
                String machineId12 = cursor.getString(cursor
                        .getColumnIndex(DBHelper.Machine.MACHINE_UUID));
                String machinePass = cursor.getString(cursor
                        .getColumnIndex(DBHelper.Machine.MACHINE_PASS));
                String location = cursor.getString(cursor
                        .getColumnIndex(DBHelper.Machine.MACHINE_LOC));
                String model = cursor.getString(cursor
                        .getColumnIndex(DBHelper.Machine.MACHINE_MODE));
                String iconName = cursor.getString(cursor
                        .getColumnIndex(DBHelper.Machine.ICON_NAME));
                boolean isBind = cursor.getInt(cursor
                        .getColumnIndex(DBHelper.Machine.IS_BIND)) == 1;
                String ip = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.IP));
                m.setName(machineName);
                m.setLocation(location);
                m.setMachineID16(machineId12 + machinePass);
                m.setPassword(machinePass);
                m.setModel(model);
                m.setIconName(iconName);
                m.setIp(ip);
                m.setBind(isBind);
                mList.add(m);
            }
        }
        close(cursor);
        close(db);

        return mList;
    }


    /**
     * This overload has an empty body and changes nothing.
     */
    public void updateMachineName(String uuid) {
    }

    /**
     * Despite its name, this method rewrites every column except location for rows matching
     * getMachineID12(). It also resets isOnline to 0.
     */
    public void updateMachineName(Machine m) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.Machine.MACHINE_UUID, m.getMachineID12());
        values.put(DBHelper.Machine.MACHINE_PASS, m.getPassword());
        values.put(DBHelper.Machine.MACHINE_NAME, m.getName());
        values.put(DBHelper.Machine.MACHINE_MODE, m.getModel());
        values.put(DBHelper.Machine.ICON_NAME, m.getIconName());
        values.put(DBHelper.Machine.IP, m.getIp());
        values.put(DBHelper.Machine.IS_BIND, m.isBind() ? 1 : 0);
        values.put(DBHelper.Machine.IS_ONLINE, 0);
        db.update(DBHelper.Machine.TABLE, values, DBHelper.Machine.MACHINE_UUID + "=?",
                new String[]{m.getMachineID12()});
        close(db);
    }

    // update
    public void updateMachine(Machine m) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.Machine.MACHINE_UUID, m.getMachineID12());//id是否可以由外面传递进来
        values.put(DBHelper.Machine.MACHINE_PASS, m.getPassword());
        String password = m.getPassword();
        System.out.println("更新密码");
        if (password != null && password.length()>0){
            // Unlike updateMachineName, this method also writes location. Like it, the method
            // always stores isOnline as 0.
            values.put(DBHelper.Machine.MACHINE_LOC, m.getLocation());
            values.put(DBHelper.Machine.MACHINE_NAME, m.getName());
            values.put(DBHelper.Machine.MACHINE_MODE, m.getModel());
            values.put(DBHelper.Machine.ICON_NAME, m.getIconName());
            values.put(DBHelper.Machine.IP, m.getIp());
            values.put(DBHelper.Machine.IS_BIND, m.isBind() ? 1 : 0);
            values.put(DBHelper.Machine.IS_ONLINE, 0);
            db.update(DBHelper.Machine.TABLE, values, DBHelper.Machine.MACHINE_UUID + "=?",
                    new String[]{m.getMachineID12()});
            close(db);
        }
    }

    /**
     * Inserts a new row without checking for an existing one, so calling it twice for the same
     * machine leaves two rows.
     */
    public void saveMachine(Machine m) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.Machine.MACHINE_UUID, m.getMachineID12());//id是否可以由外面传递进来
        values.put(DBHelper.Machine.MACHINE_PASS, m.getPassword());
        values.put(DBHelper.Machine.MACHINE_LOC, m.getLocation());
        values.put(DBHelper.Machine.MACHINE_NAME, m.getName());
        values.put(DBHelper.Machine.MACHINE_MODE, m.getModel());
        values.put(DBHelper.Machine.ICON_NAME, m.getIconName());
        values.put(DBHelper.Machine.IP, m.getIp());
        values.put(DBHelper.Machine.IS_BIND, m.isBind() ? 1 : 0);
        values.put(DBHelper.Machine.IS_ONLINE, 0);
        // This log call needs getMachineID12() to be non-null.
        Log.d("Machine.TABLE", m.getMachineID12());
        db.insert(DBHelper.Machine.TABLE, null, values);
        close(db);
    }

    public boolean isExsitMachine(String uuid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean isExsit = false;
        // Only the id column is selected, because the result only needs to show whether at least
        // one row matches.
        Cursor c = db.rawQuery("SELECT "+DBHelper.Machine.ID+" from "+DBHelper.Machine.TABLE+" where "+DBHelper.Machine.MACHINE_UUID+"=?", new String[]{uuid});
        if (c != null) {
            if (c.moveToNext()) {
                isExsit = true;
            }
        }
        close(c);
        close(db);

        return isExsit;
    }

}
