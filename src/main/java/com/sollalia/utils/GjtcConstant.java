/*
 * Holds the client's fixed values for talking to its servers: base addresses and path pieces for
 * HTTP endpoints, the JSON keys for reading and building request and response bodies, HTTP and
 * application result codes, preference and action names, and small integers for screen widths,
 * page size and category types. There are no methods and no mutable state. Every member is a
 * public static final field, so callers read it directly by class name. Each field is a
 * compile-time constant, so the Java compiler copies its value into every class that uses it.
 * Changing a value therefore needs those callers recompiled, not just this class.
 */
package com.sollalia.utils;

/**
 * The class has no instance fields, so an instance would carry nothing beyond what the static
 * members already give.
 */
public class GjtcConstant {
	
    /**
     * Ends in a slash, so the download path below is joined straight onto it with no separator
     * added.
     */
    public static final String MEDIA_REQUESTURL = "http://203.0.113.10:8080/";
    
    /**
	 * 问卷下载路径
	 */
    public static final String URL_SCHOOLDOWNLOAD = MEDIA_REQUESTURL + "growthPlan-exam/data/downLoad/school";
    
	public static final String EASEMOB = "easemob";
	public static final int HTTP_REGISTER_ID = 0;
	public static final int HTTP_LOGOIN_ID = 0;
	public static final int REGISTER_ACTIVATION_ID = 0;
    
    

	/**
	 * Negative sentinels such as this and mPaused cannot overlap the result and status codes here,
	 * because every one of those is positive.
	 */
	public final static int USER_CANCEL = -2;

	/**
	 * Preference names are not JSON keys. Changing a value changes the name under which data is
	 * stored and read, so values saved under the old name are no longer found.
	 */
	public static final String PREFERENCE = "com_gj_test_preference";
	public static final String VIDEO_PREFERENCE = "video_preference";

	/* 请求结果码-正常 */
	public static final int OK_CODE = 200;
	/* 请求结果码-请求语法错误 */
	public static final int BAD_REQUEST_CODE = 400;
	/* 请求结果码-未授权 */
	public static final int UNAUTHORIZED_CODE = 401;
	/* 请求结果码-请求超时 */
	public static final int CONFLICT_TIMEOUT_CODE = 408;
	/* 请求结果码-冲突 */
	public static final int CONFLICT_CODE = 409;
	/* 请求结果码-预期失败 */
	public static final int CONFLICT_ERROR_CODE = 417;
	/* 请求结果码-未找到 */
	public static final int NOT_FOUND_CODE = 404;
	/* 请求结果码-服务器错误 */
	public static final int SERVER_ERROR_CODE = 500;
	/* 判断有无传Id */
	public static final String ID = "_id";
	/**
	 * ID and NO_ID are two spellings of the identifier key, one with a leading underscore. The
	 * comment above says they are used to tell whether an Id was passed, so the exact spelling
	 * matters when matching keys.
	 */
	public static final String NO_ID = "id";
	/* 返回数据参数Key */
	public static final String CODE = "code";
	/**
	 * Together with CODE, these are the top-level keys of returned data. JSON key lookup is
	 * case-sensitive, so each value must match the field name exactly.
	 */
	public static final String MSG = "message";
	public static final String DATA = "data";
	public static final String SID = "sid";
	/**
	 * UserName, SchoolName and SchoolID start with capitals, while most keys here are lower camel
	 * case. Keep them exactly as written, since a change in case alone stops a lookup from
	 * matching.
	 */
	public static final String USERNAME = "UserName";
	public static final String SCHOOL_NAME = "SchoolName";
	public static final String SCHOOL_ID = "SchoolID";
	public static final String TOKEN_ID = "tokenid";
	public static final String COOKID = "cookid";
	public static final String PHONE = "phone";
	/* Http请求头中Cookie的key */
	public static final String COOKIE = "Cookie";
	/* Http请求头中Token的key */
	public static final String TOKEN = "Token";
	/* Http请求的URL路径 */
	 public static final String HOST =
	 "http://203.0.113.10:8080/growthPlan-web";
	/**
	 * A second base that ends in a slash. It is not built from HOST, so changing HOST leaves this
	 * value as it is.
	 */
	public static final String TEST_HOST = "http://192.168.0.60:8080/static/av/";
	public static final String PREPARATION_URL = "";

