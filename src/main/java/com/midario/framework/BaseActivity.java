/*
 * Base activity that gathers dialog display, response checking, network status and back-key exit
 * handling for its subclasses. The dialog overloads all funnel into two tasks posted with
 * runOnUiThread: ShowProgressTask replaces the shared progressDialog field, and ShowAlertTask sets
 * the shared alertDialog field. DismissProgressTask clears progressDialog. setRequest stores a
 * request name, params and flags in fields, then posts a message to ActivityHandler, which later
 * calls handleResponse with those fields. onCreate and onDestroy keep ActivityStack in step with
 * live activities.
 */
package com.midario.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.midario.framework.async.ActivityStack;
import com.midario.zztong.ui.StringResourceIds;
import com.midario.zztong.ui.ZZTApplication;
import com.midario.zztong.hp.config.ServiceUrls;


import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用程序用来显示对话框的入口。
 * UI线程的共通功能，尽量封装简化到此类。
 */
public class BaseActivity extends Activity {
	
	/**
	 * When true, the first back press shows a prompt and a second press while exitPrompted is
	 * still set ends the process; when false, back only finishes this activity.
	 */
	protected boolean doubleBackExit = false;

	/**
	 * Written only by ShowProgressTask and DismissProgressTask on the UI thread; null when no
	 * progress dialog is held.
	 */
	ProgressDialog progressDialog;//进度对话框
	
	/**
	 * These three fields are filled by setRequest and read back when ActivityHandler handles the
	 * posted message, not when setRequest returns.
	 */
	String requestName;
	
	Hashtable<String, Object> requestParams;
	
	boolean requestFlag;
	
	/**
	 * Set from setRequest's showProgress argument and passed to LuaTableUtil.parseLuaTableFormat
	 * as its second argument.
	 */
	public boolean isProcessing;
	
	/**
	 * ShowAlertTask checks this and drops a new alert while the current one is still showing.
	 */
	AlertDialog alertDialog = null;//提示对话框
	
	private Handler handler = new ActivityHandler(this);
	
	/**
	 * 是否显示退出提示信息
	 */
	static boolean exitPrompted = false;
	
	/**
	 * Static, so the exit timer, its task and exitPrompted are shared by every BaseActivity
	 * instance; onKeyDown replaces exitTask before each schedule.
	 */
	private static Timer exitTimer = new Timer();
	
	private static TimerTask exitTask = new PlaceholderTask();
	/**
	 * 处理错误信息
	 * 
	 * @param _msg
	 * @return
	 */
	private String mapErrorMessage(String _msg) {
		// A message containing M021 anywhere is replaced by a fixed text; any other message, empty
		// ones included, is returned unchanged. The argument must be non-null, since indexOf is
		// called on it.
		String msg = _msg;
		if (msg.indexOf("M021") != -1) {
			msg = "账账通开通失败";
		}
		return msg;
	}
	
    /**
     * 关闭进度对话框
     */
	public final void dismissProgressDialog() {
		// runOnUiThread runs the task at once when called on the UI thread and queues it from any
		// other thread.
		runOnUiThread(new DismissProgressTask(this));
	}

	/**
	 * 以非进度条模式显示，对话框，信息从资源文件里读取
	 * 
	 * @param context
	 * @param title字符串资源ID
	 * @param message字符串资源ID
	 */
	public final void showResourceDialog(Context context, int title, int message) {
		// Resolves both resource IDs with getString, then shows a cancelable alert with no OK
		// listener.
		showDialogWithListener(context, getString(title), getString(message),
				true, null);
	}
	/**
	 * @param context
	 * @param message
	 */
	public void showMessage(Context context, String message) {
		// Shows the message in a non-cancelable progress dialog without a title, through
		// showDialog.
		showDialog(context, null, message);
	}

	/**
	 * 显示对话框，此对话框为进度条模式的对话框
	 */
	protected void showDialog(Context context, String title, String message) {
		showDialogWithCancel(context, title, message, false);
	}

	/**
	 * 显示进度对话框，使用默认样式
	 */
	protected void showDialogWithCancel(Context context, String title,
			String message, boolean cancelable) {
		// Style 0 is ProgressDialog.STYLE_SPINNER.
		showProgressDialogWithStyle(context, title, message,
				cancelable, 0);
	}

