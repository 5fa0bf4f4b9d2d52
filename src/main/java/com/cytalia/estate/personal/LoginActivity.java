/*
 * Signs a user in: a click checks that both fields are filled, posts the name and password to the
 * "login" endpoint through HttpTaskHandler, locks the button and records analytics events. The
 * reply arrives in OnHttpTaskComplete, which either reports bad credentials or turns the JSON into
 * a User kept by SessionManager, starts AddLocationSrvices, broadcasts LOGIN and closes the
 * screen. The typed values stay in uname and pword between the click and the reply, since the
 * reply does not carry them. onStop cancels a pending request and unlocks the button.
 */
package com.cytalia.estate.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.User;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;
import com.cytalia.estate.service.AddLocationSrvices;
import com.cytalia.estate.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录类
 */
public class LoginActivity extends BaseActivity implements
        OnHttpTaskExecuteListener {

    private static final String tag = "LoginActivity";
    HttpTaskHandler httpHandler;
    EditText userName, passWord;
    Button login, back;
    LayoutInflater inflater;
    SessionManager sessionManager;
    /**
     * Copied from the fields on each valid click and read again in OnHttpTaskComplete, where they
     * become the User's login name and password.
     */
    String uname = "", pword = "";
    UrlGenerator urlGenerator;
    /**
     * Counts the valid login clicks made in this activity instance; it is sent as the "loginnum"
     * value of an analytics event.
     */
    int loginnum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        inflater = LayoutInflater.from(this);
        // 开启ActionBar
        super.setUpActionBar("个人中心  登录");

        userName = (EditText) findViewById(R.id.username);
        passWord = (EditText) findViewById(R.id.password);
        sessionManager = SessionManager.getInstance(this);

        login = (Button) findViewById(R.id.login_btn);
        login.setOnClickListener(click);

    }

    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            uname = userName.getText().toString();
            pword = passWord.getText().toString();
            // Empty fields stop here, so no request is built and the button keeps its text and
            // state.
            if (StringUtil.isNull(uname) || StringUtil.isNull(pword)) {

                Toast.makeText(LoginActivity.this, "用户名或密码不能为空",
                        Toast.LENGTH_SHORT).show();
            } else {

                urlGenerator = new UrlGenerator("login");
                urlGenerator.setParameter("username", uname);
                urlGenerator.setParameter("password", pword);
                httpHandler = new HttpTaskHandler(LoginActivity.this);
                httpHandler.setHttpMethod("post");
                httpHandler.execute(urlGenerator);
                login.setText("登录中...");
                // The button stays disabled until OnHttpTaskComplete or onStop enables it again,
                // so a second request cannot be started while one is pending.
                login.setEnabled(false);
                loginnum++;
                // Two events are recorded per click: this one carries the running count, and the
                // next one carries no extra values.
                onEvent(getApplicationContext(), "login", new HashMap<String, String>(), loginnum);
                MobclickAgent.onEvent(LoginActivity.this, "login");

            }

        }
    };

    @Override
    public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
        // Enabled on every reply, whatever its outcome; the text is reset only on failure, because
        // success closes the screen.
        login.setEnabled(true);
        // The server answers a plain "false" for rejected credentials; any other reply is parsed
        // as a JSON object.
        if ("false".equals(httpTaskResult.getHttpResult())) {

            Toast.makeText(LoginActivity.this, "用户名或密码错误",
                    Toast.LENGTH_SHORT).show();
            login.setText("登录");

        } else {

            try {

                JSONObject jsonObject = new JSONObject(
                        httpTaskResult.getHttpResult());
                User user = new User();
                // A missing key throws JSONException and aborts the whole login, so nothing is
                // saved and the catch block resets the button text.
                user.setSessionId(jsonObject.getString("session_id"));
                user.setCustomerCount(jsonObject.getInt("customer_count"));
                user.setUid(jsonObject.getString("uid"));
                user.setPassWord(pword);
                user.setLoginName(uname);
                user.setUserAvatar(jsonObject.getString("broker_photo"));
                user.setUserCompany(jsonObject.getString("company"));
                user.setUserName(jsonObject.getString("broker_name"));
                user.setPayments(jsonObject.getString("dividend_value"));
                Log.i(tag, "login succeeded");
                sessionManager.saveUserInfo(user);
                sessionManager.setLoginStatus(true);
                sessionManager.setSessionStatus("1");

                // Only a saved session starts the location service and sends LOGIN.
                Intent intent = new Intent(LoginActivity.this,
                        AddLocationSrvices.class);
                startService(intent);

                Intent intent2 = new Intent();
                intent2.setAction("LOGIN");
                sendBroadcast(intent2);

                finish();

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, "登录失败！",
                        Toast.LENGTH_SHORT).show();
                login.setText("登录");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (null != httpHandler) {

            httpHandler.cancel(true);
            // A cancelled login gets no reply, so the button is given back for another try.
            login.setText("登录");
            login.setEnabled(true);
        }
    }

    /**
     * Adds du to the map under "loginnum" as text and sends the event with that map, changing the
     * caller's map in place; for example, the third click sends {"loginnum": "3"}.
     */
    public static void onEvent(Context context, String eventId,
            HashMap<String, String> map, long du) {
            map.put("loginnum", String.valueOf(du));
            MobclickAgent.onEvent(context, eventId, map);
    }

}
