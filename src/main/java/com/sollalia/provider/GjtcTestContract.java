/*
 * Wraps a content provider at the gj-test authority with static helpers that write rows from plain
 * arguments or beans and read query cursors back into beans, lists or a map. Each helper resolves
 * its table's URI, either from the *_URI constants or by joining AUTHORITY_URL and a path again,
 * then passes a projection from this class and keys taken from Columns or from resource string
 * arrays. Score helpers take their column names by position from the project_item_score array, so
 * that array's order must match their parameter order. Several list readers return null instead of
 * an empty list when no row was read. Nothing is held between calls, but getHistScoreList expects
 * the name-to-score map that getScoreDates builds.
 */
package com.sollalia.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.gj.test.R;
import com.sollalia.bean.CityInfo;
import com.sollalia.bean.EvaluationInfo;
import com.sollalia.bean.ExerciseInfo;
import com.sollalia.bean.PlanInfo;
import com.sollalia.bean.RecordInfo;
import com.sollalia.bean.UserInfo;
import com.sollalia.utils.GjtcUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All members are static and no instance state exists, so callers use the class name directly and
 * pass their own Context to every helper.
 */
public class GjtcTestContract {
	public static final String TAG = "GjtcTestContract";
	public static final boolean DEBUG = false;

	// Paths of the tables exposed by the provider
	public static final String USER = "user";
	public static final String SPORT_RECORD = "sport_record";
	public static final String EVALUATION = "evaluation";
	public static final String SCORE = "score";
	public static final String PLAN = "plan";
	public static final String DEGREE = "degree";
	public static final String VALUE = "value";
	public static final String EXERCISE_RECORD = "exercise_record";
	public static final String PERSONAL = "personal";
	public static final String PROJECT = "project";
	public static final String SCHOOL = "school";
	public static final String SPORT = "sport";
	public static final String CITY = "city";

	public static final Uri AUTHORITY_URL = Uri.parse("content://gj-test");

	/**
	 * These constants equal what the helpers rebuild inline with Uri.parse(AUTHORITY_URL + "/" +
	 * path), so either form reaches the same table.
	 */
	public static final Uri USER_URI = Uri.parse(AUTHORITY_URL + "/" + USER);
	public static final Uri SPORT_RECORD_URI = Uri.parse(AUTHORITY_URL + "/"
			+ SPORT_RECORD);
	public static final Uri EVALUATION_URI = Uri.parse(AUTHORITY_URL + "/"
			+ EVALUATION);
	public static final Uri SCORE_URI = Uri
			.parse(AUTHORITY_URL + "/" + SCORE);
	public static final Uri PLAN_URI = Uri
			.parse(AUTHORITY_URL + "/" + PLAN);
	public static final Uri DEGREE_URI = Uri.parse(AUTHORITY_URL + "/"
			+ DEGREE);
	public static final Uri VALUE_URI = Uri.parse(AUTHORITY_URL + "/"
			+ VALUE);
	public static final Uri EXERCISE_RECORD_URI = Uri.parse(AUTHORITY_URL
			+ "/" + EXERCISE_RECORD);
	public static final Uri SCHOOL_URI = Uri.parse(AUTHORITY_URL + "/"
			+ SCHOOL);
	public static final Uri PERSONAL_URI = Uri.parse(AUTHORITY_URL + "/"
			+ PERSONAL);
	public static final Uri CITY_URI = Uri.parse(AUTHORITY_URL + "/" + CITY);

	public static final Uri PROJECT_URI = Uri.parse(AUTHORITY_URL + "/"
			+ PROJECT);
	public static final Uri SPORT_URI = Uri.parse(AUTHORITY_URL + "/" + SPORT);

	/**
	 * Each projection puts "_id" first and then the columns its reader looks up; getColumnIndex
	 * returns -1 for a name that is absent from the projection, so a column must be added here
	 * before a reader can read it.
	 */
	public static final String[] USER_PROJECTION = new String[] { "_id",
			Columns.username, Columns.easemob, Columns.nickname,
			Columns.picture };
	public static final String[] SPORT_PROJECTION = new String[] { "_id",
			Columns.sportName,Columns.sportId,Columns.path, Columns.mediaUrl };
	/**
	 * Read by both findPersonalData and findPersonalTimeData; the _id it carries is what
	 * updateTime later takes.
	 */
	public static final String[] PERSONALPROJECTION = new String[] { "_id",
			Columns.sportId,Columns.sportId, Columns.UserName, Columns.sportName, Columns.totalStr,Columns.times };

	public static final String[] RECORDPROJECTION = new String[] { "_id",
			Columns.name, Columns.UserName, Columns.length, Columns.distance,
			Columns.startingTime, Columns.time, Columns.sportId };
	public static final String[] EVALUATIONPROJECTION = new String[] { "_id",
			Columns.degree, Columns.UserName, Columns.plan_name_en,
			Columns.plan_item_name, Columns.pte, Columns.focus,
			Columns.introduce };
	/**
	 * getScoreDates looks up columns by the names in the project_item_score array, so every name
	 * in that array must appear in this projection.
	 */
	public static final String[] SCOREPROJECTION = new String[] { "_id",
			Columns.grade, Columns.UserName, Columns.bmi_score,
			Columns.capacity_score, Columns.chinning_score,
			Columns.eighthundredrun_score, Columns.fiftyrun_score,
			Columns.nackforth_score, Columns.ropeskipping_score,
			Columns.sitreach_score, Columns.situp_score, Columns.skip_score,
			Columns.thousandrun_score, Columns.total_score };
	public static final String[] DEGREEPROJECTION = new String[] { "_id",
			Columns.UserName, Columns.name, Columns.type, Columns.degree };
	public static final String[] VALUEPROJECTION = new String[] { "_id",
			Columns.grade, Columns.UserName, Columns.bmi_value,
			Columns.capacity_value, Columns.chinning_value,
			Columns.eighthundredrun_value, Columns.fiftyrun_value,
			Columns.nackforth_value, Columns.ropeskipping_value,
			Columns.sitreach_value, Columns.situp_value, Columns.skip_value,
			Columns.thousandrun_value, Columns.total_value };
	public static final String[] PLANPROJECTION = new String[] { "_id",
			Columns.UserName, Columns.times, Columns.type,
			Columns.exerciseId, Columns.typeName,
			Columns.exerciseQuantity, Columns.exerciseGroup,
			Columns.exerciseTime, Columns.groupRest, Columns.exerciseIntencity,
			Columns.typeDescription };
	public static final String[] EXERCISE_RECORDPROJECTION = new String[] {
			"_id", Columns.name, Columns.UserName, Columns.startingTime,
			Columns.length, Columns.number, Columns.mark, Columns.sportId };
	public static final String[] SCHOOL_RECORDPROJECTION = new String[] {
			"_id", Columns.province, Columns.city, Columns.district,
			Columns.SchoolName, Columns.SchoolID };