	public static final String USER_PROJECT_URL = "";
	/**
	 * These relative paths have no leading slash, and HOST has no trailing one. Joining them
	 * therefore needs a separator from the caller, for example HOST + "/" + LOGIN_URL.
	 */
	public static final String USER_CODE_NUMBER_URL = "user/phone";
	public static final String VENUE_NUM_URL = "";
	public static final String LOGIN_URL = "user/login";
	public static final String WX_NOTIFY_URL = "";
	public static final String ALI_NOTIFY_URL = "project/order/sync";
	public static final String PAY_NOTIFT_URL = "project/order/sync";
	public static final String PAY_REFUND_URL = "project/pay/refund";
	public static final String SINGLE_COMMENT_URL = "user/item";
	/**
	 * SINGLE_PROJECT_URL and PROJECT_GET_URL hold the same path, as do CANCEL_ORDER_URL and
	 * PRO_ORDER_URL. They are separate constants, so editing one leaves the other unchanged.
	 */
	public static final String SINGLE_PROJECT_URL = "project";// 项目
	public static final String PROJECT_GET_URL = "project";
	/**
	 * Unlike its neighbours, this path begins with a slash, so it is appended to a base without an
	 * added separator.
	 */
	public static final String VIDEO_LIST_URL = "/common/video";
	public static final String CANCEL_ORDER_URL = "project/order";
	public static final String PRO_ORDER_URL = "project/order";

	/* 服务器数据数组json的key */
	public static final String COUNT = "count"; // 数量
	public static final String LIST = "list";
	public static final String NAME = "name";
	public static final String PICTURE = "picture";// 图片
	public static final String PRICE = "price";
	public static final String VENUE_ID = "venueId";
	public static final String SCORE = "score";
	public static final String VERSION = "version";
	public static final String STATUS = "status";
	public static final String SUGGESTION_URL = "common/feedback";
	/**
	 * The file name at the end contains non-ASCII characters. When the value is placed into a URL,
	 * those characters need percent-encoding as the URL standard requires.
	 */
	public static final String URL_SHARE = "http://www.sportsapp.example/apk/download/好身体.apk";
	 
	public static final String VISION_URL = "apk/lastest";
	public static final String CREATE_DATE = "createDate";
	public static final String USER_ID = "userId";
	public static final String ORDER_DATE = "orderDate";
	public static final String COACH_NAME = "coachName";
	public static final String ORDER_ID = "orderId";
	public static final String DATE = "date";
	public static final String START = "start";
	public static final String LENGTH = "length";
	public static final String PRAISE_ID = "praiseId";
	public static final String PRAISE_STATUS = "praiseStatus";
	public static final String MY_VENUE_URL = "stadium";
	public static final String VENUE_COLLECTION_URL = "user/favorite";
	public static final String VENUE_DETAILS_URL = "stadium";
	public static final String TYPE_NAME = "typeName";
	public static final String DESCRIPTION = "description";
	public static final String CREATE_TIME = "createTime";
	/**
	 * From here down, paths begin with a slash, so they join straight onto HOST. For example, HOST
	 * + URL_LOGIN_ACCOUNT gives the base followed by /user/sno/login.
	 */
	public static final String URL_PHONE_CODE ="/user/phone/code";
	public static final String URL_PHONE_UPDATE ="/user/phone/update";
	public static final String URL_FIND_PASSWORD ="/user/phone/password/find";
	public static final String URL_RESET_PASSWORD ="/user/phone/password/reset";
	public static final String URL_RECORD_ADD ="/sport/record/add";
	public static final String URL_LOGIN_ACCOUNT ="/user/sno/login";
	public static final String URL_BIND_PHONENUMBER ="/user/phone/update";
	public static final String URL_RANK_TOTAL ="/rank/total";
	public static final String URL_RANK_OVERALL ="/rank/total/summary";
	public static final String URL_SCORE  ="/user/student/score";
	/**
	 * Ends with a question mark, so query parameters are appended directly after it as name=value
	 * pairs joined by ampersands, with no further separator.
	 */
	public static final String URL_RECORD_FIND  ="/sport/record/find?";
	
	public static final String REQUEST = "request"; // 请求

