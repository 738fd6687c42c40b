/*
 * Sends GET and POST requests through OkHttpUtils, each tagged with the calling context so that
 * cancleRequest can cancel them together. Before sending, each request method checks
 * isNetworkAvailable. When no network is connected, it only shows a short no-network toast. Most
 * methods add the same session fields, read from SpUtils and LoginPreferences, to the parameters
 * and hand the raw StringCallback to OkHttpUtils. postContext and postFileContext instead wrap the
 * caller's callback: they dismiss the shared loading dialog, go to LoginAty after finishing
 * ActivityStack when the response code is 20012, and otherwise forward the response.
 */
package com.brasatia.qiyifinance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.LoadingDialogHelper;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求工具类
 */
public class HttpUtils {

	/**
	 * Shared by postContext and postFileContext. A later call with isShowDialog true replaces it,
	 * and it stays set after dismissal, so each callback dismisses whichever dialog the field
	 * holds at that moment.
	 */
	private static LoadingDialogHelper progressDialog;
	/**
	 * 取消请求
	 * */
	public static void cancleRequest(Context mContext){
		// Cancels every pending request tagged with this context; each request method below tags
		// its request with the context it receives.
		OkHttpUtils.getInstance().cancelTag(mContext);
	}
	/**
	 * 不带调用方参数的get请求
	 * */
	public static void get(Context mContext, String url,
			StringCallback resultCallback){
		// The cast means mContext must be an Activity; any other Context throws ClassCastException
		// before the network check.
		if(isNetworkAvailable((Activity)mContext)){

			Map<String, String> map = new HashMap<String, String>();
			// The account book id comes from SpUtils with a String default of "0", so a missing
			// value is sent as "0".
			map.put("accountBookId", String.valueOf(SpUtils.get(mContext, "account_book_id", "0")));
			// Session fields are read from LoginPreferences on every call, so the values stored at
			// that moment are the ones sent.
			map.put("username", LoginPreferences.getInstance(mContext).getUserName());
			map.put("showname", LoginPreferences.getInstance(mContext).getLegalPerson());
			map.put("enterpriseName", LoginPreferences.getInstance(mContext).getCompanyName());
			map.put("registerNumber", LoginPreferences.getInstance(mContext).getBusinesslicenseNum());
			map.put("token", LoginPreferences.getInstance(mContext).getBtokenId());
			map.put("mobileOS", "android");
			OkHttpUtils.get().tag(mContext).url(url).params(map)
			.build().execute(resultCallback);
		}else {
			Toast.makeText(mContext, mContext.getString(R.string.str_no_net_msg), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * post请求参数String类型的
	 * */
	public static void post(Context mContext,Map<String, String> params,String address,
						   StringCallback resultCallback){
		if(isNetworkAvailable((Activity) mContext)){
			// A null map is replaced with a new one. Otherwise the caller's own map gains these
			// entries, and any same-named keys it already held are overwritten by the session
			// values.
			if(params == null)params = new HashMap<String, String>();
			params.put("accountBookId", String.valueOf(SpUtils.get(mContext, "account_book_id", "0")));
			params.put("username", LoginPreferences.getInstance(mContext).getUserName());
			params.put("showname", LoginPreferences.getInstance(mContext).getLegalPerson());
			params.put("enterpriseName", LoginPreferences.getInstance(mContext).getCompanyName());
			params.put("registerNumber", LoginPreferences.getInstance(mContext).getBusinesslicenseNum());
			params.put("token", LoginPreferences.getInstance(mContext).getBtokenId());
			params.put("mobileOS", "android");
			OkHttpUtils.post().tag(mContext).url(address).params(params).build().execute(resultCallback);
		}else{
			Toast.makeText(mContext, mContext.getString(R.string.str_no_net_msg), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * post请求参数String类型的
	 * 下面方法为可以获取上下文，掉线后可以直接跳转至登录页面
	 * */
	public static void postContext(final Context mContext, Map<String, String> params, String address, boolean isShowDialog,
							   final com.brasatia.qiyiplus.utils.StringCallback qiYiCallBack){
		// Unlike post, no session fields are added here: params is sent exactly as given.
		if(isNetworkAvailable((Activity) mContext)){
			if(isShowDialog){
				// The dialog goes into the shared static field so that the anonymous callback
				// below can dismiss it.
				progressDialog = new LoadingDialogHelper(mContext,isShowDialog);
				progressDialog.showDialog();
			}
			// The wrapper sees every reply first, so the caller's qiYiCallBack is reached only for
			// errors and for responses whose code is not 20012.
			OkHttpUtils.post().tag(mContext).url(address).params(params).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					if(progressDialog != null){
						progressDialog.setDissmiss();
					}
					// Errors are passed on without a toast, whereas postFileContext also shows the
					// exception message.
					qiYiCallBack.onError(call, e, id);
				}

				@Override
				public void onResponse(String response, int id) {
					if(progressDialog != null){
						progressDialog.setDissmiss();
					}
					try {
						// If the body is not JSON or has no code field, JSONException is thrown,
						// caught below and printed, and qiYiCallBack is not called.
						JSONObject object = new JSONObject(response);
						if(object.getString("code").equals("20012")){
							ToastHelper.startShortToast("您已掉线，请重新登录", mContext);
							// The stored token is set to an empty string before the login screen
							// opens.
							LoginPreferences.getInstance(mContext.getApplicationContext()).setBtokenId("");
							Intent intent = new Intent(mContext,LoginAty.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// finishAll pops and finishes every tracked activity before
							// startActivity, so LoginAty is started from mContext after mContext
							// itself has been asked to finish, if it was on the stack.
							ActivityStack.finishAll();
							mContext.startActivity(intent);
						}else{
							qiYiCallBack.onResponse(response, id);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			Toast.makeText(mContext, mContext.getString(R.string.str_no_net_msg), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * post请求不带参数
	 * */
	public static void postNoParam(Context mContext,String address,StringCallback resultCallback){
		if(isNetworkAvailable((Activity) mContext)){
			// Sends the request with no parameters at all, including no session fields.
			OkHttpUtils.post().tag(mContext).url(address).build().execute(resultCallback);
		}else{
			Toast.makeText(mContext, mContext.getString(R.string.str_no_net_msg), Toast.LENGTH_SHORT).show();
		}
	}

	/**带参数的get请求
	 * */
	public static void get(Context mContext,Map<String, String> params,String address,
						   StringCallback resultCallback){
		if(isNetworkAvailable((Activity) mContext)){
			// Same merging as post: when a map is given, the caller's map is changed in place.
			if(params == null)params = new HashMap<String, String>();
			params.put("accountBookId", String.valueOf(SpUtils.get(mContext, "account_book_id", "0")));
			params.put("username", LoginPreferences.getInstance(mContext).getUserName());
			params.put("showname", LoginPreferences.getInstance(mContext).getLegalPerson());
			params.put("enterpriseName", LoginPreferences.getInstance(mContext).getCompanyName());
			params.put("registerNumber", LoginPreferences.getInstance(mContext).getBusinesslicenseNum());
			params.put("token", LoginPreferences.getInstance(mContext).getBtokenId());
			params.put("mobileOS", "android");
			OkHttpUtils.get().tag(mContext).url(address).params(params)
			.build().execute(resultCallback);
		}else{
			Toast.makeText(mContext, mContext.getString(R.string.str_no_net_msg), Toast.LENGTH_SHORT).show();
		}
	}

	/**post
	 * 提交图片文件
	 * @param mContext 传入一个上下文
	 * @param fileKey 文件的键值
	 * @param file 文件
	 * @param address 地址
	 * @param resultCallback 回调
     */
	public static void postParamAndFile(Context mContext, Map<String, String> params, String fileKey, File file, String address,
										StringCallback resultCallback) {
		if(isNetworkAvailable((Activity) mContext)){
			if(params == null)params = new HashMap<String, String>();
			params.put("accountBookId", String.valueOf(SpUtils.get(mContext, "account_book_id", "0")));
			params.put("username", LoginPreferences.getInstance(mContext).getUserName());
			params.put("showname", LoginPreferences.getInstance(mContext).getLegalPerson());
			params.put("enterpriseName", LoginPreferences.getInstance(mContext).getCompanyName());
			params.put("registerNumber", LoginPreferences.getInstance(mContext).getBusinesslicenseNum());
			params.put("token", LoginPreferences.getInstance(mContext).getBtokenId());
			params.put("mobileOS", "android");
			// A null file sends a plain form POST with only the parameters. Otherwise the file is
			// attached under fileKey, with its own name as the file name.
			if (file == null) {
				OkHttpUtils.post().tag(mContext).url(address).params(params).build().execute(resultCallback);
			} else {
				OkHttpUtils.post().tag(mContext).url(address).addFile(fileKey,
						file.getName(), file).params(params).build().execute(resultCallback);
			}
		}else{
			Toast.makeText(mContext, mContext.getString(R.string.str_no_net_msg), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * 多文件上传
	 * */
	public static void postFiles(Context mContext,String fileKey,Map<String, File> files,Map<String, String> params,String address,
								 StringCallback resultCallback){
		if(isNetworkAvailable((Activity) mContext)){
			if(params == null)params = new HashMap<String, String>();
			params.put("accountBookId", String.valueOf(SpUtils.get(mContext, "account_book_id", "0")));
			params.put("username", LoginPreferences.getInstance(mContext).getUserName());
			params.put("showname", LoginPreferences.getInstance(mContext).getLegalPerson());
			params.put("enterpriseName", LoginPreferences.getInstance(mContext).getCompanyName());
			params.put("registerNumber", LoginPreferences.getInstance(mContext).getBusinesslicenseNum());
			params.put("token", LoginPreferences.getInstance(mContext).getBtokenId());
			params.put("mobileOS", "android");
			// The whole files map is handed to OkHttpUtils under the single fileKey.
			OkHttpUtils.post().tag(mContext).files(fileKey, files).url(address).params(params).build().execute(resultCallback);
		}else{
			Toast.makeText(mContext, mContext.getString(R.string.str_no_net_msg), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 单文件上传
	 * */
	public static void postFile(Context mContext,String fileKey,File file,Map<String, String> params,String address,
								StringCallback resultCallback){
		if(isNetworkAvailable((Activity) mContext)){
			if(params == null)params = new HashMap<String, String>();
			params.put("accountBookId", String.valueOf(SpUtils.get(mContext, "account_book_id", "0")));
			params.put("username", LoginPreferences.getInstance(mContext).getUserName());
			params.put("showname", LoginPreferences.getInstance(mContext).getLegalPerson());
			params.put("enterpriseName", LoginPreferences.getInstance(mContext).getCompanyName());
			params.put("registerNumber", LoginPreferences.getInstance(mContext).getBusinesslicenseNum());
			params.put("token", LoginPreferences.getInstance(mContext).getBtokenId());
			params.put("mobileOS", "android");
			// file must not be null here, because file.getName() is called before the request is
			// built.
			OkHttpUtils.post().tag(mContext).addFile(fileKey, file.getName(),
					file).url(address).params(params).build().execute(resultCallback);
		}else{
			Toast.makeText(mContext, mContext.getString(R.string.str_no_net_msg), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * 单文件处理
	 * 此方法可以获取当前上下文，如果掉线在app中可以进行处理
	 * */
	public static void postFileContext(final Context mContext,String fileKey,File file,Map<String, String> params,String address,
									   boolean isShowDialog,final com.brasatia.qiyiplus.utils.StringCallback qiYiCallBack){
		if(isNetworkAvailable((Activity) mContext)){
			if(isShowDialog){
				progressDialog = new LoadingDialogHelper(mContext,isShowDialog);
				progressDialog.showDialog();
			}

			// As in postContext, params goes out unchanged without session fields, and file must
			// be non-null because its name is read first.
			OkHttpUtils.post().tag(mContext).addFile(fileKey, file.getName(),
					file).url(address).params(params).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					if(progressDialog != null){
						progressDialog.setDissmiss();
					}
					// Shows the exception message as a toast before forwarding the error to the
					// caller.
					ToastHelper.startShortToast(e.getMessage(), mContext);
					qiYiCallBack.onError(call, e, id);
				}

				@Override
				public void onResponse(String response, int id) {
					if(progressDialog != null){
						progressDialog.setDissmiss();
					}
					try {
						JSONObject object = new JSONObject(response);
						// This branch shows the toast, finishes every tracked activity and then
						// starts LoginAty.
						if(object.getString("code").equals("20012")){
							ToastHelper.startShortToast("您已掉线，请重新登录", mContext);
							Intent intent = new Intent(mContext,LoginAty.class);
							ActivityStack.finishAll();
							mContext.startActivity(intent);
						}else{
							qiYiCallBack.onResponse(response, id);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			Toast.makeText(mContext, mContext.getString(R.string.str_no_net_msg), Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * 判断网络是否可以使用
     * @param mContext 上下文
     */
    public static boolean isNetworkAvailable(Activity mContext) {
        // Only the application context is used for the system service lookup; the Activity type is
        // required by the signature alone.
        Context context = mContext.getApplicationContext();
        // -----获取管理器对象----
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != conn) {
            // ----获取所有的网络连接（Mobile，Wi-Fi）对象---
            NetworkInfo[] networks = conn.getAllNetworkInfo();
            if (null != networks && networks.length > 0) {
                // Each network is printed to standard output with its index, state and type, and
                // the loop returns true at the first one in the CONNECTED state.
                for (int i = 0; i < networks.length; i++) {
                    System.out.println(i + "===状态===" + networks[i].getState());
                    System.out.println(i + "===类型===" + networks[i].getTypeName());
                    if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        // Reached when the manager is null, the array is null or empty, or no network is
        // CONNECTED.
        return false;
    }
	
}