	/**
	 * Serves both getCityList, which reads only city, and getDistrictList, which reads district,
	 * cityId and parent.
	 */
	public static final String[] CITY_ROJECTION = new String[] { "_id",
			Columns.province, Columns.city, Columns.district, Columns.cityId,
			Columns.parent };
	/**
	 * Supplies the id and projectName columns that getExeriseList reads; type is used only in its
	 * selection.
	 */
	public static final String[] PRO_ROJECTION = new String[] { "_id",
			Columns.id, Columns.projectName, Columns.type };

	/**
	 * Column names shared by insert keys, selections and projections; as interface fields they are
	 * implicitly public, static and final.
	 */
	public interface Columns {
		/**
		 * UserName is the per-user filter in most selections here, and times is stored in both the
		 * plan and personal tables.
		 */
		String UserName = "UserName";
		String times = "times";

		// table user_info
		String id = "id";
		String username = "username";
		String nickname = "nickname";
		String picture = "picture";
		String easemob = "easemob";
		// table sport_record
		String name = "name";
		String distance = "distance";
		String startingTime = "startingTime";
		String time = "time";
		String sportId = "sportId";
		String path = "path";
		String mediaUrl = "mediaUrl";

		String sportName = "sportName";
		String length = "length";
		String totalStr = "totalStr";

		// table exercise_record
		String number = "number";
		String mark = "mark";

		// evaluation
		String degree = "degree";
		String plan_name_en = "plan_name_en";
		String plan_item_name = "plan_item_name";
		String pte = "pte";
		String focus = "focus";
		String introduce = "introduce";
		// score
		String grade = "grade";
		String bmi_score = "bmi_score";
		String capacity_score = "capacity_score";
		String chinning_score = "chinning_score";
		String eighthundredrun_score = "eighthundredrun_score";
		String fiftyrun_score = "fiftyrun_score";
		String nackforth_score = "nackforth_score";
		String ropeskipping_score = "ropeskipping_score";
		String sitreach_score = "sitreach_score";
		String situp_score = "situp_score";
		String skip_score = "skip_score";
		String thousandrun_score = "thousandrun_score";
		String total_score = "total_score";

		// degree
		String type = "type";
		// plan
		String exerciseName = "exerciseName";
		String exerciseId = "exerciseId";
		String typeName = "typeName";
		String exerciseQuantity = "exerciseQuantity";
		String exerciseGroup = "exerciseGroup";
		String exerciseTime = "exerciseTime";
		String groupRest = "groupRest";
		String exerciseIntencity = "exerciseIntencity";
		String typeDescription = "typeDescription";

		// value
		String bmi_value = "bmi_value";
		String capacity_value = "capacity_value";
		String chinning_value = "chinning_value";
		String eighthundredrun_value = "eighthundredrun_value";
		String fiftyrun_value = "fiftyrun_value";
		String nackforth_value = "nackforth_value";
		String ropeskipping_value = "ropeskipping_value";
		String sitreach_value = "sitreach_value";
		String situp_value = "situp_value";
		String skip_value = "skip_value";
		String thousandrun_value = "thousandrun_value";
		String total_value = "total_value";

		//city_info
		String province="province";
		String city="city";
		String cityId="cityId";
		String district="district";
		String parent="parent";

		// school
		String SchoolName = "SchoolName";
		String SchoolID = "SchoolID";

		// project
		String projectName = "projectName";
	}

