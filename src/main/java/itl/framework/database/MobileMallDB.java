/*
 * Defines and versions the SQLite file that DatabaseService reads and writes. Android calls
 * onCreate the first time the file is opened, and onUpgrade when the stored version is below
 * DATABASE_VERSION.
 */
package itl.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MobileMallDB extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "til_mall_db";
    
    /**
     * Raising this makes onUpgrade run on the next open, which drops and rebuilds both tables and
     * discards the cached apps and ads.
     */
    private static final int DATABASE_VERSION = 2;
    
    public static final String APP_TABLE = "apps";
    
    public static final String AD_TABLE = "ads";
    
    public static final String CUS_RECEIV_ADDR_TABLE = "cus_receiv_addr";
    
    public MobileMallDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table has an autoincrement _id that DatabaseService never reads; it maps only the
        // named columns.
        String appSQL = "CREATE TABLE " + APP_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,sysmId TEXT,cls TEXT,icon TEXT,app_name TEXT,app_order INTEGER,pkg text,type INTEGER,url TEXT,downloadUrl TEXT,fileSize INTEGER,versionCode TEXT,md5 TEXT)";
        String adSQL = "CREATE TABLE " + AD_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,link TEXT,linkMenu TEXT,picAddr TEXT)";
        db.execSQL(appSQL);
        db.execSQL(adSQL);
        
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + APP_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + AD_TABLE);
        
        onCreate(db);
    }
    
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
    
}