	/* 服务器数据json的key */
	public static final String PHONE_NUMBER_URL = "user/password/code";
	public static final String ENTRY_PHONE_NUMBER_URL = "user/code";
	public static final String SAVE_PASSWORD_URL = "user/password";
	public static final String UPDATA_PASSWORD_URL = "user/password/update";
	public static final String SPORT_ID = "sportId";
	public static final String SPORT_NAME = "sportName";
	public static final String CREATE_BY = "createBy";
	public static final String PTE = "pte";
	public static final String PATH = "path";
	public static final String NUMBER = "number";
	public static final String USER_PICTURE_URL = "user/picture";
	/**
	 * A trailing slash means the next path segment, such as an identifier, is appended straight
	 * after it with no separator added.
	 */
	public static final String DELETE_MEMBER_URL = "activity/user/remove/";
	public static final String VENUE_NAME = "venueName";
	public static final String USER_EXERCISE_COMMENT_URL = "user/estimate";
	public static final String USER_EXERCISE_QUANTIL_URL = "record";
	public static final String USER_PHONE_NUMBER_URL = "user/phone";
	public static final String SEND_VERIFICATION_URL = "user/verification/";
	public static final String RESET_PASSWORD_URL = "user/password/reset";
	public static final String EXERCISE_DESCRIPTION = "exerciseDescription";
	public static final String ALI_NOFIURL = "crm-web/rest/order/alipay";
	public static final String WX_NOFIURL = "crm-web/rest/order/weixin";
	public static final String TRAIN_DETAILS_URL = "project/coach";
	public static final String TRAIN_PROJECT_URL = "project/coach/training";
	public static final String REL_ID = "relId";
	public static final String NICK_NAME = "nickname";
	public static final String IS_AUTH = "isAuth";
	public static final String JOIN_NUM = "joinNum";
	public static final String MAX_NUM = "maxNum";
	public static final String TIMES = "times";// 次数
	public static final String CITY = "city";
	public static final String DISTRICT = "district";
	public static final String BEGIN_TIME = "beginTime";
	public static final String END_TIME = "endTime";
	public static final String OPEN_TIME = "openTime";
	public static final String ACTIVITY_ID = "activityId";
	public static final String TO_NICK_NAME = "toNickname";
	public static final String FROM_USER_NAME = "fromUsername";
	public static final String DESTINATION = "destination";
	public static final String TITLE = "title";
	public static final String MEDIA_URL = "mediaUrl";
	/**
	 * Another independent base with its own trailing slash. Paths meant for it are joined without
	 * adding a slash.
	 */
	public static final String SPORT_HOST = "http://www.sportsapp.example/sports-web/";
	public static final String VIDEO_HOST = "http://203.0.113.10/sport/video/";
	public static final String MEDIAURL = "media_url";
	public static final String GRADE = "grade";
	public static final String FORTHECROWD = "forTheCrowd";
	/**
	 * Bare numbers whose names are their values, so the meaning comes from each use site, not from
	 * here.
	 */
	public static final int FOUR = 4;
	public static final int SEVEN = 7;
	public static final String VC = "vc";
	public static final String PRAISES = "praises";
	public static final String COMMENT_ID = "commentId";
	public static final String SEX = "sex";
	public static final String IFRIEND_COMMENT_URL = "activity/comment/";
	public static final String MY_ORDER_URL = "user/order";
	public static final String NEAR_CIRCLE_URL = "circle/near/";
	public static final String HOT_CIRCLE_URL = "circle/hot/";
	public static final String MY_CIRCLE_URL = "circle/my/";
	public static final String SEND_CIRCLE_MOOD_URL = "circle/mood";
	/**
	 * This shares the circle/mood stem with SEND_CIRCLE_MOOD_URL. Its trailing slash leaves room
	 * for an appended segment, while the send path ends without one.
	 */
	public static final String DELELET_CIRCLE_URL = "circle/mood/";
	public static final String COMMENT_CIRCLE_URL = "circle/comment/";
	public static final String DELETE_COMMENT_CIRCLE_URL = "circle/comment/";
	public static final String SEACH_USER_URL = "circle/friend/search";
	public static final String PRAISE_CIRCLE_URL = "circle/praise/";
	public static final String CIRCLE_DETAILS_URL = "circle/";
	public static final String RECORD_ADD_URL = "record";
	public static final String USER_GROUP_PICTRUE_URL = "user/picture/group";
	public static final String USER_FRIEND_PICTRUE_URL = "user/picture/friend";
	public static final String GOAL = "goal";
	public static final String SOLUTION = "solution";
	public static final String SUGGEST_EXERCISES = "suggestExercises";
	public static final String IS_FAVORITED = "isFavorited";
	public static final String PRO_SEND_COMMENT_URL = "project/comment";
	public static final String STUDENT_ID = "studentId";
	public static final String JOIN_TYPE = "joinType";
	public static final String SPORT_PIC = "sport_pic";
	public static final String SPORT_PRO = "sport_pro";
	public static final String WEEK_TIMES = "weekTimes";
	public static final String TOTAL_LENGTH = "totalLength";
	public static final String TOTAL_SCORE = "total_score";
	public static final String RANK_LEVEL = "rankLevel";
	public static final String USER_NAME = "username";
	public static final String PASS_WORD = "password";
	public static final String NEW_PASSWORD = "newpassword";
	public static final String CONFIRMPASSWORD = "confirmPassword";
	public static final String EXERCISE_QUANTITY = "exerciseQuantity";
	public static final String PRICE_DETAIL = "priceDetail";
	public static final String COACH_ID = "coachId";
	public static final String IFRIEND_URL = "activity/search/";
	public static final String IFRIEND_USER_URL = "activity/user/";
	public static final String IFRIEND_MY_SEND_URL = "activity/my/";
	public static final String IFRIEND_MY__JOIN_URL = "activity/i/";
	/**
	 * RELEASE_INVITE_URL, DELETE_INVITE_URL and IFRIEND_DETAILS_URL hold the same activity/ path.
	 * Whatever tells these requests apart must come from the caller, such as the request method or
	 * what is appended, not from the string.
	 */
	public static final String RELEASE_INVITE_URL = "activity/";
	public static final String DELETE_INVITE_URL = "activity/";
	public static final String JOIN_INVITE_URL = "activity/user/create/";
	public static final String CANCEL_INVITE_URL = "activity/user/cancel/";
	public static final String IFRIEND_DETAILS_URL = "activity/";
	public static final String COMMENTS = "comments";
	public static final String IFRIEND_ADD_COMMENT_URL = "activity/comment/";
	public static final String PLAN_PRE_ID = "plan_pre_id";
	public static final String PLAN_PRE = "plan_pre";
	public static final String SCHOOL_TIME = "school_name";
	public static final String USER_PRE = "user_pre";
	public static final String WARM_TIP = "warm_tip";
	public static final String GET_SCORE_URL = "user/score";
	public static final String PERSONAL_RANK_URL = "user/rank/personal";
	public static final String TOTAL_RANK_URL = "user/rank/total";
	public static final String SPORTS = "sports";
	/**
	 * Only two sport category codes are defined, 1 and 2, so any other value matches neither.
	 */
	public static final int SPORT_TJ = 1;
	public static final int SPORT_GR = 2;

