/*
 * Wraps one private SharedPreferences file in a lazily created singleton. Each getter reads a
 * fixed key with a default (empty string for text, true for the two first-time flags, false for
 * HideOrShow, -1 for position and the last update time), and each setter writes one key and
 * commits at once. The preferences object sits in a static field set only by the constructor, so
 * getInstance has to run before the static login-way and temp-token methods are called. saveInfo
 * and getInfo store a list of string maps as one JSON array and read it back.
 */
package com.brasatia.qiyiplus.c;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginPreferences {
    private static LoginPreferences instance;
    /**
     * Static and assigned only in the constructor; both the instance methods and the static
     * accessors below read it.
     */
    private static SharedPreferences preferences;

    private static String lastCheckUpdateTimeKey = "last_update_app_timestamp";

    /**
     * The context passed to the first getInstance call opens the file; later calls ignore their
     * context and reuse this one.
     */
    private LoginPreferences(Context mContext) {
        preferences = mContext.getSharedPreferences("login_prefrence",
                Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads calling this for the first time at once still create only one
     * instance.
     */
    public static synchronized LoginPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new LoginPreferences(context);
        }

        return instance;
    }

    /**
     * Returns true until setIsfirstinkey(false) has been stored, so a fresh install reads as a
     * first entry.
     */
    public boolean getIsfirstinkey() {
        return preferences.getBoolean("is_first_in_key", true);
    }

    public void setIsfirstinkey(boolean flag) {
        // commit() writes to storage on the calling thread before returning, and its success flag
        // is ignored, as in every setter here.
        preferences.edit().putBoolean("is_first_in_key", flag).commit();
    }

    public String getBusinesslicenseNum() {
        return preferences.getString("businesslicensenum", "");
    }

    public void setBusinesslicenseNum(String businesslicenseNum) {
        preferences.edit().putString("businesslicensenum", businesslicenseNum)
                .commit();
    }

    public String getLegalPerson() {
        return preferences.getString("legalperson", "");
    }

    public void setLegalPerson(String legalPerson) {
        preferences.edit().putString("legalperson", legalPerson).commit();
    }

    public String getRelevancyId() {
        return preferences.getString("relevancyid", "");
    }

    public void setRelevancyId(String relevancyid) {
        preferences.edit().putString("relevancyid", relevancyid).commit();
    }

    public String getUserName() {
        return preferences.getString("userName", "");
    }

    public void setUserName(String userName) {
        preferences.edit().putString("userName", userName).commit();
    }

    public String getUserHead() {
        return preferences.getString("userHead", "");
    }

    public void setUserHead(String userHead) {
        preferences.edit().putString("userHead", userHead).commit();
    }

    public String getBtokenId() {
        return preferences.getString("btokenid", "");
    }

    public void setBtokenId(String tokenid) {
        preferences.edit().putString("btokenid", tokenid).commit();
    }

    public boolean getHideOrShow() {
        return preferences.getBoolean("HideOrShow", false);
    }

    public void setHideOrShow(boolean isHide) {
        preferences.edit().putBoolean("HideOrShow", isHide).commit();
    }

    /**
     * Returns -1 when no position has been stored, which keeps the unset case apart from position
     * 0.
     */
    public int getPosition() {
        return preferences.getInt("position", -1);
    }

    public void setPosition(int position) {
        preferences.edit().putInt("position", position).commit();
    }

    public String getCompanyName() {
        return preferences.getString("companyName", "");
    }

    public void setCompanyName(String companyName) {
        preferences.edit().putString("companyName", companyName).commit();
    }

    public String getTruename() {
        return preferences.getString("truename", "");
    }

    public void setTruename(String truename) {
        preferences.edit().putString("truename", truename).commit();
    }

    public boolean getIsFirstLogin() {
        return preferences.getBoolean("ISFIRSTLOGIN", true);
    }

    public void setIsFirstLogin(boolean flag) {
        preferences.edit().putBoolean("ISFIRSTLOGIN", flag).commit();
    }

    /**
     * Returns -1 when no check time has been stored yet.
     */
    public long getLastCheckUpdateTime() {
        return preferences.getLong(lastCheckUpdateTimeKey, -1);
    }

    public void setLastCheckUpdateTime(long currentTimestamp) {
        preferences.edit().putLong(lastCheckUpdateTimeKey, currentTimestamp)
                .commit();
    }

    /**
     * The static methods that use this key reach preferences directly, so they throw
     * NullPointerException if no instance has been created yet in this process.
     */
    private static String loginWayKey = "loginway";

    // 登录方式
    public static String getLoginWay() {
        return preferences.getString(loginWayKey, "");
    }

    public static void setLoginWay(String loginWay) {
        preferences.edit().putString(loginWayKey, loginWay).commit();
    }

    /**
     * Same static pattern as the login way, for a temporary token string stored under its own key.
     */
    private static String tempTokenKey = "temp";

    public static String getTempToken() {
        return preferences.getString(tempTokenKey, "");
    }

    public static void setTempToken(String tempToken) {
        preferences.edit().putString(tempTokenKey, tempToken).commit();
    }

    /**
     * Turns each map into a JSONObject in list order and stores the whole array under
     * position_key, replacing any earlier list; for example [{a=1},{b=2}] is saved as
     * [{"a":"1"},{"b":"2"}] and an empty list as []. An entry whose put throws is skipped
     * silently, and the context argument is not used.
     */
    public void saveInfo(Context context, List<HashMap<String, String>> datas) {
        JSONArray mJsonArray = new JSONArray();
        for (int i = 0; i < datas.size(); i++) {
            Map<String, String> itemMap = datas.get(i);
            Iterator<Map.Entry<String, String>> iterator = itemMap.entrySet()
                    .iterator();
            JSONObject object = new JSONObject();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                try {
                    object.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                }
            }
            mJsonArray.put(object);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("position_key", mJsonArray.toString());
        editor.commit();
    }

    /**
     * Reverses saveInfo: each stored object becomes a HashMap of name to string value, so
     * [{"a":"1"}] comes back as a one-item list holding {a=1}.
     */
    public List<HashMap<String, String>> getInfo(Context context) {
        List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();

        String result = preferences.getString("position_key", "");
        JSONArray array;
        // With nothing stored, the empty default makes the JSONArray constructor throw, so the
        // caller gets an empty list; any later parse error likewise returns only the maps read so
        // far.
        try {
            array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.getJSONObject(i);
                HashMap<String, String> itemMap = new HashMap<String, String>();

                JSONArray names = itemObject.names();
                // names() is null for an empty object, and an empty map is still added so list
                // positions stay aligned with the stored array.
                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        String name = names.getString(j);
                        String value = itemObject.getString(name);
                        itemMap.put(name, value);
                    }
                }

                datas.add(itemMap);
            }

        } catch (JSONException e) {
        }

        return datas;
    }
}