	/**
	 * @param context
	 * @param UserName
	 * @param grade
	 * @param bmi_score
	 * @param capacity_score
	 * @param chinning_score
	 * @param eighthundredrun_score
	 * @param fiftyrun_score
	 * @param nackforth_score
	 * @param ropeskipping_score
	 * @param sitreach_score
	 * @param situp_score
	 * @param skip_score
	 * @param thousandrun_score
	 * @param total_score
	 * 
	 *            The database inserts score records
	 */
	public static void addScoreDate(Context context, String UserName,
			int grade, int bmi_score, int capacity_score, int chinning_score,
			int eighthundredrun_score, int fiftyrun_score, int nackforth_score,
			int ropeskipping_score, int sitreach_score, int situp_score,
			int skip_score, int thousandrun_score, double total_score) {
		ContentResolver resolver = context.getContentResolver();
		// Builds the same address as SCORE_URI.
		Uri url = Uri.parse(AUTHORITY_URL + "/" + SCORE);
		// Column names come by position from this resource array, not from Columns: index 0 takes
		// grade and index 12 takes total_score, so the array needs at least 13 entries in that
		// order or the puts below throw ArrayIndexOutOfBoundsException.
		String[] mScoreName = context.getResources().getStringArray(
				R.array.project_item_score);
		ContentValues cValues = new ContentValues();
		cValues.put(Columns.UserName, UserName);
		cValues.put(mScoreName[0], grade);
		cValues.put(mScoreName[1], bmi_score);
		cValues.put(mScoreName[2], capacity_score);
		cValues.put(mScoreName[3], chinning_score);
		cValues.put(mScoreName[4], eighthundredrun_score);
		cValues.put(mScoreName[5], fiftyrun_score);
		cValues.put(mScoreName[6], nackforth_score);
		cValues.put(mScoreName[7], ropeskipping_score);
		cValues.put(mScoreName[8], sitreach_score);
		cValues.put(mScoreName[9], situp_score);
		cValues.put(mScoreName[10], skip_score);
		cValues.put(mScoreName[11], thousandrun_score);
		// total_score is the only double here, so ContentValues keeps it as a Double while the
		// other twelve values stay Integer.
		cValues.put(mScoreName[12], total_score);

		// insert returns the new row's URI, and ContentUris.parseId reads the numeric last path
		// segment of it.
		Uri result = resolver.insert(url, cValues);
		if (ContentUris.parseId(result) > 0) {

		}
	}

	/**
	 * @param context
	 * @param UserName
	 * @return HashMap<String,Integer>The score from database
	 */
	public static HashMap<String, Integer> getScoreDates(Context context,
			String UserName) {
		HashMap<String, Integer> mHashMap = null;
		mHashMap = new HashMap<String, Integer>();
		Uri url = Uri.parse(AUTHORITY_URL + "/" + SCORE);

		// UserName is bound as a selection argument; String.valueOf turns a null name into the
		// text "null", which is then matched literally.
		Cursor cursor = context.getContentResolver().query(url, SCOREPROJECTION,
				Columns.UserName + "=?", new String[] { String.valueOf(UserName) }, null);
		if (cursor.getCount() != 0 || cursor != null) {
			String[] mScoreName = context.getResources().getStringArray(
					R.array.project_item_score);
			// Every row writes the same 13 keys, so with several rows for one user the map ends
			// holding the last row read, and with no rows it stays empty.
			while (cursor.moveToNext()) {
				mHashMap.put(mScoreName[0], cursor.getInt(cursor
						.getColumnIndex(mScoreName[0])));
				mHashMap.put(mScoreName[1], cursor.getInt(cursor
						.getColumnIndex(mScoreName[1])));
				mHashMap.put(mScoreName[2], cursor.getInt(cursor
						.getColumnIndex(mScoreName[2])));
				mHashMap.put(mScoreName[3], cursor.getInt(cursor
						.getColumnIndex(mScoreName[3])));
				mHashMap.put(mScoreName[4], cursor.getInt(cursor
						.getColumnIndex(mScoreName[4])));
				mHashMap.put(mScoreName[5], cursor.getInt(cursor
						.getColumnIndex(mScoreName[5])));
				mHashMap.put(mScoreName[6], cursor.getInt(cursor
						.getColumnIndex(mScoreName[6])));
				mHashMap.put(mScoreName[7], cursor.getInt(cursor
						.getColumnIndex(mScoreName[7])));
				mHashMap.put(mScoreName[8], cursor.getInt(cursor
						.getColumnIndex(mScoreName[8])));
				mHashMap.put(mScoreName[9], cursor.getInt(cursor
						.getColumnIndex(mScoreName[9])));
				mHashMap.put(mScoreName[10], cursor.getInt(cursor
						.getColumnIndex(mScoreName[10])));
				mHashMap.put(mScoreName[11], cursor.getInt(cursor
						.getColumnIndex(mScoreName[11])));
				// The total written as a double by addScoreDate is read back through getInt, so
				// the map holds it as an Integer like the other scores.
				mHashMap.put(mScoreName[12], cursor.getInt(cursor
						.getColumnIndex(mScoreName[12])));

			}
			cursor.close();

		}
		return mHashMap;
	}

	/**
	 * @param context
	 * @param UserName
	 * @param times
	 * @param type
	 * @param info
	 * 
	 *            insert A training schedule
	 */
	public static void addPlanDate(Context context, String UserName,
			int times, int type, PlanInfo info) {
		ContentResolver resolver = context.getContentResolver();
		Uri url = Uri.parse(AUTHORITY_URL + "/" + PLAN);
		ContentValues cValues = new ContentValues();
		// times and type are stored beside the plan details so that getPlanDate can later pick a
		// user's plan by those two values.
		cValues.put(Columns.UserName, UserName);
		cValues.put(Columns.times, times);
		cValues.put(Columns.type, type);
		cValues.put(Columns.exerciseId, info.getExerciseId());
		cValues.put(Columns.typeName, info.getTypeName());
		cValues.put(Columns.exerciseQuantity, info.getExerciseQuantity());
		cValues.put(Columns.exerciseGroup, info.getExerciseGroup());
		cValues.put(Columns.exerciseTime, info.getExerciseTime());
		cValues.put(Columns.groupRest, info.getGroupRest());
		cValues.put(Columns.exerciseIntencity, info.getExerciseIntencity());
		cValues.put(Columns.typeDescription, info.getTypeDescription());

		// Inserts through PLAN_URI, which addresses the same table as the url built above.
		Uri result = resolver.insert(PLAN_URI, cValues);
		if (ContentUris.parseId(result) > 0) {

		}
	}

