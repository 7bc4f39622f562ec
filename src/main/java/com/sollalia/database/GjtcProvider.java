/*
 * Serves thirteen SQLite tables through a ContentProvider under the authority gj-test, with one
 * table URI and one numeric row URI for each table. Every operation matches the URI against the
 * static UriMatcher, gets a writable database from the helper set in onCreate, and runs the SQL on
 * the table tied to the matched code. Delete and update accept both table and row URIs; insert and
 * query act only on table URIs. After a write, observers of the URI are notified, and query points
 * its cursor at that same URI so those notifications reach it. onCreate must run before any other
 * method, because each one uses mOpenHelper.
 */
package com.sollalia.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.sollalia.provider.GjtcTestContract;

/**
 * Holds no per-request state: the matcher and all URI codes are static, and the one instance field
 * is the helper assigned in onCreate and reused by every query, insert, update and delete.
 */
public class GjtcProvider extends ContentProvider {

    /**
     * Only URIs whose authority is exactly this string can match in sURLMATCHER; any other
     * authority gives NO_MATCH and falls to each method's default branch.
     */
    public static final String AUTHORITY = "gj-test";
    private static final String TAG = "GjtcProvider";

    private static final boolean DEBUG = false;

    /**
     * Each of these strings does two jobs: it is the SQL table name passed to SQLiteDatabase, and
     * it is the first path segment of the URI. Renaming one changes both the table queried and the
     * URIs callers must use.
     */
    public static final String TABLE_SPORT = "sport";
    public static final String TABLE_EXERCISE_RECORD = "exercise_record";
    public static final String TABLE_DEGREE = "degree";
    public static final String TABLE_VALUE = "value";
    public static final String TABLE_PERSONAL = "personal";
    public static final String TABLE_USER = "user";
    public static final String TABLE_SPORT_RECORD = "sport_record";
    public static final String TABLE_SCORE = "score";
    public static final String TABLE_EVALUATION = "evaluation";
    public static final String TABLE_PLAN = "plan";
    public static final String TABLE_SCHOOL = "school";
    public static final String TABLE_CITY = "city";
    public static final String TABLE_PROJECT = "project";

    /**
     * Codes come in pairs: each table has an even code for its table URI and the next odd code for
     * its row URI, from 0/1 for sport_record to 24/25 for sport. UriMatcher.NO_MATCH is -1, so
     * none of these values can collide with it.
     */
    private static final int URI_SPORT_RECORD = 0;
    private static final int URI_SPORT_RECORD_ID = 1;
    private static final int URI_USER = 2;
    private static final int URI_USER_ID = 3;
    private static final int URI_EVALUATION = 4;
    private static final int URI_EVALUATION_ID = 5;
    private static final int URI_PLAN = 6;
    private static final int URI_PLAN_ID = 7;
    private static final int URI_PERSONAL = 8;
    private static final int URI_PERSONAL_ID = 9;
    private static final int URI_SCORE = 10;
    private static final int URI_SCORE_ID = 11;
    private static final int URI_DEGREE = 12;
    private static final int URI_DEGREE_ID = 13;
    private static final int URI_VALUE = 14;
    private static final int URI_VALUE_ID = 15;
    private static final int URI_EXERCISE_RECORD = 16;
    private static final int URI_EXERCISE_RECORD_ID = 17;
    private static final int URI_SCHOOL = 18;
    private static final int URI_SCHOOL_ID = 19;
    private static final int URI_CITY = 20;
    private static final int URI_CITY_ID = 21;
    private static final int URI_PROJECT = 22;
    private static final int URI_PROJECT_ID = 23;
    private static final int URI_SPORT = 24;
    private static final int URI_SPORT_ID = 25;

    // 创建UriMatcher对象
    private static final UriMatcher sURLMATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    // 向UriMatcher对象添加对应URL的处理代码