	/**
	 * 显示进度对话框
	 * @param context
	 * @param title
	 * @param message
	 * @param cancelable
	 * @param style
	 */
	protected void showProgressDialogWithStyle(Context context,
			String title, String message, boolean cancelable, int style) {
		// The maximum is fixed at 100.
		showProgressDialog(context, title, message, cancelable, style, 100);
	}

	/**
	 * 显示带进度条显示的对话框，可以设置最大进步值。
	 * @param context
	 * @param title
	 * @param message
	 * @param cancelable
	 * @param style
	 * @param max
	 */
	protected void showProgressDialog(Context context, String title,
			String message, boolean cancelable, int style, int max) {
		// The task dismisses any progress dialog already held before creating a new one, so the
		// field never refers to two dialogs at once.
		runOnUiThread(new ShowProgressTask(this, context, progressDialog, title, message, style, cancelable, max));		
	}

	protected final void showDialogWithListener(Context context,
			String title, String message, boolean cancelable,
			DialogInterface.OnClickListener btnOkListener) {
		// The cancel listener is null, so ShowAlertTask adds no negative button.
		showDialogWithTwoListeners(context, title, message, cancelable,
				btnOkListener, null);
	}

	public final void showDialogWithTwoListeners(
			Context context, String title, String message,
			boolean cancelable,
			DialogInterface.OnClickListener btnOkListener,
			DialogInterface.OnClickListener btnCancelListener) {
		// The neutral text and its listener are both null here.
		showDialogWithButtons(context, title, message, cancelable,
				btnOkListener, btnCancelListener, null, null);
	}

	/**
	 * 显示对话框
	 * @param context
	 * @param title
	 * @param message
	 * @param cancelable 是否可取消
	 * @param btnOkListener
	 * @param btnCancelListener
	 * @param neutralBtnText
	 * @param btnNeutralListener
	 */
	protected final void showDialogWithButtons(Context context,
			String title, String message, boolean cancelable,
			DialogInterface.OnClickListener btnOkListener,
			DialogInterface.OnClickListener btnCancelListener,
			String neutralBtnText,
			DialogInterface.OnClickListener btnNeutralListener) {
		// The task runs on the UI thread; it skips the request if an alert is already showing, and
		// otherwise closes the progress dialog first.
		runOnUiThread(new ShowAlertTask(this, context, title, message, cancelable,
				btnOkListener, btnCancelListener, neutralBtnText,
				btnNeutralListener));
	}
	
	/**
	 * 新建请求，
	 * @param action  请求地址
	 * @param params  请求参数
	 * @param showError 是否显示错误提示对话框
	 * @param showProgress
	 */
	public void setRequest(String action, Hashtable<String, Object> params, boolean showError, boolean showProgress) {
		// Stores the fields, then posts an empty message; handleResponse runs later with the
		// values the fields hold at that time. A second call before the first message is handled
		// overwrites the fields, so both messages see the newer request.
		this.requestName = action;
		this.requestParams = params;
		this.requestFlag = showError;
		this.isProcessing = showProgress;
		handler.sendMessage(Message.obtain());
	}
	/**
	 * @param action
	 * @param params
	 * @param showError
	 */
	public boolean handleResponse(String action, Hashtable<String, Object> params, boolean showError) {
	    // Delegates with a null OK listener, so the error dialogs close without a callback.
	    return handleResponseWithListener(action, params, showError, null);
	}
	