	/**
	 * Returns the plan rows for one user, times and type as PlanInfo beans in cursor order, or
	 * null when no row matches.
	 */
	public static List<PlanInfo> getPlanDate(Context context, String UserName,
			int times, int type) {
		List<PlanInfo> elist = new ArrayList<PlanInfo>();

		// Only UserName is bound; times and type are joined in as quoted literals, so times=3 and
		// type=1 give the selection "UserName=? and times='3' and type='1'".
		Cursor cursor = context.getContentResolver().query(PLAN_URI,
				PLANPROJECTION,
				Columns.UserName + "=?" + " and "
						+ Columns.times + "='" + times + "'" + " and "
						+ Columns.type + "='" + type + "'",
				new String[] { String.valueOf(UserName) }, null);
		if (cursor.getCount() == 0 && cursor == null) {
			elist = null;
		} else {
			// exerciseGroup and exerciseId are read as ints and the other fields as strings;
			// UserName, times and type are not copied into the bean.
			while (cursor.moveToNext()) {
				PlanInfo info = new PlanInfo();
				String exerciseTime = cursor.getString(cursor
						.getColumnIndex(Columns.exerciseTime));
				String exerciseQuantity = cursor.getString(cursor
						.getColumnIndex(Columns.exerciseQuantity));
				int exerciseGroup = cursor.getInt(cursor
						.getColumnIndex(Columns.exerciseGroup));
				String groupRest = cursor.getString(cursor
						.getColumnIndex(Columns.groupRest));
				String exerciseIntencity = cursor.getString(cursor
						.getColumnIndex(Columns.exerciseIntencity));
				String typeName = cursor.getString(cursor
						.getColumnIndex(Columns.typeName));
				String typeDescription = cursor.getString(cursor
						.getColumnIndex(Columns.typeDescription));
				int exerciseId = cursor.getInt(cursor
						.getColumnIndex(Columns.exerciseId));
				info.setExerciseQuantity(exerciseQuantity);
				info.setGroupRest(groupRest);
				info.setExerciseIntencity(exerciseIntencity);
				info.setTypeName(typeName);
				info.setTypeDescription(typeDescription);
				info.setExerciseId(exerciseId);
				info.setExerciseGroup(exerciseGroup);
				info.setExerciseTime(exerciseTime);
				elist.add(info);

			}
			cursor.close();
			// An empty result becomes null, so callers must check for null rather than for an
			// empty list.
			if (elist.size() <= 0) {
				elist = null;
			}
		}

		return elist;
	}

	/**
	 * @param context
	 * @param UserName
	 * @param name
	 * @param type
	 * @param degree
	 * 
	 *            Insert degree history records
	 */
	public static void addDegreeDate(Context context, String UserName,
			String name, int type, int degree) {
		ContentResolver resolver = context.getContentResolver();
		Uri url = Uri.parse(AUTHORITY_URL + "/" + DEGREE);

		ContentValues cValues = new ContentValues();
		// No lookup comes before the insert, so each call adds a new history row even when the
		// same name and type were stored before.
		cValues.put(Columns.UserName, UserName);
		cValues.put(Columns.type, type);
		cValues.put(Columns.name, name);
		cValues.put(Columns.degree, degree);

		Uri result = resolver.insert(url, cValues);
		if (ContentUris.parseId(result) > 0) {
		}
	}

	/**
	 * @param context
	 * @param UserName
	 * @return
	 */
	public static List<EvaluationInfo> getDegreeList(Context context,
			String UserName) {
		List<EvaluationInfo> elist = null;
		EvaluationInfo info = null;
		elist = new ArrayList<EvaluationInfo>();

		Uri url = Uri.parse(AUTHORITY_URL + "/" + DEGREE);

		Cursor cursor = context.getContentResolver().query(url, DEGREEPROJECTION,
				Columns.UserName + "=?", new String[] { String.valueOf(UserName) }, null);
		if (cursor.getCount() != 0 || cursor != null) {
			// Each row becomes an EvaluationInfo holding the name column as the project name plus
			// type and degree; _id and UserName are not copied.
			while (cursor.moveToNext()) {
				String project_name = cursor.getString(cursor
						.getColumnIndex(Columns.name));
				int type = cursor.getInt(cursor.getColumnIndex(Columns.type));

				int degree = cursor.getInt(cursor.getColumnIndex(Columns.degree));
				info = new EvaluationInfo();
				info.setProject_name(project_name);
				info.setType(type);
				info.setDegree(degree);
				elist.add(info);

			}
			cursor.close();
			// As in the other list readers, no rows yields null rather than an empty list.
			if (elist.size() <= 0) {
				elist = null;
			}

		}

		return elist;
	}

	/**
	 * @param context
	 * @param UserName
	 * @param name
	 * @param startingTime
	 * @param length
	 * @param number
	 * @param sportId
	 * @param mark
	 */
	public static void addExerciseRecordData(Context context, String UserName,
			String name, String startingTime, String length, int number,
			int sportId, int mark) {
		ContentResolver resolver = context.getContentResolver();
		Uri url = Uri.parse(AUTHORITY_URL + "/" + EXERCISE_RECORD);
		ContentValues cValues = new ContentValues();
		cValues.put(Columns.name, name);
		cValues.put(Columns.UserName, UserName);
		cValues.put(Columns.startingTime, startingTime);
		// length is stored as text; getEerciseRecordData later parses it with
		// GjtcUtils.getSecondsDefaultPattern, so it must be in the format that parser accepts.
		cValues.put(Columns.length, length);
		cValues.put(Columns.number, number);
		cValues.put(Columns.sportId, sportId);
		// updateValueDatabase later sets this mark to 2 on every exercise record.
		cValues.put(Columns.mark, mark);

		Uri result = resolver.insert(url, cValues);
		if (ContentUris.parseId(result) > 0) {

		}
	}

