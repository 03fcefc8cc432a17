/*
 * Bridges a Cocos2d-x game to Android services through static methods that share one stored
 * activity. prepare must run first to store that activity and create the Hashon converter, which
 * most methods depend on. Calls from the native side are mostly posted to the UI thread, and
 * results go back through onResponseToCpp, which runs the native onJavaCallback on the GL thread.
 * Purchases branch on the SIM operator: one card type sends an SMS and reports its send result
 * through buyRespondse, while the others go through IAPAndgameHelper. The class also caches
 * SD-card availability, re-detected when it receives a broadcast, and manages a single WebView and
 * progress dialog.
 */
package com.dalnelia.tplatform;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sdk.andgame.IAPAndgameHelper;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import m.framework.utils.Hashon;
import m.framework.utils.UIHandler;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugin.PluginWrapper;

public class TPlatformUtils extends BroadcastReceiver {

	public static final String TAG = "TPlatformUtils";
	
	public static boolean isGaming = false;


	/**
	 * Set by prepare only while null, so later prepare calls keep the first activity.
	 */
	static Cocos2dxActivity m_mainActivity = null; //主Activity
	static WebView m_webView = null; //链接用的webveiw
	static LinearLayout m_webLayout = null; //webview的Layout
	
	
	/**
	 * Cache for the SD-card probe; while the detected flag is false, the next isSDCardAvailable
	 * call probes again.
	 */
	private static boolean sdcardAvailabilityDetected = false;
	private static boolean sdcardAvailable = false;
	
	private static TPlatformUtils s_TPlatformUtils = null;
	public static TelephonyManager telephonyManager;
	
	
	/**
	 * Touched only inside UI-thread runnables; dismissProgressDialog nulls it, so the next show
	 * builds a fresh dialog.
	 */
	private static ProgressDialog mProgressDialog = null;

    private static boolean mIsLandScape = false;
	
	/**
	 * getCardTypeCpp sends ordinals to native code, so constant order is part of the contract:
	 * Unknowed 0, ChinaMobile 1, ChinaUnicom 2, China189 3.
	 */
	public enum ECardType
	{
		ECT_Unknowed,
		ECT_ChinaMobile,
		ECT_ChinaUnicom,
		ECT_China189,
	};
	
	public static final String IS_LANDSCAPE = "is_landscape";
	/**
	 * getCardType compares these codes exactly against the SIM operator and as prefixes of the
	 * subscriber ID.
	 */
	private static final String CHINA_MOBILE_46000 = "46000";
	private static final String CHINA_MOBILE_46002 = "46002";
	private static final String CHINA_MOBILE_46007 = "46007";
	private static final String CHINA_UNICOM_46001 = "46001";
	private static final String CHINA_UNICOM_46006 = "46006";
	private static final String CHINA_189_46003 = "46003";
	private static final String CHINA_189_46005 = "46005";
	private static final String CHINA_189_46011 = "46011";
	
	/**
	 * Receives messages posted through UIHandler and re-posts the JSON string to the GL thread, so
	 * both onResponseToCpp overloads call onJavaCallback there.
	 */
	private final static Handler.Callback _cb = new Handler.Callback() {//回调函数接口
        public boolean handleMessage(final Message msg) {
        	PluginWrapper.runOnGLThread(new Runnable() {
                public void run() {
                	String buff = (String)msg.obj;
                	TPlatformUtils.onJavaCallback(buff);

                }
            });
            return false;
        }
    };
    
    /**
     * Created by prepare; the HashMap overload of onResponseToCpp uses it.
     */
    static private Hashon hashon;// json转换器
    

	
	/**
	 * Probes writability by creating and deleting a timestamp-named file directly under /sdcard.
	 * An existing file or any exception counts as unavailable. The finally block caches the result
	 * even on failure, and synchronized keeps concurrent probes from interleaving their cache
	 * writes.
	 */
	public synchronized static boolean detectSDCardAvailability() {
		boolean result = false;
		try {
			Date now = new Date();
			long times = now.getTime();
			String fileName = "/sdcard/" + times + ".test";
			File file = new File(fileName);
			result = file.createNewFile();
			file.delete();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			sdcardAvailabilityDetected = true;
			sdcardAvailable = result;
		}
		return result;
	}
	
