/*
 * Reads and rewrites the locally cached app and ad lists in SQLite through a MobileMallDB helper.
 * Each query, delete and batch-insert method opens the database through the helper and closes it
 * in a finally block before returning. Callers refresh a table by calling deleteAll* and then
 * add*Batch. deleteAll* first runs the matching query* to check whether the table holds any rows.
 * The query methods return null, not an empty list, when their table is empty.
 */
package itl.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import itl.framework.models.AdvertisingModel;
import itl.framework.models.AppModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseService {
    /**
     * Shared by every method here; it opens the database file named in MobileMallDB and creates or
     * upgrades the tables on first access.
     */
    public MobileMallDB dbOpenHelper;
    
    public DatabaseService(Context context) {
        dbOpenHelper = new MobileMallDB(context);
    }
    
    public void closeDatabase(String DatabaseName) {
        if (dbOpenHelper.getReadableDatabase().isOpen()) {
            dbOpenHelper.getReadableDatabase().close();
        }
    }
    
    /**
     * Reads every row of the apps table into AppModel objects, mapping each column by name.
     * Returns null when the table has no rows, which deleteAllApps relies on to detect an empty
     * table.
     */
    public ArrayList<AppModel> queryAllApps() {
        
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        String sql = "select * from apps";
        Cursor cur = db.rawQuery(sql, null);
        ArrayList<AppModel> all = new ArrayList<AppModel>();
        try {
            // moveToFirst checks that at least one row exists. Stepping back to before the first
            // row lets the loop's first moveToNext land on row 0, so no row is skipped.
            if (cur.moveToFirst()) {
                cur.moveToPrevious();
                while (cur.moveToNext()) {
                    AppModel app = new AppModel();
                    app.setSysmId(cur.getString(cur.getColumnIndex("sysmId")));
                    app.setCls(cur.getString(cur.getColumnIndex("cls")));
                    app.setIcon(cur.getString(cur.getColumnIndex("icon")));
                    app.setName(cur.getString(cur.getColumnIndex("app_name")));
                    // app_order, type and fileSize are INTEGER columns and are read with getInt;
                    // the other columns are TEXT.
                    app.setOrder(cur.getInt(cur.getColumnIndex("app_order")));
                    app.setPkg(cur.getString(cur.getColumnIndex("pkg")));
                    app.setType(cur.getInt(cur.getColumnIndex("type")));
                    
                    app.setUrl(cur.getString(cur.getColumnIndex("url")));
                    app.setDownloadUrl(cur.getString(cur.getColumnIndex("downloadUrl")));
                    app.setFileSize(cur.getInt(cur.getColumnIndex("fileSize")));
                    app.setVersionCode(cur.getString(cur.getColumnIndex("versionCode")));
                    app.setMd5(cur.getString(cur.getColumnIndex("md5")));
                    all.add(app);
                }
                return all;
            } else {
                return null;
            }
            
        } finally {
            // Runs on both return paths, so the cursor and the database are closed whether or not
            // rows were found.
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Clears the apps table and returns the number of deleted rows. An empty table yields 1 rather
     * than 0, so callers that insert only on a positive result still insert on the first load. An
     * exception inside the transaction is printed and leaves 0. Example: 3 cached rows give 3, no
     * rows give 1, and a thrown delete gives 0.
     */
    public int deleteAllApps() {
        int i = 0;
        // queryAllApps opens and closes its own handle, so a fresh writable handle is taken below.
        if (queryAllApps() == null) {
            i = 1;
        } else {
            SQLiteDatabase db = null;
            try {
                db = dbOpenHelper.getWritableDatabase();
                db.beginTransaction();
                i = db.delete(MobileMallDB.APP_TABLE, null, null);
                // Marking success before endTransaction commits the delete. If delete throws, this
                // line is skipped and endTransaction rolls the delete back.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        return i;
    }
    
    /**
     * Inserts every AppModel in one transaction, using the same column names that queryAllApps
     * reads back. Returns true whenever the method returns normally. insertOrThrow throws on a
     * failed insert; the finally block then ends the transaction without it being marked
     * successful, so none of the batch is kept, and the exception reaches the caller. An empty
     * list commits nothing and returns true.
     */
    public boolean addAppBatch(ArrayList<AppModel> apps) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        boolean addSucessful = true;
        try {
            db.beginTransaction();
            for (AppModel appModel : apps) {
                ContentValues cv = new ContentValues();
                cv.put("sysmId", appModel.getSysmId());
                cv.put("cls", appModel.getCls());
                cv.put("icon", appModel.getIcon());
                cv.put("app_name", appModel.getName());
                cv.put("app_order", appModel.getOrder());
                cv.put("pkg", appModel.getPkg());
                cv.put("type", appModel.getType());
                cv.put("url", appModel.getUrl());
                
                cv.put("downloadUrl", appModel.getDownloadUrl());
                cv.put("fileSize", appModel.getFileSize());
                cv.put("versionCode", appModel.getVersionCode());
                cv.put("md5", appModel.getMd5());
                
                if (db.insertOrThrow(MobileMallDB.APP_TABLE, null, cv) == -1) {
                    db.endTransaction();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            db.close();
        }
        return addSucessful;
    }
    
    /**
     * Follows the same pattern as queryAllApps for the ads table: three TEXT columns per row, and
     * null when the table is empty.
     */
    public ArrayList<AdvertisingModel> queryAllAds() {
        
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        String sql = "select * from ads";
        Cursor cur = db.rawQuery(sql, null);
        ArrayList<AdvertisingModel> all = new ArrayList<AdvertisingModel>();
        try {
            if (cur.moveToFirst()) {
                cur.moveToPrevious();
                while (cur.moveToNext()) {
                    AdvertisingModel ad = new AdvertisingModel();
                    ad.setLink(cur.getString(cur.getColumnIndex("link")));
                    ad.setLinkMenu(cur.getString(cur.getColumnIndex("linkMenu")));
                    ad.setPicAddr(cur.getString(cur.getColumnIndex("picAddr")));
                    all.add(ad);
                }
                return all;
            } else {
                return null;
            }
            
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Follows the same rules as deleteAllApps for the ads table: the row count, 1 when the table
     * is empty, and 0 when the delete throws.
     */
    public int deleteAllAds() {
        int i = 0;
        if (queryAllAds() == null) {
            i = 1;
        } else {
            SQLiteDatabase db = null;
            try {
                db = dbOpenHelper.getWritableDatabase();
                db.beginTransaction();
                i = db.delete(MobileMallDB.AD_TABLE, null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        return i;
    }
    
    /**
     * Inserts each ad in one transaction. Like addAppBatch, it returns true on a normal return and
     * lets an insert failure propagate after the batch is rolled back.
     */
    public boolean addAdsBatch(List<AdvertisingModel> ads) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        boolean addSucessful = true;
        try {
            db.beginTransaction();
            for (AdvertisingModel ad : ads) {
                ContentValues cv = new ContentValues();
                cv.put("link", ad.getLink());
                cv.put("linkMenu", ad.getLinkMenu());
                cv.put("picAddr", ad.getPicAddr());
                if (db.insertOrThrow(MobileMallDB.AD_TABLE, null, cv) == -1) {
                    db.endTransaction();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            db.close();
        }
        return addSucessful;
    }
}