	/**
	 * @param context
	 * @param UserName
	 * @param page
	 *            为第几页
	 * @param pageNum
	 *            每页显示几条数据
	 * @return
	 */
	public static List<RecordInfo> displayEerciseRecordData(Context context, String UserName, int page,
			int pageNum) {
		List<RecordInfo> elist = new ArrayList<RecordInfo>();

		Uri url = Uri.parse(AUTHORITY_URL + "/" + EXERCISE_RECORD);

		// Paging rides in the sort-order string, so it works only where that string ends the SQL
		// statement; page is 1-based, so page=3 with pageNum=10 gives "startingTime DESC LIMIT
		// 20,10", which is rows 21 to 30 ordered by startingTime text, highest first.
		Cursor cursor = context.getContentResolver().query(url, EXERCISE_RECORDPROJECTION,
				Columns.UserName + "=?", new String[] { String.valueOf(UserName) },

				Columns.startingTime + " DESC" + " LIMIT " + (page - 1)
						* pageNum + "," + pageNum);
		if (cursor.getCount() == 0 && cursor == null) {
			elist = null;
		} else {
			while (cursor.moveToNext()) {
				RecordInfo info = new RecordInfo();
				String name = cursor.getString(cursor
						.getColumnIndex(Columns.name));
				String startingTime = cursor.getString(cursor
						.getColumnIndex(Columns.startingTime));
				String length = cursor.getString(cursor
						.getColumnIndex(Columns.length));
				int num = cursor.getInt(cursor.getColumnIndex(Columns.number));
				int sportId = cursor.getInt(cursor
						.getColumnIndex(Columns.sportId));
				// The number column goes into times and length into totalStr, the same bean fields
				// that getEerciseRecordData fills with its per-sport count and total.
				info.setSportId(sportId);
				info.setName(name);
				info.setStartingTime(startingTime);
				info.setTimes(num);
				info.setTotalStr(length);

				elist.add(info);

			}
			cursor.close();
			if (elist.size() <= 0) {
				elist = null;
			}
		}
		return elist;
	}

	/**
	 * @param context
	 * @param UserName
	 * @param sportId
	 * @param time
	 * @return
	 */
	public static List<RecordInfo> findEerciseRecordData(Context context,
			String UserName, int sportId, String time) {
		List<RecordInfo> elist = null;

		elist = new ArrayList<RecordInfo>();

		Uri url = Uri.parse(AUTHORITY_URL + "/" + EXERCISE_RECORD);

		// sportId is joined in unquoted, while startingTime and UserName are bound; the argument
		// array must list time before UserName to match the order of the two ? marks.
		Cursor cursor = context.getContentResolver().query(url,
				EXERCISE_RECORDPROJECTION,
				Columns.sportId + "=" + sportId + " and "
						+ Columns.startingTime + "=?" + " and "
						+ Columns.UserName + "=?",
				new String[] { String.valueOf(time), String.valueOf(UserName) },
				null);
		if (cursor.getCount() != 0 || cursor != null) {
			while (cursor.moveToNext()) {
				// Only name and startingTime are copied, which is enough for a caller that needs
				// to know whether a record already exists at that time.
				RecordInfo info = new RecordInfo();

				String startingTime = cursor.getString(cursor
						.getColumnIndex(Columns.startingTime));
				String name = cursor.getString(cursor
						.getColumnIndex(Columns.name));
				info.setName(name);
				info.setStartingTime(startingTime);

				elist.add(info);

			}
			cursor.close();
			if (elist.size() <= 0) {
				elist = null;
			}

		}

		return elist;
	}

	/**
	 * @param context
	 * @param mHashMap
	 * @return
	 */
	public static List<EvaluationInfo> getHistScoreList(Context context,
			HashMap<String, Integer> mHashMap) {
		// Returns one EvaluationInfo per non-negative score in the map, labelled from the
		// project_name array.
		List<EvaluationInfo> elist = new ArrayList<EvaluationInfo>();
		// Removes the "grade" entry from the caller's own map, so that map is changed after this
		// call; grade is left out only when its key is exactly this literal.
		mHashMap.remove("grade");
		Iterator<Map.Entry<String, Integer>> iter = mHashMap.entrySet()
				.iterator();
		String[] mScoreName = context.getResources().getStringArray(
				R.array.project_item_score);
		String[] projectName = context.getResources().getStringArray(
				R.array.project_name);
		// Entries come out in HashMap iteration order, not in the order of the resource arrays, so
		// callers cannot rely on the list order.
		while (iter.hasNext()) {
			Map.Entry<String, Integer> entry = iter.next();
			String key = entry.getKey();
			int val = entry.getValue();
			// Negative scores are skipped; a key equal to none of mScoreName[1..12] still adds an
			// EvaluationInfo whose name and score are never set.
			if (val >= 0) {
				EvaluationInfo info = new EvaluationInfo();
				// Score key mScoreName[i] maps to label projectName[i-1] for i from 1 to 11, so
				// the key mScoreName[3] gets projectName[2].
				if (key.equals(mScoreName[1])) {
					info.setProject_name(projectName[0]);// 1
					info.setScore(val);
				} else if (key.equals(mScoreName[2])) {
					info.setProject_name(projectName[1]);// 2
					info.setScore(val);
				} else if (key.equals(mScoreName[3])) {
					info.setProject_name(projectName[2]);// 3
					info.setScore(val);
				} else if (key.equals(mScoreName[4])) {
					info.setProject_name(projectName[3]);// 4
					info.setScore(val);
				} else if (key.equals(mScoreName[5])) {
					info.setProject_name(projectName[4]);// 5
					info.setScore(val);
				} else if (key.equals(mScoreName[6])) {
					info.setProject_name(projectName[5]);// 6
					info.setScore(val);
				} else if (key.equals(mScoreName[7])) {
					info.setProject_name(projectName[6]);// 7
					info.setScore(val);
				} else if (key.equals(mScoreName[8])) {
					info.setProject_name(projectName[7]);// 8
					info.setScore(val);
				} else if (key.equals(mScoreName[9])) {
					info.setProject_name(projectName[8]);// 9
					info.setScore(val);
				} else if (key.equals(mScoreName[10])) {
					info.setProject_name(projectName[9]);// 10
					info.setScore(val);
				} else if (key.equals(mScoreName[11])) {
					info.setProject_name(projectName[10]);// 11
					info.setScore(val);
				} else if (key.equals(mScoreName[12])) {
					// The total score at index 12 gets a fixed literal label instead of an entry
					// from the project_name array.
					info.setProject_name("总成绩");
					info.setScore(val);
				}

				elist.add(info);

			}
		}
		return elist;
	}