	/**
	 * 判断sdcard是否有效
	 */
	public static boolean isSDCardAvailable()
	{
		
		// Probes only on first use or after onReceive resets the flag; every other call returns
		// the cached value.
		if (!sdcardAvailabilityDetected)
		{
			sdcardAvailable = detectSDCardAvailability();
			sdcardAvailabilityDetected = true;
		}
		return sdcardAvailable;
	}
	
	/**
	 * 重新检测sdcard是否可用
	 */
	public void onReceive(Context context, Intent intent) {
		// Any broadcast delivered to this receiver triggers a fresh probe. This refreshes the
		// value used by isSDCardAvailable and the path getters.
		sdcardAvailabilityDetected = false;
		sdcardAvailable = detectSDCardAvailability();
		sdcardAvailabilityDetected = true;
	}
	
	public static void onResponseToCpp(HashMap<String, Object> map)
	{
		Log.e("testMM", "sendMessage00");
		Message msg = new Message();
		// Serializes the map with the shared converter, so prepare must have run; the string then
		// reaches _cb through UIHandler.
		msg.obj = hashon.fromHashMap(map);
		
		Log.e("testMM", "sendMessage01");
		UIHandler.sendMessage(msg, _cb);
	}
	
	/**
	 * Like the HashMap overload, this calls onJavaCallback on the GL thread.
	 */
	public static void onResponseToCpp(final String resp)
	{
		PluginWrapper.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				onJavaCallback(resp);
			}
		});
	}
	
	/**
	 * Implemented in native code; within this class it is only invoked from runnables posted to
	 * the GL thread.
	 */
	static native void onJavaCallback(String msg);
	
	/**
	 * Lazy singleton without locking; the instance only serves as the BroadcastReceiver object,
	 * since all other state is static.
	 */
	public static TPlatformUtils getInstance()//单例模式
	{
		if (s_TPlatformUtils == null)
		{
			s_TPlatformUtils = new TPlatformUtils();
		}
		return s_TPlatformUtils;
	}
	
	public static void prepare(Cocos2dxActivity act)//准备，获取activity
	{
		if (m_mainActivity == null)
		{
			m_mainActivity = act;
		}
		
		// Replaced on every prepare call, unlike the activity, which is kept.
		hashon = new Hashon();
	}
	
	public static String getExternalCachePath()//获取外部缓存路径
	{
		// Falls back to the internal cache directory when the SD probe fails. Both results end
		// with a slash, so callers can append file names directly.
		return isSDCardAvailable() ? 
				m_mainActivity.getExternalCacheDir().getAbsolutePath() + "/" : m_mainActivity.getCacheDir().getAbsolutePath() + "/";
	}
	
	public static String getExternalPath()//获取Path（外部路径）
	{
		return isSDCardAvailable() ? 
				m_mainActivity.getExternalFilesDir(null).getAbsolutePath() + "/" : m_mainActivity.getFilesDir().getAbsolutePath() + "/";
	}
	
	public static String getExternalStoragePath()
	{
		String s = "";
		if(isSDCardAvailable())
		{
			// Builds a package-named backup folder under ice4game on external storage and creates
			// it if it's missing. Otherwise it uses the internal files directory, which is
			// returned without being created.
			s = Environment.getExternalStorageDirectory() + "/ice4game/" + 
					m_mainActivity.getApplicationInfo().packageName + "Bak/";
			File file = new File(s);
			if(!file.exists()) //判断文件目录是否存在 
				file.mkdirs();
		}
		else
		{
			s = m_mainActivity.getFilesDir().getAbsolutePath() + "/";
		}
		
		return s;
	}
	
	//弹出分享窗口，并分享文字和图像
	public static void shareMsg(final String msg, final String imageUri)//imageUri是一个图像的地址
	{
		m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				if (imageUri != null && imageUri.length() > 0)
				{
					Uri u = Uri.parse(imageUri);
					shareIntent.putExtra(Intent.EXTRA_STREAM, u);
					shareIntent.putExtra("sms_body", msg);
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					shareIntent.setType("image/*");
				}
				else
				{
					shareIntent.setType("text/plain");
				}
				
				shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, msg);    	  
				
				
				m_mainActivity.startActivity(shareIntent);
			}
		});
	}
	
	public static void show_320_50_Ad(boolean boolValue) {
	}
	
	
	public static void show_300_250_Ad(boolean boolValue) {
		
		m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}
	
	
	private static void requestNewInterstitial() {
	}
	
	public static void initAd(String identify)
	{
		m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				
			}
		});
	}
	
	public static void openUrl(final String url)
	{
		m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Failures such as no app handling the URL are swallowed without feedback.
				try {
					
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					m_mainActivity.startActivity(i);
				} catch (Exception e) {
					
				}
			}
		});
	}

	public static void gotoRate(final String pkgName)
	{
		m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Uri uri = Uri.parse("market://details?id=" + pkgName);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					m_mainActivity.startActivity(intent);
				} catch (Exception e) {
					m_mainActivity.showDialog("", "您没有安装手机助手，请检查设备！");
				}
			}
		});
	}

	/**
	 * Reports a purchase result to native as JSON carrying action 102 and error_code, for example
	 * error_code 0 after a successful SMS send. It also closes the progress dialog that
	 * requestIAPPurchase opened.
	 */
	public static void buyRespondse(int error_code) {
		Log.d("gamebase","IPayCallback action = " + 102 + ", error_code = " + error_code);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("action", 102);
		map.put("error_code", error_code);
		dismissProgressDialog();
		// Uses a local converter rather than the shared field, so this path does not depend on
		// prepare having created hashon.
		Hashon hashon = new Hashon();
		String msg = hashon.fromHashMap(map);
		Log.d("gamebase","buyRespondse msg = " + msg);
		System.gc();
		TPlatformUtils.onResponseToCpp(msg);
		Log.d("gamebase","buyRespondse end");
	}
	
	public static void requestIAPPurchase(final String identifier , final String userInfo1, final String userInfo2)
	{
		m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ECardType cardType = TPlatformUtils.getCardType(m_mainActivity);
				if(cardType == ECardType.ECT_China189)
				{
					// A random suffix makes the action unique per purchase, so the receiver
					// registered below reacts only to this message's send result.
					String SENT_SMS_ACTION = "SENT_SMS_ACTION." + UUID.randomUUID().toString();            
		            Intent sentIntent = new Intent(SENT_SMS_ACTION);                
		            sentIntent.setPackage(m_mainActivity.getPackageName());
		            PendingIntent sentPI = PendingIntent.getBroadcast(m_mainActivity, 0, sentIntent, 0);                   
		                //注册短信发送状态广播接收者
		            m_mainActivity.registerReceiver(new BroadcastReceiver(){  
		                @Override  
		                public void onReceive(Context context, Intent intent) {
		                	// 每次购买只处理一次发送结果
		                	m_mainActivity.unregisterReceiver(this);
		                	// Stays -1 for result codes not listed below. RESULT_OK maps to 0, and
		                	// each listed SMS error maps to 1.
		                	int error_code = -1;
		                	 switch (getResultCode())
		                     {
		                         case Activity.RESULT_OK:
		                        	 error_code = 0;
		                        	 Log.i("====>", "Activity.RESULT_OK");
		                             break;
		                         case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		                        	 error_code = 1;
		                             Log.i("====>", "Activity.RESULT_ERROR_GENERIC_FAILURE");
		                             break;
		                         case SmsManager.RESULT_ERROR_RADIO_OFF:
		                        	 error_code = 1;
		                             Log.i("====>", "Activity.RESULT_ERROR_RADIO_OFF");
		                             break;
		                         case SmsManager.RESULT_ERROR_NULL_PDU:
		                        	 error_code = 1;
		                             Log.i("====>", "Activity.RESULT_ERROR_NULL_PDU");
		                             break;
		                     }
		                     buyRespondse(error_code);
		                }
		            }, new IntentFilter(SENT_SMS_ACTION));
		            // Shown before sending; buyRespondse dismisses it when the send result
		            // arrives.
		            showProgressDialog();
		            // Identifiers 0 through 5 each choose a fixed message body sent to the same
		            // number; any other value sends nothing.
		            int buyindex = Integer.parseInt(identifier);
					switch (buyindex) {
					case 0:
					{
						SmsManager smsManager = SmsManager.getDefault();                
			            smsManager.sendTextMessage("1181011", null, "zs158820001", sentPI, null);
					}
						
						break;
					case 1:
					{
						SmsManager smsManager = SmsManager.getDefault();                
			            smsManager.sendTextMessage("1181011", null, "zs458820001", sentPI, null);
					}
						
						break;
					case 2:
					{
						SmsManager smsManager = SmsManager.getDefault();                
			            smsManager.sendTextMessage("1181011", null, "th558820001", sentPI, null);
					}
						
						break;
					case 3:
					{
						SmsManager smsManager = SmsManager.getDefault();                
			            smsManager.sendTextMessage("1181011", null, "cz158820001", sentPI, null);
					}
						
						break;
					case 4:
					{
						SmsManager smsManager = SmsManager.getDefault();                
			            smsManager.sendTextMessage("1181011", null, "hh1558820001", sentPI, null);
					}
						
						break;
					case 5:
					{
						SmsManager smsManager = SmsManager.getDefault();                
			            smsManager.sendTextMessage("1181011", null, "zz358820001", sentPI, null);
					}
						
						break;
					default:
						break;
					}
				}
				else
				{
					// Indexes below 2 are one-time payments whose payType comes from userInfo2,
					// defaulting to 1 when it is null or empty. Index 2 and up are monthly orders;
					// for example, identifier "3" calls PayMonthOrder(3, userInfo1).
					int iap_index = Integer.parseInt(identifier);
					String userId = userInfo1;
					if(iap_index < 2){
						int payType = 1;
						if(userInfo2 != null && !userInfo2.isEmpty()){
							payType = Integer.parseInt(userInfo2);
						}
						IAPAndgameHelper.PayOnce(iap_index,payType,userId);
					}else{
						IAPAndgameHelper.PayMonthOrder(iap_index,userId);
					}
				

				}

			}
		});
	}

	/**
	 * Like CheckSignStatus and CancelSign below, this only forwards its arguments to
	 * IAPAndgameHelper on the UI thread.
	 */
	public static void CheckOnceOrder(final String order_id)
	{
		m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IAPAndgameHelper.CheckOnceOrder(order_id);
			}
		});
	}

	public static void CheckSignStatus(final String identifier, final String USER_ID)
	{
		m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The identifier must be numeric, since it is parsed inside the UI-thread
				// runnable.
				IAPAndgameHelper.CheckSignStatus(Integer.parseInt(identifier),USER_ID);
			}
		});
	}

	public static void CancelSign(final String externer_agreement_no)
	{
		m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IAPAndgameHelper.CancelSign(externer_agreement_no);
			}
		});
	}




	protected static void doSdkLogin(final boolean isLandScape){
	}


	public static void requestLoginPayPlatform(String obj)
	{
		m_mainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The obj argument is not used; only the landscape flag is passed on.
				doSdkLogin(mIsLandScape);
			}
		});
	}

	//webView操作
	public static void initWebView()//初始化WebView
	{
		m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The container must exist before displayWebView runs. Runnables execute on the UI
				// thread in posting order, so calling initWebView first is enough.
				m_webLayout = new LinearLayout(m_mainActivity);
				m_mainActivity.addContentView(m_webLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		});
	}
	
	public static void displayWebView(final int x, final int y, final int width, final int height)//显示WebView
	{
		m_mainActivity.runOnUiThread(new Runnable()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void run()
			{
				// The view is created only once; later calls with new bounds have no effect until
				// removeWebView clears it.
				if (m_webView == null)
				{
					m_webView = new WebView(m_mainActivity);
					FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					lParams.leftMargin = x;
					lParams.topMargin = y;  
					lParams.width = width;
					lParams.height = height;
					
					m_webLayout.addView(m_webView ,lParams);
					// Transparent background and disabled caching, so each load fetches fresh
					// content over the game scene.
					m_webView.setBackgroundColor(0);
					m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					m_webView.getSettings().setAppCacheEnabled(false);
					m_webView.setWebViewClient(new WebViewClient()
					{
						//重写这个方法，使用WebView来显示需要连接的网页，而不是打开系统浏览器
						public boolean shouldOverrideUrlLoading(WebView view,String url)
						{
							return false;
						}
					});
				}
			}
		});
	}
	
	public static void updateURL(final String url)//根据url更新webview中的内容
	{
		
		Log.e("Vincent", "updateURL"+url);
		m_mainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Needs displayWebView to have run first; this runnable queues after any pending
				// display runnable.
				m_webView.loadUrl(url);
			}
		});
	}
	
	public static void removeWebView()//移除并销毁WebView
	{
		m_mainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The null check makes repeated removal harmless, and clearing the field lets
				// displayWebView build a new view.
				if (m_webView != null)
				{
					m_webLayout.removeView(m_webView);
					m_webView.destroy();
					m_webView = null;
				}
			}
		});
	}
	
	public static void showProgressDialog()
	{
		m_mainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Reuses one dialog and shows it only if it is hidden, so repeated calls don't
				// stack dialogs.
				if (mProgressDialog == null)
				{
					mProgressDialog = new ProgressDialog(m_mainActivity);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setMessage("请稍候.....");
				}
				if (!mProgressDialog.isShowing())
					mProgressDialog.show();
			}
			
		});
	}
	
	public static void dismissProgressDialog()
	{
		m_mainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Does nothing when no dialog is showing, so extra dismiss calls are harmless.
				if (mProgressDialog != null && mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
			
		});
	}
	
	
		
	public static String getUUID()
	{
		String str = UUID.randomUUID().toString();
		// Slices the 36-character UUID text at fixed positions to drop its four hyphens. The
		// groups of 8, 4, 4, 4 and 12 hex digits join into 32 characters.
		String uuid = str.substring(0, 8) + str.substring(9, 13) + str.substring(14, 18) + str.substring(19, 23) + str.substring(24);
		return uuid;
	}
	
	public static int getCardTypeCpp()
	{
		// The ordinal is what native code receives; see the enum order above.
		return getCardType(m_mainActivity).ordinal();
	}
	
	public static ECardType getCardType( Context context )
	  {
	    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    int simState = tm.getSimState();
	    Log.d(TAG, "simState="+simState);
	    // Without a ready SIM, no operator or subscriber data is read.
	    if (TelephonyManager.SIM_STATE_READY != simState) {
	    	return ECardType.ECT_Unknowed;	 
	    }
	    String operator = tm.getSimOperator();
	    String subscribeId = tm.getSubscriberId();
	    Log.d(TAG, "operator="+operator);
	    Log.d(TAG, "subscribeId="+subscribeId);
	    // Checks the carriers in this order: Unicom, then Mobile, then the third type. For each,
	    // an exact operator match is tried first, then a subscriber-ID prefix. For example, an
	    // empty operator and a subscriber ID starting with 46002 yield ECT_ChinaMobile.
	    if ((!TextUtils.isEmpty(operator))&&
	    	(operator.equals(CHINA_UNICOM_46001)
	    	||operator.equals(CHINA_UNICOM_46006)))
	    {
	    	return ECardType.ECT_ChinaUnicom;
	    }
	    else if ((!TextUtils.isEmpty(subscribeId))
	    	&&(subscribeId.startsWith(CHINA_UNICOM_46001)||
	    			subscribeId.startsWith(CHINA_UNICOM_46006)))
	    {
	    	return ECardType.ECT_ChinaUnicom;
	    }
	    else if ((!TextUtils.isEmpty(operator))&&
	    	(operator.equals(CHINA_MOBILE_46000)
	    	||operator.equals(CHINA_MOBILE_46002)
	    	||operator.equals(CHINA_MOBILE_46007)))
	    {
	    	return ECardType.ECT_ChinaMobile;
	    }
	    else if ((!TextUtils.isEmpty(subscribeId))
	    	&&(subscribeId.startsWith(CHINA_MOBILE_46000)
	    	||subscribeId.startsWith(CHINA_MOBILE_46002)
	    	||subscribeId.startsWith(CHINA_MOBILE_46007)))
	    {
	    	return ECardType.ECT_ChinaMobile;
	    }
	    else if ((!TextUtils.isEmpty(operator))&&
	    	(operator.equals(CHINA_189_46003)
	    	||operator.equals(CHINA_189_46005)
	    	||operator.equals(CHINA_189_46011)))
	    {
	    	return ECardType.ECT_China189;
	    }
	    else if ((!TextUtils.isEmpty(subscribeId))
	    	&&(subscribeId.startsWith(CHINA_189_46003)
	    	||subscribeId.startsWith(CHINA_189_46005)
	    	||subscribeId.startsWith(CHINA_189_46011)))
	    {
	    	return ECardType.ECT_China189;
	    }
	    return ECardType.ECT_Unknowed;  
	  } 

	public static void localNotification(String tips, int delay)
	{
	}
	
	public static void setIsGaming(boolean gamestate)
	{
		isGaming = gamestate;
	}

	//获取本机号码
	public static String getNativePhoneNumber() {
		 TelephonyManager tm=(TelephonyManager)m_mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		 return tm.getLine1Number();
	}
}
