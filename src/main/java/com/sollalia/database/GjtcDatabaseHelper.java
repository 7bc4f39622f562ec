/*
 * Opens the app's local SQLite database through one shared helper object. When the database file
 * is first created, it builds a schema of thirteen tables for sport and exercise records, users,
 * plans, scores, schools, cities, projects and sports. Callers get the object from getInstance and
 * then ask it for a database. SQLiteOpenHelper calls onCreate only for a new file, so the CREATE
 * statements run once per install.
 */
package com.sollalia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GjtcDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "GjtcDatabaseHelper";
    private static final boolean DEBUG = false;
    static final String DATABASE_NAME = "gjtc.db";
    static final int DATABASE_VERSION = 2;
    /**
     * The one shared instance; getInstance fills it on the first call and returns it afterwards.
     */
    private static GjtcDatabaseHelper sInstance;
    private Context mContext;

    private GjtcDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Synchronized so two threads cannot both see null and build two helpers; only the first
     * context passed is kept, and later ones are ignored.
     */
    static synchronized GjtcDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GjtcDatabaseHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this inside a transaction for a new file, so if any CREATE fails,
        // no table remains and the open fails.
        createTabs(db);
    }

    private void createTabs(SQLiteDatabase db) {
        // UserName is declared with no type, so SQLite applies no conversion to its values; LONG
        // contains none of SQLite's type keywords, so length and startingTime get numeric
        // affinity.
        String sql = "CREATE TABLE sport_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,UserName,length LONG,"
                + "distance TEXT,startingTime LONG,time INTEGER,sportId INTEGER" + ");";
        db.execSQL(sql);
        sql = "CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "username TEXT, "
                + "easemob TEXT,"
                + "nickname TEXT,"
                + "picture TEXT "
                + ");";
        db.execSQL(sql);
        sql = "CREATE TABLE evaluation (_id INTEGER PRIMARY KEY AUTOINCREMENT, degree TEXT, "
                + "UserName,plan_name_en TEXT, "
                + "plan_item_name TEXT, pte TEXT, focus TEXT, introduce TEXT"
                + ");";
        db.execSQL(sql);
        sql = "CREATE TABLE plan (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "UserName TEXT,"
                + "times INTEGER, "
                + "type INTEGER, "
                + "exerciseId INTEGER, "
                + "typeName TEXT, "
                + "exerciseQuantity TEXT, "
                + "exerciseGroup INTEGER, "
                + "exerciseTime TEXT, "
                + "groupRest TEXT, "
                + "exerciseIntencity TEXT, "
                + "typeDescription TEXT" + ");";
        db.execSQL(sql);
        sql = "CREATE TABLE personal (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sportId INTEGER, "
                + "UserName,"
                + "sportName TEXT, "
                + "totalStr TEXT, "
                + "times INTEGER " + ");";
        db.execSQL(sql);
        // total_score is DOUBLE, which SQLite gives real affinity, while the other score columns
        // are integers.
        sql = "CREATE TABLE score (_id INTEGER PRIMARY KEY AUTOINCREMENT, grade TEXT, "
                + "UserName,"
                + "bmi_score INTEGER, "
                + "capacity_score INTEGER, chinning_score INTEGER, "
                + "eighthundredrun_score INTEGER, fiftyrun_score INTEGER, "
                + "nackforth_score INTEGER, ropeskipping_score INTEGER, "
                + "sitreach_score INTEGER, situp_score INTEGER, skip_score INTEGER, "
                + "thousandrun_score INTEGER, total_score DOUBLE " + ");";
        db.execSQL(sql);
        sql = "CREATE TABLE degree (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "UserName TEXT, name TEXT, type INTEGER, degree INTEGER" + ");";
        db.execSQL(sql);
        // Has the same measured items as score, with _value in place of _score and no total
        // column.
        sql = "CREATE TABLE value (_id INTEGER PRIMARY KEY AUTOINCREMENT, grade TEXT, "
                + "UserName,"
                + "bmi_value INTEGER, "
                + "capacity_value INTEGER, chinning_value INTEGER, "
                + "eighthundredrun_value INTEGER, fiftyrun_value INTEGER, "
                + "nackforth_value INTEGER, ropeskipping_value INTEGER, "
                + "sitreach_value INTEGER, situp_value INTEGER, "
                + "skip_value INTEGER, thousandrun_value INTEGER " + ");";
        db.execSQL(sql);
        sql = "CREATE TABLE exercise_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,UserName,startingTime LONG,length LONG,number INTEGER,mark INTEGER,sportId"
                + ");";
        db.execSQL(sql);
        // From here on the tables mark their columns NOT NULL with no default, so an insert that
        // leaves any of them out fails.
        sql = "CREATE TABLE school ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "province TEXT NOT NULL, city TEXT NOT NULL, " +
                "district TEXT NOT NULL, SchoolName TEXT NOT NULL, " +
                "SchoolID TEXT NOT NULL " +
                ");";
        db.execSQL(sql);
        sql = "CREATE TABLE city(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "province TEXT NOT NULL, city TEXT NOT NULL, " +
                "district TEXT NOT NULL,  cityId INTEGER, parent INTEGER" +
                ");";
        db.execSQL(sql);
        sql = "CREATE TABLE project(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "projectName TEXT NOT NULL, id TEXT NOT NULL, type TEXT NOT NULL" +
                ");";
        db.execSQL(sql);
        sql = "CREATE TABLE sport(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sportName TEXT NOT NULL, sportId TEXT NOT NULL, path TEXT NOT NULL, " +
                "mediaUrl TEXT NOT NULL" +
                ");";
        db.execSQL(sql);
    }

    /**
     * Nothing runs here, so a database made under an older version keeps its old tables, and the
     * helper only records the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
    }

    /**
     * Delegates unchanged to SQLiteOpenHelper, which opens the file or reuses the one already
     * open.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

}