	/**
	 * @param context
	 * @param sportId
	 * @param sportName
	 * @param totalStr
	 * @param times
	 */
	public static void addPersonalData(Context context, int sportId ,String UserName,
			String sportName, String totalStr, int times) {
		ContentResolver resolver = context.getContentResolver();
		Uri url = Uri.parse(AUTHORITY_URL + "/" + PERSONAL);

		ContentValues cValues = new ContentValues();
		// One row holds a user's sport, its summed duration text and its count;
		// findPersonalTimeData finds it and updateTime rewrites its totals by _id.
		cValues.put(Columns.sportId, sportId);
		cValues.put(Columns.UserName, UserName);
		cValues.put(Columns.sportName, sportName);
		cValues.put(Columns.totalStr, totalStr);
		cValues.put(Columns.times, times);

		Uri result = resolver.insert(url, cValues);
		if (ContentUris.parseId(result) > 0) {
		}
	}

	/**
	 * @param context
	 * @param UserName
	 * @return
	 */
	public static List<RecordInfo> findPersonalData(Context context, String UserName) {
		List<RecordInfo> elist = null;

		elist = new ArrayList<RecordInfo>();
		Uri url = Uri.parse(AUTHORITY_URL + "/" + PERSONAL);
		Cursor cursor = context.getContentResolver().query(url,
				PERSONALPROJECTION, Columns.UserName + " = ?",
				new String[] { String.valueOf(UserName) }, null);
		if (cursor.getCount() != 0 || cursor != null) {

			while (cursor.moveToNext()) {
				RecordInfo info = new RecordInfo();
				// The row _id is kept in the bean so that a caller can hand it to updateTime.
				info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				info.setSportId(cursor.getInt(cursor
						.getColumnIndex(Columns.sportId)));
				info.setName(cursor.getString(cursor
						.getColumnIndex(Columns.sportName)));
				info.setTimes(cursor.getInt(cursor.getColumnIndex(Columns.times)));
				info.setTotalStr(cursor.getString(cursor
						.getColumnIndex(Columns.totalStr)));

				elist.add(info);

			}
			cursor.close();
			if (elist.size() <= 0) {
				elist = null;
			}

		}
		return elist;
	}

	/**
	 * @param context
	 * @param sportId
	 * @return
	 * 
	 *         count the Exercise time
	 */
	public static List<RecordInfo> findPersonalTimeData(Context context, String UserName,
			int sportId) {
		List<RecordInfo> elist = null;

		elist = new ArrayList<RecordInfo>();

		Uri url = Uri.parse(AUTHORITY_URL + "/" + PERSONAL);
		// UserName is bound, while sportId is joined in as a quoted literal, so sportId 5 gives
		// "UserName = ? and sportId = '5'".
		Cursor cursor = context.getContentResolver().query(
				url,
				PERSONALPROJECTION,
				Columns.UserName+" = ? and "+Columns.sportId + " = '" + sportId + "'",
				new String[] { String.valueOf(UserName) }, null);
		if (cursor.getCount() != 0 || cursor != null) {
			while (cursor.moveToNext()) {
				RecordInfo info = new RecordInfo();
				info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				info.setSportId(cursor.getInt(cursor
						.getColumnIndex(Columns.sportId)));
				info.setName(cursor.getString(cursor
						.getColumnIndex(Columns.sportName)));
				info.setTimes(cursor.getInt(cursor.getColumnIndex(Columns.times)));
				info.setTotalStr(cursor.getString(cursor
						.getColumnIndex(Columns.totalStr)));

				elist.add(info);

			}
			cursor.close();
			if (elist.size() <= 0) {
				elist = null;
			}
		}
		return elist;
	}

	/**
	 * @param mContext
	 * @param id
	 * @param times
	 * @param hString
	 * 
	 *            update personal info
	 */
	public static void updateTime(Context mContext, int id, int times,
			String hString) {
		ContentValues cv = new ContentValues();
		cv.put(Columns.totalStr, hString);
		cv.put(Columns.times, times);
		// Matches on the primary key alone, so id 7 gives "_id=7"; both totalStr and times are
		// replaced rather than added to, and an id with no row changes nothing.
		mContext.getContentResolver().update(PERSONAL_URI, cv, "_id=" + id, null);

	}

	/**
	 * @param context
	 * @param province
	 * @param city
	 * @param district
	 * @param parent
	 * @param cityId
	 * 
	 *            Save city Info
	 */
	public static void addCityData(Context context, String province,
			String city, String district, int cityId, int parent) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues cValues = new ContentValues();