    static {
        sURLMATCHER.addURI(AUTHORITY, TABLE_SPORT_RECORD,
                URI_SPORT_RECORD);
        // In UriMatcher a "#" segment matches only digits. A path such as sport_record/abc
        // therefore gets NO_MATCH, and the row branches below see only digit strings in path
        // segment 1.
        sURLMATCHER.addURI(AUTHORITY, TABLE_SPORT_RECORD + "/#",
                URI_SPORT_RECORD_ID);
        sURLMATCHER.addURI(AUTHORITY, TABLE_USER, URI_USER);
        sURLMATCHER.addURI(AUTHORITY, TABLE_USER + "/#", URI_USER_ID);
        sURLMATCHER.addURI(AUTHORITY, TABLE_EVALUATION, URI_EVALUATION);
        sURLMATCHER.addURI(AUTHORITY, TABLE_EVALUATION + "/#", URI_EVALUATION_ID);
        sURLMATCHER.addURI(AUTHORITY, TABLE_PLAN, URI_PLAN);
        sURLMATCHER.addURI(AUTHORITY, TABLE_PLAN + "/#", URI_PLAN_ID);
        sURLMATCHER.addURI(AUTHORITY, TABLE_PERSONAL, URI_PERSONAL);
        sURLMATCHER.addURI(AUTHORITY, TABLE_PERSONAL + "/#", URI_PERSONAL_ID);
        sURLMATCHER.addURI(AUTHORITY, TABLE_SCORE, URI_SCORE);
        sURLMATCHER.addURI(AUTHORITY, TABLE_SCORE + "/#", URI_SCORE_ID);
        sURLMATCHER.addURI(AUTHORITY, TABLE_DEGREE, URI_DEGREE);
        sURLMATCHER.addURI(AUTHORITY, TABLE_DEGREE + "/#", URI_DEGREE_ID);
        sURLMATCHER.addURI(AUTHORITY, TABLE_VALUE, URI_VALUE);
        sURLMATCHER.addURI(AUTHORITY, TABLE_VALUE + "/#", URI_VALUE_ID);
        sURLMATCHER.addURI(AUTHORITY, TABLE_EXERCISE_RECORD, URI_EXERCISE_RECORD);
        sURLMATCHER.addURI(AUTHORITY, TABLE_EXERCISE_RECORD + "/#", URI_EXERCISE_RECORD_ID);
        sURLMATCHER.addURI(AUTHORITY, TABLE_SCHOOL, URI_SCHOOL);
        sURLMATCHER.addURI(AUTHORITY, TABLE_SCHOOL + "/#", URI_SCHOOL_ID);
        sURLMATCHER.addURI(AUTHORITY, TABLE_CITY, URI_CITY);
        sURLMATCHER.addURI(AUTHORITY, TABLE_CITY + "/#", URI_CITY_ID);
        sURLMATCHER.addURI(AUTHORITY, TABLE_PROJECT, URI_PROJECT);
        sURLMATCHER.addURI(AUTHORITY, TABLE_PROJECT + "/#", URI_PROJECT_ID);
        sURLMATCHER.addURI(AUTHORITY, TABLE_SPORT, URI_SPORT);
        sURLMATCHER.addURI(AUTHORITY, TABLE_SPORT + "/#", URI_SPORT_ID);
    }

    // 数据库辅助类对象
    private SQLiteOpenHelper mOpenHelper;