	/* Service中Action的值 */
	public static final String ACCOUNT_BIND = "account_bind";
	public static final String ACTION_ESS = "action_ess";
	public static final String FINISH_AC = "finish_ac";

	/**
	 * Holds the same value as ERROR further down. Where both can appear in one place, the value
	 * alone does not say which was meant.
	 */
	public final static int mPaused = -1;

	/* Fragment数据标识值 */
	public static final String DATA_FLAG = "dateFlag";
	/* HTTP请求类型常量 */
	public static final String BIND_USER_URL = "user/bind";
	public static final String SPORT = "sport";
	public static final String PLAN_NAME_EN = "plan_name_en";
	/**
	 * A numeric code, not a key string. It sits among string constants, so check the type before
	 * using it in place of a key.
	 */
	public static final int SCHOOL_CODE = 100;
	public static final String USER_EXIT_URL = "user/logout";
	public static final String ADDRESS = "address";
	public static final String AMOUNT = "amount";
	public static final String PAY_TYPE = "payType";
	public static final String ORDER_STATUS = "orderStatus";
	public static final String MOBILE = "mobile";
	public static final String USER_MODIFY_URL = "user/picture";
	public static final String DISTANCE = "distance";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	/* WIFI下载上次下载Id标识值 */
	public static final String WIFI_DOWN_ID = "wifi_down_id";
	/**
	 * WIFI_DOWN_ID keeps the identifier of the previous download, as the comment above says.
	 * WIFI_DOWN is a separate name, so the two are read and written independently.
	 */
	public static final String WIFI_DOWN = "wifi_down";
	public static final String MOOD_ID = "moodId";
	public static final String STARTING_TIME = "startingTime";
	public static final String ADDRESS_ID = "addressId";
	
	 
	public static final String DIET_SUGG = "diet_sugg";
	
	
	
	/** 屏幕尺寸常量[小屏定义为480-720]，[普通屏幕定义为720-1080]，[大屏定义为1080+]*/
	public static final int SCREEN_SMALL = 480;
	/**
	 * The bands follow the comment above. A width of 900 is at least SCREEN_NORMAL (720) and below
	 * SCREEN_BIG (1080), so it falls in the normal band. A width of 1080 itself starts the large
	 * band.
	 */
	public static final int SCREEN_NORMAL = 720;
	public static final int SCREEN_BIG = 1080;
	
	
	/**
	 * Type codes reuse small numbers: SCHOOL_TYPE and AREA_TYPE are both 2, and NAME_TYPE and
	 * CLASS_TYPE are both 1. Only code that knows which kind of type it holds can read the number
	 * correctly.
	 */
	public static final int NAME_TYPE=1;
	public static final int SCHOOL_TYPE=2;//学校
	public static final int CLASS_TYPE=1;//班级
	public static final int AREA_TYPE=2;//地区
	public static final int CITY_TYPE=4;//城市
	
