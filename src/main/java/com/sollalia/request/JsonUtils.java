/*
 * Builds the JSON request bodies the app sends to its server, with one static factory per action.
 * Each factory makes a fresh JSONObject, puts its arguments under fixed key names and returns it.
 * JSONException is caught and printed in every method, so none throws it; each instead returns an
 * object holding the keys put before the failure. With org.json, putting a null value removes the
 * key, so a null string argument yields a body without that key.
 */
package com.sollalia.request;

import com.sollalia.utils.EncryUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = "JsonUtils";
    private static final boolean DEBUG = false;

    // 发表动态
    public static JSONObject getSendMoodJson(int userId, String content,
                                             double longitude, double latitude) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A NaN or infinite double makes put throw, so the coordinates are the only point of
            // failure; for example, longitude NaN returns just userId and content.
            jsonObject.put("userId", userId);
            jsonObject.put("content", content);
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 添加赞
    public static JSONObject getAddPraiserJson(int toId, int createBy) {
        JSONObject jsonObject = new JSONObject();
        try {
            // For equal arguments this yields exactly the same keys and values as
            // getCancelPraiserJson, so the body alone does not say whether a like is added or
            // removed.
            jsonObject.put("toId", toId);
            jsonObject.put("createBy", createBy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 取消赞
    public static JSONObject getCancelPraiserJson(int toId, int createBy) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Identical body to getAddPraiserJson: toId and createBy.
            jsonObject.put("toId", toId);
            jsonObject.put("createBy", createBy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 发表评论
    public static JSONObject getSendCircleCommentJson(int toId,
                                                      int toCommentId, String content, int createBy) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Int keys are always present because an int cannot be null; only a null content drops
            // a key, leaving toId, toCommentId and createBy.
            jsonObject.put("toId", toId);
            jsonObject.put("toCommentId", toCommentId);
            jsonObject.put("content", content);
            jsonObject.put("createBy", createBy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 删除评论
    public static JSONObject getDelCircleCommentJson(int id, int createBy) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Uses the same key pair, id and createBy, as getDelCircleJson and getDelInViteJosn.
            jsonObject.put("id", id);
            jsonObject.put("createBy", createBy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 删除我的动态
    public static JSONObject getDelCircleJson(int id, int createBy) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Built exactly like getDelCircleCommentJson; the two bodies cannot be told apart.
            jsonObject.put("id", id);
            jsonObject.put("createBy", createBy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 添加好友
    public static JSONObject getSearchUserNameJson(String username) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A single-key body; a null username gives an empty object.
            jsonObject.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 约论活动
    public static JSONObject getActivityJson(int addressId, int sportId,
                                             int sex, double Latitude, double Longitude, int page, int rows) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The parameters Latitude and Longitude go under lowercase keys, and page and rows are
            // sent as given with no bounds check. A NaN latitude stops the body after sex, leaving
            // only addressId, sportId and sex.
            jsonObject.put("addressId", addressId);
            jsonObject.put("sportId", sportId);
            jsonObject.put("sex", sex);
            jsonObject.put("latitude", Latitude);
            jsonObject.put("longitude", Longitude);
            jsonObject.put("page", page);
            jsonObject.put("rows", rows);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 发布约伴
    public static JSONObject getSendIfriendJson(int createBy, int sex,
                                                int sportId, int payType, String groupId, String timeData, int addressId,
                                                String address, String title, String description, double longitude,
                                                double latitude) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Two arguments are renamed in the body: timeData goes under beginTime and description
            // under introduction. groupId is a string while the other ids are ints, and a NaN
            // longitude leaves out both coordinates, since latitude is put last.
            jsonObject.put("createBy", createBy);
            jsonObject.put("sex", sex);
            jsonObject.put("sportId", sportId);
            jsonObject.put("payType", payType);
            jsonObject.put("groupId", groupId);
            jsonObject.put("beginTime", timeData);
            jsonObject.put("addressId", addressId);
            jsonObject.put("address", address);
            jsonObject.put("title", title);
            jsonObject.put("introduction", description);
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 添加参加
    public static JSONObject getAddJoinJosn(int id, int createBy) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Argument names differ from keys here: id is sent as activityId and createBy as
            // userId.
            jsonObject.put("activityId", id);
            jsonObject.put("userId", createBy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 删除参加
    public static JSONObject getDelInViteJosn(int id, int createBy) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Unlike getAddJoinJosn, this keeps the id and createBy key names unchanged.
            jsonObject.put("id", id);
            jsonObject.put("createBy", createBy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 更多群成员邀请
    public static JSONObject getGroupDelInViteJosn(String id, int createBy) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The string id is put under groupId; a null id leaves only createBy.
            jsonObject.put("groupId", id);
            jsonObject.put("createBy", createBy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 找回密码通过手机号获得验证码
    public static JSONObject getSendPhoneJson(String username) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Same body shape as getSearchUserNameJson: just username.
            jsonObject.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 通过验证码得到验证通过码
    public static JSONObject getCodeJson(String phone, String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            // phone is sent under the key mobile, and code as given.
            jsonObject.put("mobile", phone);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 保存用户名，手机号，密码
    public static JSONObject getSavePasswordJson(String nickName, String phone,
                                                 String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            // nickName is put under nickname and phone under username.
            jsonObject.put("nickname", nickName);
            jsonObject.put("username", phone);
            // Only this builder passes the password through EncryUtil.MD5 before putting it;
            // getResetPassWorldJson and getChangePassWorldJson put passwords as given.
            jsonObject.put("password", EncryUtil.MD5(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 项目
    public static JSONObject getProjectJson(int sportId, int addressId,
                                            int coachId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Three int ids, all always present in the order sportId, addressId, coachId.
            jsonObject.put("sportId", sportId);
            jsonObject.put("addressId", addressId);
            jsonObject.put("coachId", coachId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 重置密码
    public static JSONObject getResetPassWorldJson(String userName,
                                                   String code, String newPassWorld, String affterNewPassWorld) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Nothing here checks that newpassword equals confirmPassword; both are sent exactly
            // as given.
            jsonObject.put("username", userName);
            jsonObject.put("code", code);
            jsonObject.put("newpassword", newPassWorld);
            jsonObject.put("confirmPassword", affterNewPassWorld);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 修改密码
    public static JSONObject getChangePassWorldJson(String userName,
                                                    String password, String newPassWorld, String affterNewPassWorld) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Same shape as the reset body, with the current password in place of code.
            jsonObject.put("username", userName);
            jsonObject.put("password", password);
            jsonObject.put("newpassword", newPassWorld);
            jsonObject.put("confirmPassword", affterNewPassWorld);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 场馆
    public static JSONObject getVenueJson(int addressId, int sportId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The same addressId and sportId pair that begins getProjectJson, without coachId.
            jsonObject.put("addressId", addressId);
            jsonObject.put("sportId", sportId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 课程收藏
    public static JSONObject getCollectionJson(int createBy, int type, int toId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // type is passed through as an int with no range check, and all three keys are always
            // present.
            jsonObject.put("createBy", createBy);
            jsonObject.put("type", type);
            jsonObject.put("toId", toId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 评论
    public static JSONObject getCommentJson(int toId, String content,
                                            double start, int createBy) {
        JSONObject jsonObject = new JSONObject();
        try {
            // start is a double, so a NaN value stops the body after content; for example, toId 5,
            // content "ok" and start NaN give {"toId":5,"content":"ok"}.
            jsonObject.put("toId", toId);
            jsonObject.put("content", content);
            jsonObject.put("start", start);
            jsonObject.put("createBy", createBy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 商品下单
    public static JSONObject getProOrderJson(int createBy, int type,
                                             double price, int count, int relId, int payType,
                                             String orderCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            // price is a double put after type, so a NaN price leaves only createBy and type.
            // price and count are sent separately, and nothing here multiplies them.
            jsonObject.put("createBy", createBy);
            jsonObject.put("type", type);
            jsonObject.put("price", price);
            jsonObject.put("count", count);
            jsonObject.put("relId", relId);
            jsonObject.put("payType", payType);
            jsonObject.put("orderCode", orderCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 修改订单
    public static JSONObject getModifiOrderJson(int createBy, int type, int relId,
                                                int payType, String orderCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Like getProOrderJson without price and count; every value is an int or a string, so
            // only a null orderCode changes the key set.
            jsonObject.put("createBy", createBy);
            jsonObject.put("type", type);
            jsonObject.put("relId", relId);
            jsonObject.put("payType", payType);
            jsonObject.put("orderCode", orderCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 取消订单
    public static JSONObject getCancelOrderJson(int createBy, int relId, int type,
                                                int status) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The parameter order is createBy, relId, type, status, but the keys go in as
            // createBy, type, relId, status, so callers must pass relId second.
            jsonObject.put("createBy", createBy);
            jsonObject.put("type", type);
            jsonObject.put("relId", relId);
            jsonObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 绑定学号
    public static JSONObject getBindStudentJson(String username,
                                                String studentId, String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            // studentId is a string, so it is sent exactly as given, leading zeros included.
            jsonObject.put("username", username);
            jsonObject.put("studentId", studentId);
            jsonObject.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 修改昵称
    public static JSONObject getModifyPersonalJson(String username,
                                                   String nickName) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Uses the same nickname and username keys as getSavePasswordJson, without a password.
            jsonObject.put("nickname", nickName);
            jsonObject.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //建议反馈
    public static JSONObject getSuggestion(String myAdvice, String myAdviceItems, String versions) {
        JSONObject jsonObject = new JSONObject();
        try {
            // myAdvice goes under content, myAdviceItems under model and versions under version.
            jsonObject.put("content", myAdvice);
            jsonObject.put("model", myAdviceItems);
            jsonObject.put("version", versions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