    /**
     * Deletes from the table named in the URI. A table URI applies the caller's selection and
     * arguments as given. A row URI deletes only the row whose _id is in the path and ignores the
     * caller's selection and arguments. An unmatched URI returns -1 rather than throwing. Like
     * insert and update, a delete tells the observers of the URI as given.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // 从传递的uri参数中解析出对应URL的处理代码
        int sCode = sURLMATCHER.match(uri);
        // 获取具有写权限的数据库适配器对象
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        // Each table has two branches: the table branch passes the caller's selection through
        // unchanged, and the row branch builds its own where clause from the id. The try/catch
        // around each call rethrows the same SQLiteException, so a failing delete reaches the
        // caller and notifyDelete is never called for it.
        switch (sCode) {
            case URI_SPORT_RECORD:
                try {
                    // When selection is null, SQLiteDatabase.delete removes every row in the table
                    // and returns how many it removed. That count is the value notifyDelete hands
                    // back.
                    return notifyDelete(uri, database.delete(TABLE_SPORT_RECORD, selection, selectionArgs));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_SPORT_RECORD_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    // The "#" pattern guarantees digits but not their size. A string beyond the
                    // int range, such as "3000000000", makes Integer.parseInt throw
                    // NumberFormatException. That exception is not a SQLiteException, so the catch
                    // below does not see it and it goes straight to the caller.
                    long _id = Integer.parseInt(tr);
                    // Because the id passed through parseInt, the clause contains only a number,
                    // e.g. "_id=42". Any leading zeros from the path are dropped: "007" becomes
                    // "_id=7".
                    String where = "_id=" + _id;
                    // selectionArgs is null here because the built clause has no "?" placeholders.
                    // The caller's selection and arguments play no part in a row delete, unlike in
                    // the update row branches.
                    return notifyDelete(uri, database.delete(TABLE_SPORT_RECORD, where,
                            null));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_USER:
                try {
                    return notifyDelete(uri, database.delete(TABLE_USER, selection, selectionArgs));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_USER_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    long _id = Integer.parseInt(tr);
                    String where = "_id=" + _id;
                    return notifyDelete(uri, database.delete(TABLE_USER, where, null));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_EVALUATION:
                try {
                    return notifyDelete(uri, database.delete(TABLE_EVALUATION, selection, selectionArgs));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_EVALUATION_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    long _id = Integer.parseInt(tr);
                    String where = "_id=" + _id;
                    return notifyDelete(uri, database.delete(TABLE_EVALUATION, where, null));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_PLAN:
                try {
                    return notifyDelete(uri, database.delete(TABLE_PLAN, selection, selectionArgs));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_PLAN_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    long _id = Integer.parseInt(tr);
                    String where = "_id=" + _id;
                    return notifyDelete(uri, database.delete(TABLE_PLAN, where, null));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_PERSONAL:
                try {
                    return notifyDelete(uri, database.delete(TABLE_PERSONAL, selection, selectionArgs));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_PERSONAL_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    long _id = Integer.parseInt(tr);
                    String where = "_id=" + _id;
                    return notifyDelete(uri, database.delete(TABLE_PERSONAL, where, null));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_SCORE:
                try {
                    return notifyDelete(uri, database.delete(TABLE_SCORE, selection, selectionArgs));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_SCORE_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    long _id = Integer.parseInt(tr);
                    String where = "_id=" + _id;
                    return notifyDelete(uri, database.delete(TABLE_SCORE, where, null));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_DEGREE:
                try {
                    return notifyDelete(uri, database.delete(TABLE_DEGREE, selection, selectionArgs));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_DEGREE_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    long _id = Integer.parseInt(tr);
                    String where = "_id=" + _id;
                    return notifyDelete(uri, database.delete(TABLE_DEGREE, where, null));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_VALUE:
                try {
                    return notifyDelete(uri, database.delete(TABLE_VALUE, selection, selectionArgs));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_VALUE_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    long _id = Integer.parseInt(tr);
                    String where = "_id=" + _id;
                    return notifyDelete(uri, database.delete(TABLE_VALUE, where, null));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_EXERCISE_RECORD:
                try {
                    return notifyDelete(uri, database.delete(TABLE_EXERCISE_RECORD, selection, selectionArgs));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            // For exercise_record the steps are the same as for every other row URI: digits from
            // segment 1, then parseInt, then a where clause that uses no arguments.
            case URI_EXERCISE_RECORD_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    long _id = Integer.parseInt(tr);
                    String where = "_id=" + _id;
                    return notifyDelete(uri, database.delete(TABLE_EXERCISE_RECORD, where, null));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_SCHOOL:
                try {
                    return notifyDelete(uri, database.delete(TABLE_SCHOOL, selection, selectionArgs));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_SCHOOL_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    long _id = Integer.parseInt(tr);
                    String where = "_id=" + _id;
                    return notifyDelete(uri, database.delete(TABLE_SCHOOL, where, null));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_CITY:
                try {
                    return notifyDelete(uri, database.delete(TABLE_CITY, selection, selectionArgs));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_CITY_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    long _id = Integer.parseInt(tr);
                    String where = "_id=" + _id;
                    return notifyDelete(uri, database.delete(TABLE_CITY, where, null));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_PROJECT:
                try {
                    return notifyDelete(uri, database.delete(TABLE_PROJECT, selection, selectionArgs));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_PROJECT_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    long _id = Integer.parseInt(tr);
                    String where = "_id=" + _id;
                    return notifyDelete(uri, database.delete(TABLE_PROJECT, where, null));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            case URI_SPORT:
                try {
                    return notifyDelete(uri, database.delete(TABLE_SPORT, selection, selectionArgs));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            // The sport row branch is the last pair the matcher registers. A URI ending in a
            // number that no row holds still ends in notifyDelete, with a count of 0.
            case URI_SPORT_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    long _id = Integer.parseInt(tr);
                    String where = "_id=" + _id;
                    return notifyDelete(uri, database.delete(TABLE_SPORT, where, null));
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
            // NO_MATCH and the row codes have no case here, so an unknown URI returns -1 without
            // touching any table and without notifying observers. By then a writable database has
            // already been opened.
            default:
                return -1;
        }
    }

    /** Tells the observers of the URI of a delete and hands its row count back. */
    private int notifyDelete(Uri uri, int count) {
        // Notifies every time a matched delete finishes, even when count is 0, so observers can
        // wake up when no row changed. Passing null as the observer means every observer
        // registered on the URI hears it, including any in the caller's own process.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, matched or not, so no MIME type is reported for any table or
        // row.
        return null;
    }