	/**
	 * 处理返回数据，如果有错误显示对话框。
	 * @param action 发送的请求地址
	 * @param params 返回的请求数据
	 * @param showError 是否显示错误对话框
	 * @param okListener 点击确定按钮时的事件处理器
	 * @return
	 */
	public boolean handleResponseWithListener(String action, Hashtable<String, Object> params,
			boolean showError, DialogInterface.OnClickListener okListener) {
		// Returns true when any error case is met, whether or not a dialog is shown, and false for
		// a usable response. The checks run in this order: negative respCode, non-empty
		// respErrMsg, missing respData, requestUrl action, unparsable table, and non-empty
		// errMessage in the table.
		boolean ret = true;
		/*
		 * 返回的结构：
		 * respCode --- 接口返回值
		 * respData --- 数据
		 * respErrMsg --- 错误信息
		 */
		dismissProgressDialog();
		// respCode must be present as an Integer, because unboxing a missing entry throws
		// NullPointerException.
		int respCode = (Integer) params.get("respCode"); 
		String respErrMsg = (String) params.get("respErrMsg");
		// Negative codes mark a failed HTTP request; for example, respCode -1 with showError shows
		// the network error title above the mapped respErrMsg.
		if (respCode < 0 ) {
			//http请求错误，显示网络连接异常。
			if (showError) {
				showDialogWithListener(this,
						"网络连接异常", mapErrorMessage(respErrMsg), true, okListener);
			}
			ret = true;
		} 
		else if(!TextUtils.isEmpty(respErrMsg)) {
			if (showError) {
				showDialogWithListener(this,//
						""+respCode, mapErrorMessage(respErrMsg), true, okListener);
			}
			ret = true;
		}
		else {
			DataTable table = null;
			byte[] respData = (byte[]) params.get("respData");
			if (respData == null) {
				if (showError) {
					showDialogWithListener(this, ""+respCode, //
							mapErrorMessage("抱歉，后台没有返回数据，请检查客户端的地址是否有误。"), true, okListener);
				}
				ret = true;
			} 
			else {//解析数据是否正常
				// A response to ServiceUrls.requestUrl counts as success without parsing respData
				// as a Lua table.
				if(action.equals(ServiceUrls.requestUrl)){
					ret=false;
				}else{
					// A null table means the bytes did not parse; a parsed table can still report
					// failure through its errMessage entry.
					table = LuaTableUtil.parseLuaTableFormat(respData, isProcessing);// 解析返回的LUA table数据
					if (table == null) {
						if (showError)
							showDialogWithListener(this, "" + respCode,//
								"返回数据有误，请后台同事检查。", true, okListener);
						ret = true;
					} else {
						String errMsg = (String) table.get("errMessage");//
						
						if (!TextUtils.isEmpty(errMsg)) {
							if (showError) {
								// Unlike the other error dialogs here, this alert is not
								// cancelable.
								showDialogWithListener(this, null, mapErrorMessage(errMsg), false, okListener);
							}
							ret = true;
						} else {
							// This is the only path that accepts a parsed table.
							ret = false;
						}
					}
				}
			}
		}
		
		return ret;
	}
	
	public void finishActivity() {
		finish();
	}
	
	public final void showCancelableDialog(Context context, String title,
			String message) {
		showDialogWithListener(context, title, message,
				true, null);
	}
	
	/**
	 * 显示对话框，回调接口等于null
	 * @param context
	 * @param title
	 * @param message
	 * @param cancelable
	 */
	public final void showDialogNoListener(Context context,
			String title, String message, boolean cancelable) {
		showDialogWithListener(context, title, message,
				cancelable, null);
	}
	
	/**
	 * 网络是否连接成功
	 * @return
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks mobile first, then Wi-Fi; a device may lack either network type.
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Returns true if either network reports CONNECTED; a null NetworkInfo counts as not
		// connected.
		return mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED ? true
				: wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every BaseActivity pushes itself here on creation and is removed again in onDestroy.
		ActivityStack.getInstance().push(this);
		PackageManager pm = getPackageManager();
		try {
			// Copies this package's versionName into AppSettings on each creation; a failed lookup
			// is only printed and leaves the previous value.
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			AppSettings.versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().remove(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(doubleBackExit) {
				// On the first press this sets the static flag, shows a toast and schedules
				// ExitResetTask for 3000 ms later. While exitPrompted stays true, the next back
				// press takes the else branch.
				if(!exitPrompted){
					exitPrompted = true;
					AppSettings.showToast(this, getString(StringResourceIds.click_again_exit));
					exitTask = null;
					exitTask = new ExitResetTask(this);
					exitTimer.schedule(exitTask, 3000);
				} else {
					ZZTApplication app = ZZTApplication.getInstance();
					// The SDK is released before System.exit(0) ends the whole process.
					app.releaseSdk();
					System.exit(0);
				}
				
			} else {
				// Goes through the overridable finishActivity rather than calling finish directly.
				finishActivity();
			}
			
		}
		// Back is handled here; every other key goes on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
