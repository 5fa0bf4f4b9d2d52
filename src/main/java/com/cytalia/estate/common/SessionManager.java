/*
 * Keeps the login state and the signed-in user's profile in one private SharedPreferences file,
 * reached through a single shared instance. Getters read pref, and setters write through the one
 * editor made in the constructor. Each write commits at once, so values are on disk before the
 * call returns. The login flag, the session flag and the user fields share the file, so any clear
 * (session checks, logout) wipes all of them together.
 */
package com.cytalia.estate.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cytalia.estate.MainActivity;
import com.cytalia.estate.bean.User;
import com.cytalia.estate.personal.LoginActivity;
import com.cytalia.estate.utils.Utils;

public class SessionManager {
	

	/**
	 * Created on the first getInstance call and kept for the process, holding the context passed
	 * on that call.
	 */
	private static SessionManager instance = null;
    SharedPreferences pref;
     
    SharedPreferences.Editor editor;

    Context _context;
     
    int PRIVATE_MODE = Context.MODE_PRIVATE;
     
    private static final String PREF_NAME = "AndroidHivePref";

    private static final String IS_LOGIN = "IsLoggedIn";
    
    private static final String SESSION_EXPIRED = "sessionExpired";
    
    @SuppressLint("CommitPrefEdits")
	private SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    
	/**
	 * Later calls ignore their context argument and return the instance built with the first one.
	 */
	public static SessionManager getInstance(Context context) {
		if(instance == null){
			instance = new SessionManager(context);
		}
		return instance;
	}
    
    public void setSessionStatus(String status){
    	// Throws NumberFormatException for null or non-numeric input; "1" stores true and any
    	// other number, such as "0", stores false.
    	int loginStatus = Integer.parseInt(status);
    	editor.putBoolean(SESSION_EXPIRED, loginStatus == 1);
    	editor.commit();
    }
    
    public void setLoginStatus(boolean isLoggedIn) {
    	editor.putBoolean(IS_LOGIN, isLoggedIn);
    	editor.commit();
    }
    
    public boolean sessionExpiredWithAlert(final Context mContext){
    	
    	boolean status = pref.getBoolean(SESSION_EXPIRED, false);
    	// A stored true returns true with no side effect; false, or a flag never set, clears every
    	// key in the file (user info and the login flag included), then shows the dialog.
    	if(!status){
    		editor.clear();
    		editor.commit();
    		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    		builder.setMessage("Session ID已过期，是否重新 登录？")
    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The intent is built from the singleton's context but started from mContext;
					// NEW_TASK lets it start even when mContext is not an activity.
					Intent i = new Intent(_context, LoginActivity.class);
	            	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);     
	            	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(i);
				}
			}).setNegativeButton("取消", null);
    		AlertDialog dialog = builder.create();
    		dialog.show();
    	}
    	return status;
    }
    
    public boolean sessionExpired(){
    	
    	boolean status = pref.getBoolean(SESSION_EXPIRED, false);
    	// Same rule as sessionExpiredWithAlert, without the dialog.
    	if(!status){
    		editor.clear();
    		editor.commit();
    	}
    	return status;
    }

    public boolean isLogin(){
    	
    	boolean status = false;
    	// Without a network connection this reports false whatever the stored flag says.
    	if(!Utils.netWorkConn(_context)){
    		status = false;
    	}else{
    		status = pref.getBoolean(IS_LOGIN, false);
    	}
        return status;
    }
    
    public void saveUserInfo(User user){
    	
    	editor.putString("broker_name", user.getUserName());
    	// The password is not kept on the device; one saved by an earlier login is removed.
    	editor.remove("password");
    	editor.putInt("customer_count", user.getCustomerCount());
    	editor.putString("session_id", user.getSessionId());
    	editor.putString("uid", user.getUid());
    	editor.putString("broker_photo", user.getUserAvatar());
    	editor.putString("dividend_value", user.getPayments());
    	editor.putString("company", user.getUserCompany());
    	editor.putString("login_name", user.getLoginName());
    	editor.commit();
    }
    
    public User getUserInfo(){
    	
    	User user = new User();
    	user.setSessionId(pref.getString("session_id", ""));
    	user.setCustomerCount(pref.getInt("customer_count", 0));
    	// saveUserInfo removes this key, so after it the password comes back as the empty default.
    	user.setPassWord(pref.getString("password", ""));
    	user.setPayments(pref.getString("dividend_value", ""));
    	user.setUid(pref.getString("uid", ""));
    	user.setUserAvatar(pref.getString("broker_photo", ""));
    	user.setUserCompany(pref.getString("company", ""));
    	user.setUserName(pref.getString("broker_name", ""));
    	user.setLoginName(pref.getString("login_name", ""));
    	return user;
    }
    
    public void logoutUser(){        
    	editor.clear();
        editor.commit();
        // After every preference is cleared, the home screen's static tab host returns to its
        // first tab and its all button is checked.
        MainActivity.tabHost.setCurrentTab(0);
        MainActivity.all.setChecked(true);
    }
}