		cValues.put(Columns.province, province);
		cValues.put(Columns.city, city);
		cValues.put(Columns.district, district);
		cValues.put(Columns.cityId, cityId);
		// parent is stored here and comes back from getDistrictList through CityInfo.setId.
		cValues.put(Columns.parent, parent);
		Uri result = resolver.insert(CITY_URI, cValues);
		if (ContentUris.parseId(result) > 0) {

		}
	}

	/**
	 * @param mContext
	 * @return
	 */
	public static List<String> getCityList(Context mContext) {
		List<String> mlist = new ArrayList<String>();
		try {
			// Used as a seen-set, so mlist keeps each distinct city once, in the order its first
			// row was read.
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// A null selection reads every row of the city table.
			Cursor cursor = mContext.getContentResolver().query(CITY_URI,
					CITY_ROJECTION, null, null, null);
			if (cursor.getCount() == 0 && cursor == null) {
				mlist = null;
			} else {
				while (cursor.moveToNext()) {
					String city = cursor.getString(cursor
							.getColumnIndex(Columns.city));
					if (!hashMap.containsKey(city)) {
						hashMap.put(city, city);
						mlist.add(city);
					}

				}
				cursor.close();

			}
		} catch (Exception e) {
			// On any exception the stack trace is printed and the list gathered up to that point
			// is returned.
			e.printStackTrace();
		}
		return mlist;
	}

	/**
	 * @param mContext
	 * @param city
	 * @return
	 */
	public static List<CityInfo> getDistrictList(Context mContext, String city) {
		List<CityInfo> mlist = new ArrayList<CityInfo>();
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// Rows are filtered by a bound city name, so a null name becomes the text "null".
			Cursor cursor = mContext.getContentResolver().query(CITY_URI,
					CITY_ROJECTION, Columns.city + "=?",
					new String[] { String.valueOf(city) }, null);
			if (cursor.getCount() == 0 && cursor == null) {
				mlist = null;
			} else {
				while (cursor.moveToNext()) {
					String district = cursor.getString(cursor
							.getColumnIndex(Columns.district));
					int cityId = cursor.getInt(cursor
							.getColumnIndex(Columns.cityId));
					int parent = cursor.getInt(cursor
							.getColumnIndex(Columns.parent));
					// Districts are kept once; when one name occurs in several rows, the cityId
					// and parent of the first row read are the ones kept.
					if (!hashMap.containsKey(district)) {
						hashMap.put(district, district);
						CityInfo info = new CityInfo();
						info.setCityId(cityId);
						info.setDistrict(district);
						info.setId(parent);
						mlist.add(info);
					}

				}
				cursor.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlist;
	}

	/**
	 * @param mContext
	 * @param id
	 * @param type
	 * @param projectName
	 * 
	 *            保存运动项目
	 */
	public static void addProjectDate(Context mContext, int id, String type,
			String projectName) {
		ContentResolver resolver = mContext.getContentResolver();

		Uri url = Uri.parse(AUTHORITY_URL + "/" + PROJECT);

		ContentValues cValues = new ContentValues();
		cValues.put(Columns.id, id);
		// type is stored as a String here, and getExeriseList binds it as a string in its
		// selection.
		cValues.put(Columns.type, type);
		cValues.put(Columns.projectName, projectName);
		resolver.insert(url, cValues);

	}

	/**
	 * @param mContext
	 * @param type
	 * @return
	 */
	public static List<ExerciseInfo> getExeriseList(Context mContext,
			String type) {
		List<ExerciseInfo> mlist = new ArrayList<ExerciseInfo>();
		try {
			Cursor cursor = mContext.getContentResolver().query(PROJECT_URI,
					PRO_ROJECTION, Columns.type + "=?",
					new String[] { String.valueOf(type) }, null);
			if (cursor.getCount() == 0 && cursor == null) {
				mlist = null;
			} else {
				// No duplicate check is made: each matching row becomes one ExerciseInfo carrying
				// the id column, not the row's _id.
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex(Columns.id));
					String projectName = cursor.getString(cursor
							.getColumnIndex(Columns.projectName));

					ExerciseInfo info = new ExerciseInfo();
					info.setId(id);
					info.setProjectName(projectName);

					mlist.add(info);

				}
				cursor.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlist;
	}

	/**
	 * @param mContext
	 * @param username
	 * @param easemob
	 * @param nickname
	 * @param picture
	 */
	public static void addUserData(Context mContext, String username,
			String easemob, String nickname, String picture) {
		ContentResolver resolver = mContext.getContentResolver();
		Uri url = Uri.parse(AUTHORITY_URL + "/" + USER);
		ContentValues cValues = new ContentValues();
		cValues.put(Columns.username, username);
		cValues.put(Columns.easemob, easemob);
		cValues.put(Columns.nickname, nickname);
		cValues.put(Columns.picture, picture);
		// The stored easemob value is what getUserData later looks rows up by.
		resolver.insert(url, cValues);
	}

	/**
	 * @param mContext
	 * @param easemob
	 * @return
	 */
	public static UserInfo getUserData(Context mContext, String easemob) {
		UserInfo info = new UserInfo();
		try {

			Cursor cursor = mContext.getContentResolver().query(USER_URI,
					USER_PROJECTION, Columns.easemob + "=?",
					new String[] { String.valueOf(easemob) }, null);

			// When no row matches, the method returns the UserInfo created above with none of its
			// setters called, not null.
			if (cursor.getCount() == 0 && cursor == null) {
				info = null;
			} else {
				// Each row overwrites the same bean, so with several matches the last row read
				// wins.
				while (cursor.moveToNext()) {

					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String username = cursor.getString(cursor
							.getColumnIndex(Columns.username));
					String nickname = cursor.getString(cursor
							.getColumnIndex(Columns.nickname));
					String picture = cursor.getString(cursor
							.getColumnIndex(Columns.picture));
					String easemobs = cursor.getString(cursor
							.getColumnIndex(Columns.easemob));
					info.setNickname(nickname);
					info.setUsername(username);
					info.setPicture(picture);
					info.setEasemob(easemobs);
					// The row _id is stored through setNoId; updateUser takes that value as its
					// id.
					info.setNoId(id);

				}
				cursor.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * @param mContext
	 * @param id
	 * @param username
	 * @param easemob
	 * @param nickname
	 * @param picture
	 *            update user info
	 */
	public static void updateUser(Context mContext, int id, String username,
			String easemob, String nickname, String picture) {
		ContentValues cv = new ContentValues();
		cv.put(Columns.username, username);
		cv.put(Columns.easemob, easemob);
		cv.put(Columns.nickname, nickname);
		cv.put(Columns.picture, picture);
		// All four columns are overwritten on the row whose _id equals id, so a null argument
		// writes null into its column.
		mContext.getContentResolver().update(USER_URI, cv, "_id=" + id, null);

	}

	/**
	 * @param mContext
	 * @param sportId
	 * @param sportName
	 * @param path
	 * @param mediaUrl
	 */
	public static void addSportData(Context mContext, int sportId,
			String sportName, String path, String mediaUrl) {
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues cValues = new ContentValues();

		cValues.put(Columns.sportId, sportId);
		cValues.put(Columns.sportName, sportName);
		cValues.put(Columns.path, path);
		cValues.put(Columns.mediaUrl, mediaUrl);
		resolver.insert(SPORT_URI, cValues);

	}

	/**
	 * @param mContext
	 * @param sportId
	 * @return
	 */
	public static PlanInfo getSportData(Context mContext, int sportId) {

		PlanInfo info = new PlanInfo();
		try {

			Cursor cursor = mContext.getContentResolver().query(SPORT_URI,
					SPORT_PROJECTION,
					Columns.sportId + "='" + sportId + "'", null, null);

			if (cursor.getCount() == 0 && cursor == null) {
				info = null;
			} else {
				while (cursor.moveToNext()) {

					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String name = cursor.getString(cursor
							.getColumnIndex(Columns.sportName));
					String path = cursor.getString(cursor
							.getColumnIndex(Columns.path));
					String mediaUrl = cursor.getString(cursor
							.getColumnIndex(Columns.mediaUrl));
					int sportIds = cursor.getInt(cursor
							.getColumnIndex(Columns.sportId));

					// The sport name is stored in PlanInfo's typeName field, the same field
					// addPlanDate writes from typeName.
					info.setTypeName(name);
					info.setId(id);
					info.setPath(path);
					info.setMediaUrl(mediaUrl);
					info.setSportId(sportIds);

				}
				cursor.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * @param context
	 * 
	 *            更新数据库记录
	 */
	public static void updateValueDatabase(Context context) {
		try {
			ContentValues values = new ContentValues();
			// A null where clause applies the update to every exercise record, across all users,
			// not just one.
			values.put(Columns.mark, 2);
			context.getContentResolver().update(EXERCISE_RECORD_URI, values,
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param context
	 * @param UserName
	 * @return
	 */
	public static List<RecordInfo> getEerciseRecordData(Context context, String UserName) {
		// Sums one user's exercise records per sportId and returns one RecordInfo for each sport,
		// or null when there are none.
		List<RecordInfo> elist = new ArrayList<RecordInfo>();
		// typemap keeps the first row's bean for each sport, tMap counts that sport's rows and
		// timeMap sums their lengths in seconds.
		Map<Integer, RecordInfo> typemap = new HashMap<Integer, RecordInfo>();
		Map<Integer, Integer> tMap = new HashMap<Integer, Integer>();
		Map<Integer, Long> timeMap =new HashMap<Integer, Long>();
		
		Uri url = Uri.parse(AUTHORITY_URL + "/" + EXERCISE_RECORD);

		Cursor cursor = context.getContentResolver().query(url, EXERCISE_RECORDPROJECTION,
				Columns.UserName + "=?", new String[] { String.valueOf(UserName) }, null);
		if (cursor.getCount() == 0 && cursor == null) {
			elist = null;
		} else {
			while (cursor.moveToNext()) {
				// A bean is built for every row, but only the first one for each sportId is kept,
				// so its name is the one returned.
				RecordInfo info = new RecordInfo();
				String name = cursor.getString(cursor
						.getColumnIndex(Columns.name));
				String startingTime = cursor.getString(cursor
						.getColumnIndex(Columns.startingTime));
				String length = cursor.getString(cursor
						.getColumnIndex(Columns.length));
				int num = cursor.getInt(cursor.getColumnIndex(Columns.number));
				int sportId = cursor.getInt(cursor
						.getColumnIndex(Columns.sportId));
				info.setSportId(sportId);
				info.setName(name);
				
				if(! typemap.containsKey(sportId)){
					typemap.put(sportId, info);
				}
				
				if( tMap.containsKey(sportId)){
					tMap.put(sportId, tMap.get(sportId)+1);
				}else{
					tMap.put(sportId, 1);
				}
				
				if(timeMap.containsKey(sportId)){
					// For two rows of sportId 3 whose lengths parse to 90 and 30 seconds, timeMap
					// holds 120 and tMap holds 2.
					timeMap.put(sportId, timeMap.get(sportId)+ GjtcUtils.getSecondsDefaultPattern(length));
				}else{
					timeMap.put(sportId, GjtcUtils.getSecondsDefaultPattern(length));
				}
			}
			cursor.close();
			// Output order follows HashMap key order; each bean gets its row count as times and
			// its summed seconds formatted back to text as totalStr.
			for(Integer key :  typemap.keySet()){
				RecordInfo type  = typemap.get(key);
				type.setTimes(tMap.get(key));
				type.setTotalStr(GjtcUtils.secondsToDefaultPattern(timeMap.get(key)));
				elist.add(type);
			}
			if (elist.size() <= 0) {
				elist = null;
			}
		}
		return elist;
	}
	
	

	
}