    /**
     * Only the table URIs insert. A "/#" row URI or an unknown URI falls to default and returns
     * null. A failed insert (the database answers -1) returns a URI ending in -1, which the
     * callers read as no row. Neither sends a change notification.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int sCode = sURLMATCHER.match(uri);
        // The writable database is opened before the match is checked, so an unknown URI still
        // opens or creates the database.
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        // Starting result at -1 lets the default branch and a failed insert share one path: both
        // leave result at -1, which skips the notification below.
        long result = -1;
        Uri resultUri = null;
        switch (sCode) {
            case URI_SPORT_RECORD:
                try {
                    // The second argument of SQLiteDatabase.insert is the null-column hack. When
                    // values is null or empty, SQLite is told to insert NULL into a column named
                    // "foo" instead of building an empty INSERT. When values holds columns, that
                    // argument plays no part.
                    result = database.insert(TABLE_SPORT_RECORD, "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, result);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            // Each remaining case repeats the sport_record steps on its own table: an insert with
            // "foo" as the null-column hack, then the new id appended to the incoming table URI.
            case URI_USER:
                try {
                    result = database.insert(TABLE_USER, "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, result);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_EVALUATION:
                try {
                    result = database.insert(TABLE_EVALUATION, "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, result);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_PLAN:
                try {
                    result = database.insert(TABLE_PLAN, "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, result);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_PERSONAL:
                try {
                    result = database.insert(TABLE_PERSONAL, "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, result);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_SCORE:
                try {
                    result = database.insert(TABLE_SCORE, "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, result);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_DEGREE:
                try {
                    result = database.insert(TABLE_DEGREE, "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, result);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_VALUE:
                try {
                    result = database.insert(TABLE_VALUE, "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, result);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_EXERCISE_RECORD:
                try {
                    result = database.insert(TABLE_EXERCISE_RECORD, "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, result);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_SCHOOL:
                try {
                    result = database.insert(TABLE_SCHOOL, "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, result);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_CITY:
                try {
                    result = database.insert(TABLE_CITY, "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, result);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_PROJECT:
                try {
                    result = database.insert(TABLE_PROJECT, "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, result);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_SPORT:
                try {
                    result = database.insert(TABLE_SPORT, "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, result);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            // Row URIs and unmatched URIs both leave result at -1 and resultUri at null, so the
            // caller gets null and no notification.
            default:
                break;
        }
        // Only a real row id triggers notifyChange, and observers are told about the table URI the
        // caller passed in, not the new row URI.
        if (result != -1) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        // Returns null when the URI is not a table URI, and a URI ending in /-1 when the database
        // rejected the insert.
        return resultUri;
    }

    @Override
    public boolean onCreate() {
        // 获取数据库辅助类实例
        mOpenHelper = GjtcDatabaseHelper.getInstance(getContext());
        // Returning true tells the framework the provider loaded. The helper call here does not
        // open the database itself; that happens in the first call to getWritableDatabase in
        // another method.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int sCode = sURLMATCHER.match(uri);

        // 以读写方式引用数据库
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();

        // c stays null for row URIs and unmatched URIs. Callers then get null back, not an empty
        // cursor, and the notification step below is skipped.
        Cursor c = null;
        switch (sCode) {
            case URI_SPORT_RECORD:
                try {
                    // groupBy and having are always null, so each query here is a plain filtered
                    // and sorted select. A null projection makes SQLiteDatabase return all
                    // columns.
                    c = database.query(TABLE_SPORT_RECORD, projection, selection, selectionArgs, null, null,
                            sortOrder);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_USER:
                try {
                    c = database.query(TABLE_USER, projection, selection, selectionArgs, null, null,
                            sortOrder);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_EVALUATION:
                try {
                    c = database.query(TABLE_EVALUATION, projection, selection, selectionArgs, null, null,
                            sortOrder);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_PLAN:
                try {
                    // The plan table is the one case that ignores the caller's projection: the
                    // columns always come from GjtcTestContract.PLANPROJECTION. Any columns the
                    // caller asks for have no effect on the cursor.
                    c = database.query(TABLE_PLAN, GjtcTestContract.PLANPROJECTION, selection, selectionArgs, null, null,
                            sortOrder);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_PERSONAL:
                try {
                    c = database.query(TABLE_PERSONAL, projection, selection, selectionArgs, null, null,
                            sortOrder);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_SCORE:
                try {
                    c = database.query(TABLE_SCORE, projection, selection, selectionArgs, null, null,
                            sortOrder);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_DEGREE:
                try {
                    c = database.query(TABLE_DEGREE, projection, selection, selectionArgs, null, null,
                            sortOrder);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_VALUE:
                try {
                    c = database.query(TABLE_VALUE, projection, selection, selectionArgs, null, null,
                            sortOrder);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_EXERCISE_RECORD:
                try {
                    c = database.query(TABLE_EXERCISE_RECORD, projection, selection, selectionArgs, null, null,
                            sortOrder);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_SCHOOL:
                try {
                    c = database.query(TABLE_SCHOOL, projection, selection, selectionArgs, null, null,
                            sortOrder);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_CITY:
                try {
                    c = database.query(TABLE_CITY, projection, selection, selectionArgs, null, null,
                            sortOrder);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_PROJECT:
                try {
                    c = database.query(TABLE_PROJECT, projection, selection, selectionArgs, null, null,
                            sortOrder);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_SPORT:
                try {
                    c = database.query(TABLE_SPORT, projection, selection, selectionArgs, null, null,
                            sortOrder);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            default:
                break;
        }
        // A read sends no change notification. The cursor is told to watch the URI, so it hears
        // of later inserts, updates and deletes.
        if (c != null) {
            // The cursor is bound to the exact URI that was queried. It will hear the notifyChange
            // calls that insert, update and delete send for that URI, and, under ContentResolver's
            // usual matching of descendant URIs, those sent for URIs below it.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        // The cursor is returned open. Closing it is left to the caller.
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike delete, which returns -1, and insert and query, which return null, update rejects
        // an unmatched URI by throwing in its default branch.
        int sCode = sURLMATCHER.match(uri);
        SQLiteDatabase database = this.mOpenHelper.getWritableDatabase();
        // The value 0 is overwritten by every matched branch. The default branch throws, so the 0
        // itself is never returned.
        int rowsUpdated = 0;
        // Table branches pass selection and selectionArgs through unchanged. Row branches AND the
        // id with the caller's selection through whereWithId and still pass selectionArgs, so the
        // placeholders in the caller's selection keep working.
        switch (sCode) {
            case URI_SPORT_RECORD:
                try {
                    rowsUpdated = database.update(TABLE_SPORT_RECORD, values, selection,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_SPORT_RECORD_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    String where = whereWithId(tr, selection);
                    rowsUpdated = database.update(TABLE_SPORT_RECORD, values, where,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_USER:
                try {
                    rowsUpdated = database.update(TABLE_USER, values, selection,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_USER_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    // The user row update follows the same rule: with a null selection,
                    // whereWithId gives just "_id=<id>", and the caller's selectionArgs should
                    // then be null, since there are no placeholders to bind.
                    String where = whereWithId(tr, selection);
                    rowsUpdated = database.update(TABLE_USER, values, where,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_EVALUATION:
                try {
                    rowsUpdated = database.update(TABLE_EVALUATION, values, selection,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_EVALUATION_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    String where = whereWithId(tr, selection);
                    rowsUpdated = database.update(TABLE_EVALUATION, values, where,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_PLAN:
                try {
                    rowsUpdated = database.update(TABLE_PLAN, values, selection,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_PLAN_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    String where = whereWithId(tr, selection);
                    rowsUpdated = database.update(TABLE_PLAN, values, where,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_PERSONAL:
                try {
                    rowsUpdated = database.update(TABLE_PERSONAL, values, selection,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_PERSONAL_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    String where = whereWithId(tr, selection);
                    rowsUpdated = database.update(TABLE_PERSONAL, values, where,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_SCORE:
                try {
                    rowsUpdated = database.update(TABLE_SCORE, values, selection,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_SCORE_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    String where = whereWithId(tr, selection);
                    rowsUpdated = database.update(TABLE_SCORE, values, where,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            // With a null selection, a table branch such as degree updates every row in the table,
            // and rowsUpdated reports how many rows changed.
            case URI_DEGREE:
                try {
                    rowsUpdated = database.update(TABLE_DEGREE, values, selection,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_DEGREE_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    String where = whereWithId(tr, selection);
                    rowsUpdated = database.update(TABLE_DEGREE, values, where,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_VALUE:
                try {
                    rowsUpdated = database.update(TABLE_VALUE, values, selection,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_VALUE_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    String where = whereWithId(tr, selection);
                    rowsUpdated = database.update(TABLE_VALUE, values, where,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_EXERCISE_RECORD:
                try {
                    rowsUpdated = database.update(TABLE_EXERCISE_RECORD, values, selection,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_EXERCISE_RECORD_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    String where = whereWithId(tr, selection);
                    rowsUpdated = database.update(TABLE_EXERCISE_RECORD, values, where,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_SCHOOL:
                try {
                    rowsUpdated = database.update(TABLE_SCHOOL, values, selection,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_SCHOOL_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    String where = whereWithId(tr, selection);
                    rowsUpdated = database.update(TABLE_SCHOOL, values, where,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_CITY:
                try {
                    rowsUpdated = database.update(TABLE_CITY, values, selection,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            // The city row branch, like every row branch, can update at most the single row with
            // that _id, and returns 0 when that row does not exist or the caller's selection rules
            // it out.
            case URI_CITY_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    String where = whereWithId(tr, selection);
                    rowsUpdated = database.update(TABLE_CITY, values, where,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_PROJECT:
                try {
                    rowsUpdated = database.update(TABLE_PROJECT, values, selection,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_PROJECT_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    String where = whereWithId(tr, selection);
                    rowsUpdated = database.update(TABLE_PROJECT, values, where,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_SPORT:
                try {
                    rowsUpdated = database.update(TABLE_SPORT, values, selection,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            case URI_SPORT_ID:
                try {
                    String tr = uri.getPathSegments().get(1);
                    String where = whereWithId(tr, selection);
                    rowsUpdated = database.update(TABLE_SPORT, values, where,
                            selectionArgs);
                } catch (SQLiteException sqle) {
                    throw sqle;
                }
                break;
            default:
                // The exception is thrown before notifyChange, so an unknown URI changes nothing
                // and notifies no one.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies on every matched update, even when rowsUpdated is 0, so observers may refresh
        // when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Builds the where clause for a row update from the id and the caller's optional selection. It
     * relies on id being only digits, which the "#" pattern in the matcher enforces.
     */
    private String whereWithId(String id, String selection) {
        // 256 is only the starting capacity; a longer selection makes the StringBuilder grow, so
        // nothing is cut off.
        StringBuilder sb = new StringBuilder(256);
        sb.append("_id=");
        sb.append(id);
        // With a null selection the result is just "_id=" plus the id, e.g. "_id=5". An empty
        // selection string is not null, so it would still append " AND ()".
        if (selection != null) {
            // The parentheses keep an OR in the caller's selection inside the id filter. "_id=5
            // AND (a=1 OR b=2)" stays limited to row 5, while without them "_id=5 AND a=1 OR b=2"
            // would also match every row where b=2.
            sb.append(" AND (");
            sb.append(selection);
            sb.append(')');
        }
        return sb.toString();
    }

}