	/*排名数据*/
	public static final String TARGET = "target";
	/**
	 * ROWS is the int count of records per request, as its comment says. ROWSS is the key string.
	 * Despite similar names, one is a value and the other a name.
	 */
	public static final int ROWS = 10;//请求数据个数
	public static final String ROWSS = "rows";
	public static final String PAGE = "page";
	public static final String AGE = "age";//年龄
	/**
	 * Named small integers from zero to ten. Like FOUR and SEVEN above, they carry no meaning of
	 * their own.
	 */
	public static final int TEN = 10;
	public static final int NINE = 9;
	public static final int EIGHT = 8;
	public static final int FIVE = 5;
	public static final int SIX = 6;
	public static final int THREE = 3;
	public static final int ONE = 1;
	public static final int TWO = 2;
	public static final int ZERO = 0;
	
	/*
	 *学生信息 
	 */
	public static final String CONTENT = "content";
	public static final String COMMENT_NUM = "commentNum";
	public static final String FOCUS = "focus";
	public static final String AREA = "area";
	public static final String STUDENTS_LIMIT = "studentsLimit";
	public static final String MEMBER_TYPE = "memberType";
	public static final String TYPE = "type";
	public static final String DEGREE = "degree";
	public static final String DEGREE_NAME = "degreeName";
	public static final String GROUP_ID = "groupId";
	public static final String PROVINCE = "province";
	public static final String TALL = "tall";
	public static final String WEIGHT = "weight";
	public static final String INTRODUCTION = "introduction";
	/**
	 * Application result codes 601 to 611 lie above HTTP's 500–599 server-error range. A check on
	 * HTTP status classes, such as code / 100 == 5, never matches them, since 605 / 100 is 6.
	 */
	public static final int STUDENT_NOT_CODE=608;
	public static final int PASSWORD_ERROR_CODE = 605;
	public static final int OUT_PRSSWORD_ERROR_CODE = 606;
	public static final int OLD_PRSSWORD_ERROR_CODE = 607;
	public static final int ERROR_CODE = 601;
	public static final int INVALID_CODE = 611;
	/**
	 * ERROR is -1, which no listed HTTP or application code can equal, so it stays separate from
	 * every positive result.
	 */
	public static final int ERROR = -1;
	/*
	 *学生运动数据 
	 */
	public static final String TYPES = "types";
	public static final String MARK = "mark";
	public static final String ESTIMEATE = "estimate";
	public static final String INTENSITY = "intensity";
	public static final String TIME = "time";
	public static final String MODEL = "model";
	public static final String QUALITIES = "qualities";
	public static final String PROJECT_NAME = "projectName";
	/**
	 * The value must match the JSON field name letter for letter, including its spelling, or
	 * lookups return nothing for it.
	 */
	public static final String EXERCISE_INTENCITY = "exerciseIntencity";
	public static final String EXERCISE_TIME = "exerciseTime";
	public static final String TO_USER_ID = "toUserId";
	public static final String TO_USER_NAME = "toUsername";
	public static final String ATTACHMENT = "attachment";
	
	public static final String EXERCISE_ID = "exerciseId";
	public static final String INTRODUCE = "introduce";
	public static final String EXERCISE_NAME = "exerciseName";
	public static final String GROUP_REST = "groupRest";
	public static final String PLAN = "plan";
	public static final String PREPARE = "prepare";
	public static final String TYPE_DESCRIPTION = "typeDescription";
	public static final String ITEM_TYPE_NAME = "itemTypeName";
	/**
	 * These keys describe who a comment comes from (FROM_USER_ID) and which earlier comment and
	 * author it answers (the TO_COMMENT_* keys). Each must match the server's field name exactly.
	 */
	public static final String FROM_USER_ID = "fromUserId";
	public static final String TO_COMMENT_ID = "toCommentId";
	public static final String TO_COMMENT_USER_NAME = "toCommentUsername";
	public static final String TO_COMMENT_USER_ID = "toCommentUserId";
	public static final String TO_COMMENT_NICK_NAME = "toCommentNickname";
	public static final String EXERCISE_GROUP = "exerciseGroup";
	/**
	 * Last key in the class. New keys added below must also be compile-time constants for callers
	 * to get the same inlining as the rest.
	 */
	public static final String TO_ID = "toId";
	 
	
}
