/*
 * Signs a user in. The login screen checks the name and password fields and posts them as JSON,
 * with the password MD5-hashed, to the account server. The reply comes back through MyHandle on
 * the main thread. A 200 reply goes to parseJsons, which saves the profile, writes sport projects
 * and city/area rows through GjtcTestContract, and starts a background chat login with the
 * returned chat account and the same hashed password. If that login succeeds, contacts, groups and
 * the blacklist are cached, and the user goes to the personal page or, with no student id, to the
 * binding page.
 */
package com.sollalia.activitys.account;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;
import com.gj.test.R;
import com.sollalia.GjtcApp;
import com.sollalia.activitys.account.find.AccountResetByPhoneActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.activitys.ui.StudentIdBindActivity;
import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.bean.UserInfo;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.utils.EncryUtil;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final boolean DEBUG = false;
    /**
     * Also used as the wake lock's tag.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();

    private TextView registerTv;
    private TextView forgetTv;
    private Context mContext;
    private EditText nameEt;
    private EditText pwdEt;
    private Button loginBtn;

    /**
     * username, name, picture and userId are filled by saveUser; easemob is the chat account name
     * that login() signs in with.
     */
    private String username;
    private String name;
    private String picture;
    private int userId;
    private String easemob;
    private ImageView displayIv;
    private Dialog dialog;
    private MyHandle handler;
    private PowerManager pm;
    private PowerManager.WakeLock wl;
    /**
     * True while the password field is masked; display() flips it on each tap of the eye icon.
     */
    private boolean isHidden = true;
    /**
     * Set by saveUser, and "" when the server sends null; after the chat login it decides between
     * the personal page and the binding page.
     */
    private String studentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        mContext = this;
        GjtcUtils.setStatusBar(this, mContext.getResources().getColor(R.color.login_title_color));
        // When GjtcUtils.isCookId reports true, the login screen is skipped. onCreate still runs
        // to the end, so the wake lock and views are set up before the activity closes.
        if (GjtcUtils.isCookId(this)) {
            startPersonalActivity();
            finish();
        }
        pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the login request is sent. It is created
        // once per activity and acquired in startLoginRequest.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        initView();
    }

    private void initView() {
        nameEt = (EditText) findViewById(R.id.et_name);
        pwdEt = (EditText) findViewById(R.id.et_pwd);
        registerTv = (TextView) findViewById(R.id.tv_register);
        forgetTv = (TextView) findViewById(R.id.tv_forget);
        loginBtn = (Button) findViewById(R.id.btn_login);
        displayIv = (ImageView) findViewById(R.id.iv_display);
        displayIv.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        forgetTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_display:
            display();
            break;
        case R.id.btn_login:
            // Before each attempt, the cookie id is cleared. If any cities are cached, the city
            // and project tables are both emptied so that parseJsons can refill them from the new
            // reply.
            if (GjtcUtils.isCookId(mContext)) {
                GjtcUtils.cleanCookId(mContext);
            }
            if (GjtcTestContract.getCityList(mContext).size() != 0) {
                mContext.getContentResolver().delete(GjtcTestContract.CITY_URI, null, null);
                mContext.getContentResolver().delete(GjtcTestContract.PROJECT_URI, null, null);
            }
            // An empty name is reported before an empty password. Only when both are filled and
            // the network is up is the loading dialog shown and the request sent. A name made only
            // of spaces passes this check.
            if (nameEt.getText().toString().isEmpty()) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.please_enter_name), Toast.LENGTH_SHORT).show();
            } else if (pwdEt.getText().toString().isEmpty()) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
            } else {
                if (GjtcUtils.isNetworkAvailable(this)) {
                    // The dialog is kept in a field so that MyHandle, parseJsons and the chat
                    // callbacks can all dismiss it.
                    dialog = CustomDialog.createLoadingDialog(mContext, mContext.getResources().getString(R.string.login_tips));
                    dialog.show();
                    startLoginRequest();
                } else {
                    Toast.makeText(mContext, R.string.open_the_network, Toast.LENGTH_LONG).show();
                }
            }
            break;
        case R.id.tv_forget:
            startAccountResetByPhoneActivity();
            break;
        case R.id.tv_register:
            startAccountRegisterActivity();
            break;
        default:
            break;
        }
    }

    /**
     * When the password is hidden, this switches to plain text and the open-eye icon; otherwise it
     * masks the text again. Either way the cursor is then put at the end of the text, so typing
     * goes on after the last character.
     */
    private void display() {
        if (isHidden) {
            pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            displayIv.setImageResource(R.drawable.eyeshow);
        } else {
            pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            displayIv.setImageResource(R.drawable.eye);
        }
        isHidden = !isHidden;
        pwdEt.postInvalidate();
        CharSequence charSequence = pwdEt.getText();
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }

    public void startLoginRequest() {
        try {
            // The lock is acquired once per request. With reference counting turned off, one
            // release frees it, and the later release calls in MyHandle (DID_START, then
            // DID_SUCCEED or DID_ERROR) do not throw.
            if (wl != null) {
                wl.acquire();
                wl.setReferenceCounted(false);
            }
            // A new handler is made per request on the UI thread, because onClick calls this. Its
            // messages are therefore handled on the main looper, where touching the dialog and
            // showing toasts is allowed.
            handler = new MyHandle();
            String url = "https://www.sportstest.example/sports-web/user/login";
            StringBuffer sb = new StringBuffer(url);
            // The body is the JSON from getLoginJect. HttpConnection reports progress and the
            // response body as messages to handler.
            new HttpConnection(handler).post(sb.toString(), getLoginJect().toString(), null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"username": typed name, "password": MD5 of typed password}. login() later hashes the
     * field again for the chat password, so both servers get the same hash.
     */
    private JSONObject getLoginJect() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("username", nameEt.getText().toString());
            jObject.put("password", EncryUtil.MD5(pwdEt.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    /**
     * Turns HttpConnection's status messages into UI steps. JSON_SUCCEED carries the response body
     * in message.obj; the other handled codes mark the start, the end or a failure of the request.
     */
    public class MyHandle extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case HttpConnection.JSON_SUCCEED:
                try {
                    JSONObject jectObject = new JSONObject(message.obj.toString());
                    // Code 200 goes on to parseJsons, and the dialog stays up until the chat login
                    // ends. Code 605 shows the fixed login-error string, and any other code shows
                    // the server's "message" field. Both failure branches clear the cookie id and
                    // close the dialog.
                    if (jectObject.getInt("code") == 200) {
                        parseJsons(message.obj.toString());
                    } else if (jectObject.getInt("code") == 605) {
                        if (GjtcUtils.isCookId(mContext)) {
                            GjtcUtils.cleanCookId(mContext);
                        }
                        dialog.dismiss();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                    } else {
                        if (GjtcUtils.isCookId(mContext)) {
                            GjtcUtils.cleanCookId(mContext);
                        }
                        dialog.dismiss();
                        Toast.makeText(mContext, jectObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The wake lock is released as soon as HttpConnection reports that the request has
            // started.
            case HttpConnection.DID_START:
                if (wl != null) {
                    wl.release();
                }
                break;
            // A transport failure clears the cookie id, closes the dialog, shows the service-error
            // toast and releases the lock.
            case HttpConnection.DID_ERROR:
                if (GjtcUtils.isCookId(mContext)) {
                    GjtcUtils.cleanCookId(mContext);
                }
                dialog.dismiss();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.service_error), Toast.LENGTH_SHORT).show();
                if (wl != null) {
                    wl.release();
                }
                break;
            case HttpConnection.DID_SUCCEED:
                if (wl != null) {
                    wl.release();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * saveUser runs first; if a required field is missing it throws into the catch below before
     * the chat thread starts or any row is written. The chat login then runs on its own thread
     * while this thread writes the project and city rows.
     */
    private void parseJsons(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataJect = jsonObject.getJSONObject("data");
            saveUser(dataJect);
            new Thread(new Runnable() {
                public void run() {
                    login();
                }
            }).start();
            // 保存测试项目数据
            GjtcTestContract.addProjectDate(mContext, 0, String.valueOf(1), mContext.getResources().getString(R.string.all));
            // Two "all" rows with id 0 are written for types "1" and "2", and then one row per
            // sport. For example, sports [{id:7,type:"1",projectName:"Run"}] gives three project
            // rows in total.
            GjtcTestContract.addProjectDate(mContext, 0, String.valueOf(2), mContext.getResources().getString(R.string.all));
            // The sports list is optional: isNull is true both for a missing key and for JSON
            // null, and in either case the loop is skipped.
            if (!dataJect.isNull("sports")) {
                JSONArray array = dataJect.getJSONArray("sports");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jObject = array.getJSONObject(i);
                    int id = jObject.getInt("id");
                    String type = jObject.getString("type");
                    String projectName = jObject.getString("projectName");
                    GjtcTestContract.addProjectDate(mContext, id, type, projectName);
                }
            }

            // 保存城市和区域数据
            JSONArray addressArray = dataJect.getJSONArray("addresses");
            // The addresses array is required, and a missing key throws into the catch below. For
            // each city, an "all" row with area id 0 is written, then one row per child area, then
            // another "all" row. A city with two areas therefore gives 1 + 2 + 1 = 4 city rows.
            for (int j = 0; j < addressArray.length(); j++) {
                JSONObject adObject = addressArray.getJSONObject(j);
                String name = adObject.getString("name");
                int id = adObject.getInt("id");
                JSONArray areaArray = adObject.getJSONArray("children");

                // 保存城市全部数据
                GjtcTestContract.addCityData(mContext, "", name, mContext.getResources().getString(R.string.all), 0, id);

                for (int m = 0; m < areaArray.length(); m++) {
                    JSONObject areaObject = areaArray.getJSONObject(m);
                    String areaName = areaObject.getString("name");
                    int areaId = areaObject.getInt("id");
                    GjtcTestContract.addCityData(mContext, "", name, areaName, areaId, id);
                }
                // 保存区域全部数据
                GjtcTestContract.addCityData(mContext, "", name, mContext.getResources().getString(R.string.all), 0, id);
            }

        } catch (Exception e) {
            // On any parse failure the cookie id is cleared, the dialog is closed and the generic
            // login-failure toast is shown.
            e.printStackTrace();
            GjtcUtils.cleanCookId(mContext);
            dialog.dismiss();
            Toast.makeText(mContext, R.string.login_failure_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Optional fields get defaults: degreeName, rankLevel and nickname are null when absent, sex
     * is 1, age is 0 and studentId is "". Missing required fields make the JSONObject getters
     * throw: username, id, name, picture, height, capacity, weight and easemob.
     */
    private void saveUser(JSONObject dataJect) throws JSONException {
        try {
            JSONObject physiqueject = null;
            String degreeName = null;
            String rankLevel = null;
            if (dataJect.has("physique") && !dataJect.isNull("physique")) {
                physiqueject = dataJect.getJSONObject("physique");
                if (physiqueject.has("degreeName")) {
                    degreeName = physiqueject.getString("degreeName");
                }
                if (physiqueject.has("rankLevel")) {
                    rankLevel = physiqueject.getString("rankLevel");
                }
            }
            JSONObject userject = null;
            if (dataJect.has("user")) {
                userject = dataJect.getJSONObject("user");
            }
            username = userject.getString("username");

            userId = userject.getInt("id");
            name = userject.getString("name");
            int sex = 1;
            if (!userject.isNull("sex")) {
                sex = userject.getInt("sex");
            }
            picture = userject.getString("picture");
            if (userject.isNull("studentId")) {
                studentId = "";
            } else {
                studentId = userject.getString("studentId");
            }
            int age = 0;
            if (!userject.isNull("age")) {
                age = userject.getInt("age");
            }
            userId = userject.getInt("id");
            String nickName = null;
            if (userject.has("nickname")) {
                nickName = userject.getString("nickname");
            }
            double tall = userject.getDouble("height");
            int vc = userject.getInt("capacity");
            double weight = userject.getDouble("weight");
            // Kept in a field because login() signs in to chat with this account name.
            easemob = userject.getString("easemob");
            UserInfo info = new UserInfo();
            info.setId(userId);
            info.setUsername(username);
            info.setNickname(nickName);
            info.setName(name);
            info.setPicture(picture);
            info.setAge(age);
            info.setRankLevel(rankLevel);
            info.setDegreeName(degreeName);
            info.setTall(tall);
            info.setVc(vc);
            info.setWeight(weight);
            info.setSex(sex);
            info.setStudentId(studentId);
            info.setEasemob(easemob);
            // GjtcUtils.savePreUser stores the profile built above.
            GjtcUtils.savePreUser(mContext, info);
        } catch (Exception e) {
            e.printStackTrace();
            // Java's precise rethrow allows this catch-all to rethrow under the throws
            // JSONException clause. The exception reaches the catch in parseJsons, which shows the
            // failure toast.
            throw e;
        }
    }

    /**
     * Closes this activity after starting the personal page, whether it is called from onCreate or
     * from the chat-login success path.
     */
    private void startPersonalActivity() {
        Intent intent = new Intent(this, PersonalActivity.class);
        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startAccountRegisterActivity() {
        Intent intent = new Intent(mContext, AccountRegisterActivity.class);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startAccountResetByPhoneActivity() {
        Intent intent = new Intent(this, AccountResetByPhoneActivity.class);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startStudentIdBindActivity() {
        // The stored profile is cleared first when GjtcUtils.isPreUser reports false. This
        // activity is finished even if starting the binding page failed.
        if (!GjtcUtils.isPreUser(mContext)) {
            GjtcUtils.cleanPreUser(mContext);
        }
        Intent intent = new Intent(this, StudentIdBindActivity.class);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }

    // 环信登入
    public void login() {
        if (!CommonUtils.isNetWorkConnected(this)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        final String currentUsername = easemob;
        final String currentPassword = EncryUtil.MD5(pwdEt.getText().toString());
        EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
            public void onSuccess() {
                // 登陆成功，保存用户名密码
                GjtcApp.getInstance().setUserName(currentUsername);
                GjtcApp.getInstance().setPassword(currentPassword);
                try {
                    // 加载群组、会话，以及联系人和黑名单
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    processContactsAndGroups();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 取好友或者群聊失败
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            GjtcApp.getInstance().logout(null);
                            Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                dialog.dismiss();
                if (!LoginActivity.this.isFinishing()) {
                }

                // GjtcUtils.saveWifiPreference stores the key "wifi_down_id" with that same string
                // as its value.
                GjtcUtils.saveWifiPreference(mContext, "wifi_down_id", "wifi_down_id");
                // The literal string "null" counts as no id. For example, a studentId of "null"
                // sends the user to the binding screen, while "2015001" goes to the personal page.
                if (studentId != null && !"".equals(studentId) && !"null".equals(studentId)) {
                    startPersonalActivity();
                } else {
                    startStudentIdBindActivity();
                }

            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                // A rejected chat login clears the cookie id and reports the failure on the UI
                // thread.
                GjtcUtils.cleanCookId(mContext);
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 加载环信联系人和群组
     * 
     * @throws EaseMobException
     */
    private void processContactsAndGroups() throws EaseMobException {
        // Each contact name becomes a User keyed by that name. Two fixed entries are added under
        // the keys item_new_friends and item_groups. The map is kept in app memory and saved to
        // the database, and then the blacklist and the group list are fetched from the server. Any
        // EaseMobException goes to the catch in login().
        List<String> usernames = EMContactManager.getInstance().getContactUserNames();
        Map<String, User> userlist = new HashMap<String, User>();
        for (String username : usernames) {
            User user = new User();
            user.setUsername(username);
            setUserHearder(username, user);
            userlist.put(username, user);
        }
        // 添加user"申请与通知"
        User newFriends = new User();
        newFriends.setUsername("item_new_friends");
        String strChat = getResources().getString(R.string.Application_and_notify);
        newFriends.setNick(strChat);

        // These fixed keys share the map with real contacts, so a contact with one of these names
        // is replaced by the fixed entry.
        userlist.put("item_new_friends", newFriends);
        // 添加"群聊"
        User groupUser = new User();
        String strGroup = getResources().getString(R.string.group_chat);
        groupUser.setUsername("item_groups");
        groupUser.setNick(strGroup);
        groupUser.setHeader("");
        userlist.put("item_groups", groupUser);

        // 存入内存
        GjtcApp.getInstance().setContactList(userlist);
        // 存入db
        UserDao dao = new UserDao(LoginActivity.this);
        List<User> users = new ArrayList<User>(userlist.values());
        dao.saveContactList(users);

        // 获取黑名单列表
        List<String> blackList = EMContactManager.getInstance().getBlackListUsernamesFromServer();
        EMContactManager.getInstance().saveBlackList(blackList);

        // 获取群聊列表
        EMGroupManager.getInstance().getGroupsFromServer();
    }

    /**
     * 设置hearder属性，按首字母分类联系人
     */
    protected void setUserHearder(String username, User user) {
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        if (username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }

}
