/*
 * Hosts the Cocos2d-x game screen and connects its native code to Android services: payment
 * dialogs, WeChat sharing, a redemption-code flow over HTTP, Umeng analytics and in-app billing
 * callbacks. Native and Java callers post integer codes to the shared handler, which runs the
 * matching UI action on the main thread, and native methods report results back into the game. The
 * static newPopEM set in onCreate is used by every static helper, so those helpers need onCreate
 * to have run first. A redemption goes from showDuijiangDialog to a worker thread running getData
 * and parseJson, then back through handler codes 601 to 604. Paid items reach the game either
 * through PayUtil with paySuccess and payFailed, or through the IabHelper listeners keyed by SKU
 * position.
 */
package com.valdanor.sunpercandy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.easymobi.checkversion.CheckVersion;
import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.play.dserv.CheckTool;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.mobclickcpp.MobClickCppHelper;
import com.valdanor.sunpercandy.util.IabHelper;
import com.valdanor.sunpercandy.util.IabResult;
import com.valdanor.sunpercandy.util.Inventory;
import com.valdanor.sunpercandy.util.PayInterface;
import com.valdanor.sunpercandy.util.PayUtil;
import com.valdanor.sunpercandy.util.Purchase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PayInterface so PayUtil can report results by pay index to paySuccess and payFailed.
 */
public class NewPopEM extends Cocos2dxActivity implements PayInterface {
	/**
	 * Returns null until onCreate has run; afterwards it returns the most recently created
	 * activity.
	 */
	public static  NewPopEM getInstance()
	{
		return newPopEM;
	}
	
	/**
	 * Assigned first thing in onCreate; the static share, statistics and device-id helpers read it
	 * instead of taking a Context.
	 */
	private static NewPopEM newPopEM=null;
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Arguments are red, green, blue, alpha, depth and stencil bits: a 16-bit RGB565 surface
		// with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		// Kept so showShareDialog can pass the GL view to ShareLayout.isNeedShow.
		glView=glSurfaceView;
		return glSurfaceView;
	}

	Cocos2dxGLSurfaceView glView;

	static {
		Log.e("------------", "  load---- cocos2dcpp");
		
		// Runs once when the class loads, before any instance exists, so every native method
		// declared below is bound before it can be called.
		System.loadLibrary("cocos2dcpp");
	}

	private boolean bDialog;
	public RelativeLayout layout;
	public RelativeLayout layoutall;
	String IMSI;

	/**
	 * Held in a field so the ShareLayout close callback can dismiss the popup it belongs to.
	 */
	private CmPopupWindow mShareWindow = null;

	/**
	 * Called on each redemption dialog button tap, before the button's own action.
	 */
	private native void clickBtn();

	private Dialog duijiangDialog;
	/**
	 * Written on the UI thread when the user confirms, then read by getData on the worker thread.
	 */
	private String duijiangCode;
	private ProgressDialog pgDialog;
	/**
	 * Set by parseJson to the six comma-joined reward fields and read when handler code 604
	 * arrives.
	 */
	private String duijiangStr;
	private Thread duijiangThread;

	/**
	 * Builds the dialog once and reuses it, so the listeners are wired only on the first call.
	 * Handler code 800 opens it.
	 */
	private void showDuijiangDialog() {
		if (duijiangDialog == null) {
			duijiangDialog = new Dialog(this, R.style.dialog_duijiang);
			duijiangDialog.setContentView(R.layout.duijiang_layout);
			EditText et = duijiangDialog.findViewById(R.id.et_duihuan_num);
			et.setText("");
			
			Button btn_duijiang = duijiangDialog.findViewById(R.id.btn_duijiang);
			btn_duijiang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickBtn();
					
					EditText et = duijiangDialog.findViewById(R.id.et_duihuan_num);
					duijiangCode = et.getText().toString();
					duijiangDialog.cancel();
					
					//弹出进度条
					pgDialog.show();
					if(CheckNetWork(NewPopEM.this)){
						doDuijiang();
					}
					else {
						pgDialog.dismiss();
						handler.sendEmptyMessage(900);
					}
				}
			});
			
			Button btn_cancel = duijiangDialog.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickBtn();
					duijiangDialog.cancel();
				}
			});
		}
		// Runs on every call, including reuse, so an earlier code never stays in the field.
		EditText et = duijiangDialog.findViewById(R.id.et_duihuan_num);
		et.setText("");
		duijiangDialog.show();
	}
	
	/**
	 * Each call starts a new thread that fetches and parses the response. Results reach the UI
	 * only through handler messages. The progress dialog is dismissed at the end whatever the
	 * outcome, because parseJson catches its own JSON errors.
	 */
	private void doDuijiang(){
		duijiangThread = new Thread(){
			@Override
			public void run(){
				String data = getData();
				parseJson(data);
				
				pgDialog.dismiss();
			}
		};
		duijiangThread.setName("兑奖线程");
		duijiangThread.start();
	}
	
	/**
	 * True only when an active network exists and reports itself available; it does not check that
	 * the server can be reached.
	 */
	public boolean CheckNetWork(Context context){  
        ConnectivityManager connecManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo internetInfo = connecManager.getActiveNetworkInfo();  
        if(internetInfo != null && internetInfo.isAvailable()){  
            return true;  
        }  
  
        return false;  
    }  
	
	/**
	 * Sends a GET carrying the getUDID id and the entered code, and returns only the first line of
	 * the reply. It returns an empty string on any failure, and an IOException also posts code
	 * 900.
	 */
	public String getData() {
		HttpURLConnection con = null;
		URL url = null;
		String sdata = "";
		BufferedReader bf = null;
		try {
			// Encoding as UTF-8 keeps separators in the code from breaking the query, e.g. "AB
			// C&1" is sent as "AB+C%261".
			String strUrl = String.format("http://reward.example/server/cdkey.php?device=%s&cdkey=%s", getUDID(),
					URLEncoder.encode(duijiangCode, "UTF-8"));

			// 将url 以open方法返回的urlconnection 连接强转为HttpURLConnection连接
			url = new URL(strUrl);
			con = (HttpURLConnection) url.openConnection();
			con.connect();
			bf = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String line = bf.readLine();
			if (line != null) {
				sdata = line;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(900);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the reader before disconnecting; both run in finally, so they run on every
			// path.
			try {
				if (bf != null) {
					bf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (con != null) {
				con.disconnect();
			}
		}

		return sdata;
	}

	/**
	 * A retcode below 104 posts 500 plus the code, e.g. 101 gives 601, 102 gives 602 and 103 gives
	 * 603, which are the toast cases. A retcode of 104 builds the reward string and then posts
	 * 604. Higher codes post nothing. An empty or malformed reply throws JSONException, which is
	 * caught, so no message is sent.
	 */
	private void parseJson(String strResult) {
		
		try {
			JSONObject jo = new JSONObject(strResult);
			int retcode = jo.getInt("retcode"); // 获取返回值

			if(retcode < 104) { //错误码，104 兑换成功
				handler.sendEmptyMessage(500+retcode);
			}
			if(retcode == 104) {
				JSONObject jsonobject = jo.getJSONObject("data");
				StringBuffer sBuffer = new StringBuffer();
				// Builds exactly three type/number pairs with no trailing comma. For example,
				// types a, b, c with numbers 50, 2, 1 give "a,50,b,2,c,1", which splits into six
				// fields.
				for (int k = 1; k <= 3; k++) {
					String type = jsonobject.getString("type" + k);
					String number = jsonobject.getString("number" + k);

					sBuffer.append(type + ",");
					if (k < 3) {
						sBuffer.append(number + ",");
					} else {
						sBuffer.append(number);
					}
					duijiangStr = sBuffer.toString();
				}
				handler.sendEmptyMessage(500+retcode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

//-----------------------------zhuce微信-----------------------------------
	private static final String APP_ID = "YOUR_WX_APP_ID";// 替换为您的应用ID
	/**
	 * Called from handler code 1002.
	 */
	public native void SavePic();
	/**
	 * Created by regToWX during onCreate; both static share methods dereference it.
	 */
	private static IWXAPI api;

	private void regToWX() {
		// The third argument turns on the SDK's signature check for the app.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
	}

	/**
	 * Gives each share request a distinct transaction id from the type plus the current
	 * millisecond count, e.g. "webpage" followed by the digits; a null type yields only the
	 * digits.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * 分享给好友
	 */
	public static void sendMsgToFriend() {
		// Sends only when openWXApp reports success, as a text message to a single chat session;
		// otherwise it shows a failure toast.
		if (api.openWXApp()) {
			WXTextObject textObj = new WXTextObject();
			textObj.text = "Gorgeous！Cool！ Super Candy - blast mania is coming!";
			WXMediaMessage msg = new WXMediaMessage(textObj);
			msg.title = newPopEM.getResources().getString(R.string.app_name);
			msg.description = "分享给你的好友，让更多的人来玩！";
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("textObject");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		} else {
			Toast.makeText(newPopEM, "启动微信失败！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 分享到朋友圈
	 */
	public static void sendMsgToTimeLine() {
		if (api.openWXApp()) {
	        int wxSdkVersion = api.getWXAppSupportAPI();
	        // Timeline posts need the installed WeChat API level to reach the SDK's timeline
	        // constant; a lower level gets the version-too-low toast instead.
	        if (wxSdkVersion >= com.tencent.mm.sdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
	        	    WXWebpageObject webpage = new WXWebpageObject();  
	 	           webpage.webpageUrl = "http://share.example/game"; 
	 	           
	 	          WXMediaMessage msg = new WXMediaMessage(webpage); 
	 	          msg.title = newPopEM.getResources().getString(R.string.app_name); 
	 	          msg.description = "Gorgeous！Cool！ Super Candy - blast mania is coming!"; 
	 	         // The thumbnail comes from the logo drawable and is converted to the byte form
	 	         // that thumbData holds.
	 	         Bitmap bmp = BitmapFactory.decodeResource(newPopEM.getResources(), R.drawable.logo); 
	 	         msg.thumbData = Util.bmpToByteArray(bmp, true); 
	 	   
	 	          SendMessageToWX.Req req = new SendMessageToWX.Req();
	 	         req.transaction = buildTransaction("webpage"); 
	 	        req.message = msg;  
	 	         req.scene = SendMessageToWX.Req.WXSceneTimeline;  
	 	         api.sendReq(req);  
	        } else {
	        	Toast.makeText(newPopEM, "微信版本过低", Toast.LENGTH_SHORT).show();
	        }
		} else {
			Toast.makeText(newPopEM, "启动微信失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Handler code 200 opens WebActivity with a fixed address in the "url" extra.
	 */
	public void openWebView(){
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", "http://www.play.cn");
		startActivity(intent);
	}
	
//---------------------------------------消息机制-----------------------------------
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);

			Log.e("em", "=================> 计费类型   =  " + m.what);
			switch (m.what) {

			case 1001:
				sendMsgToTimeLine();
				break;
				
			case 1000:
				showShareDialog();
				break;
			
			case 1002:
				SavePic();
				break;
				
			case 200:// 打开网页
				openWebView();
				break;
			// Codes 101 and 251 both go through exitGame, so quitting always passes the pay SDK's
			// exit prompt.
			case 101:
				// 退出
				exitGame();
				break;
			case 250:
				// 更多游戏
				EgamePay.moreGame(NewPopEM.this);
				break;
			case 251:
				exitGame();
				break;

			case 300:
			case 988: {
				// Senders must attach a Bundle with "url" and "data" via setData; missing keys
				// leave those extras null.
				Bundle bundle = m.getData();
				Intent intent = new Intent(NewPopEM.this, WebActivity.class);
				intent.putExtra("url", bundle.getString("url"));
				intent.putExtra("data", bundle.getString("data"));
				newPopEM.startActivity(intent);
				break;
			}
			// Pay codes map to PayUtil indices: 2001 to 2006 give 1 to 6, and 2008 to 2011 give 12
			// to 15. Code 2000 first shows the gift confirmation and then uses index 0.
			case 2001:
				PayUtil.showPayDialog(NewPopEM.this, 1);
				break;
			case 2000:
				// The builder is kept, so its buttons are wired once. Cancelling calls the native
				// removeLoding, which clears the game's loading state just as payFailed does.
				if (null == dialogGift) {
					dialogGift = new AlertDialog.Builder(NewPopEM.this);

					dialogGift.setMessage("名称：新手礼包\n价格：0.1元\n作用：50个金币。\n温馨提示：此礼包只能购买一次。");
					dialogGift.setTitle(getString(R.string.quitgame_tishi));
					dialogGift.setPositiveButton("购买", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							PayUtil.showPayDialog(NewPopEM.this, 0);

							dialog.dismiss();
						}
					});
					dialogGift.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeLoding();
							dialog.dismiss();
						}
					});
				}

				if (!dialogGift.create().isShowing()) {

					dialogGift.create().show();

				}

				break;
			case 2002:
				PayUtil.showPayDialog(NewPopEM.this, 2);
				break;

			case 2003:
				PayUtil.showPayDialog(NewPopEM.this, 3);
				break;
			case 2004:
				PayUtil.showPayDialog(NewPopEM.this, 4);
				break;

			case 2005:
				PayUtil.showPayDialog(NewPopEM.this, 5);
				break;

			case 2006:
				PayUtil.showPayDialog(NewPopEM.this, 6);
				break;

			case 2008:
				PayUtil.showPayDialog(NewPopEM.this, 12);
				break;

			case 2009:
				PayUtil.showPayDialog(NewPopEM.this, 13);
				break;

			case 2010:
				PayUtil.showPayDialog(NewPopEM.this, 14);
				break;

			case 2011:
				PayUtil.showPayDialog(NewPopEM.this, 15);
				break;

			// Codes 400 and 500 show and hide the bottom overlay layout built in onCreate.
			case 400:
				Log.e("qq", "400");
				layout.setVisibility(View.VISIBLE);
				break;
			case 500:
				Log.e("qq", "500");
				layout.setVisibility(View.INVISIBLE);
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				
				// Codes 4 to 8 open pay indices 7 to 11 (iWhat plus 3, e.g. 4 gives 7), but only
				// while PAY_DEBUG is true. It starts true and is not reassigned in this class.
				int iWhat = m.what;
				Log.e("buyMessageTag", "iWhat============" + iWhat);
				if (PAY_DEBUG) {

					
					Log.e("buyMessageTag", "iWhat============" + iWhat);
					PayUtil.showPayDialog(NewPopEM.this, iWhat+3);
				}
				break;
			case 50:
				if (PAY_DEBUG) {
				} else {
				}
				break;

			case 60:
				//复活
				if (PAY_DEBUG) {
					doFuhuo(true);
				} else {
					Log.e("NewPopEm", "--------------------------------> pay Fuhuo");
				}
				break;

			case 800:
				showDuijiangDialog();
				break;
				
			case 900:
				Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_LONG).show();
				break;
			case 601:
				Toast.makeText(getApplicationContext(), "不存在此兑换码", Toast.LENGTH_LONG).show();
				break;
			case 602:
				Toast.makeText(getApplicationContext(), "兑换码已经使用", Toast.LENGTH_LONG).show();
				break;
			case 603:
				Toast.makeText(getApplicationContext(), "兑换码已经过期", Toast.LENGTH_LONG).show();
				break;
			case 604:
				// Hands the raw reward string to native code first. The 700 message is queued, so
				// GetRewardActivity starts after this case finishes building the alert.
				finishDuijiang(duijiangStr);
				handler.sendEmptyMessage(700);
				String results[] = duijiangStr.split(",");
				Toast.makeText(getApplicationContext(), "领取成功", Toast.LENGTH_LONG).show();
				// Fields 1, 3 and 5 must be integers; any other value throws NumberFormatException
				// on the UI thread.
				String hintText ="恭喜！您已成功领取"+Integer.parseInt(results[1])+"金币、"+Integer.parseInt(results[3])+"个十字炸弹、"
				+Integer.parseInt(results[5])+"个同色炸弹";
				AlertDialog.Builder builder  = new AlertDialog.Builder(NewPopEM.this);
				builder.setMessage(hintText);
				builder.setTitle(getString(R.string.quitgame_tishi));
				builder.setPositiveButton(getString(R.string.queren), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				});
				
				builder.create().show();
				
				break;

			case 700:
				startActivity(new Intent(newPopEM, GetRewardActivity.class));
				break;

			default:
				break;
			}

		}
	};

	/**
	 * When external storage is mounted, it creates a folder under the storage root ending in
	 * "/mnt/sdcard/" and copies the first file listed in the app's files directory into it as
	 * cFileName. It returns that full path, e.g. one ending in "/mnt/sdcard/shot.png". Otherwise
	 * it copies nothing and returns "/mnt/sdcard/".
	 */
	public static String CopyGameScreenPic(String cFileName) throws IOException {
		String filePath = "";
		// 目录不存在则创建目录
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String cPath = Environment.getExternalStorageDirectory() + "/mnt/sdcard/";
			File f = new File(cPath);
			if (!f.exists()) {
				f.mkdirs();
			}

			filePath = cPath + cFileName;

			File picFile = getContext().getFilesDir().listFiles()[0];
			// 先copy文件
			InputStream is = new FileInputStream(picFile);
			FileOutputStream fos = new FileOutputStream(filePath);
			byte[] data = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			for (int l = is.read(data); l > 0; l = is.read(data)) {
				fos.write(data, 0, l);
			}

			is.close();
			fos.close();
		} else {
			filePath = "/mnt/sdcard/";
		}

		return filePath;
	}

	/**
	 * udid 唯一标识设备
	 */
	public static String getUDID() {
		synchronized (NewPopEM.class) {
			String deviceUid = Settings.Secure.getString(newPopEM.getContentResolver(), Settings.Secure.ANDROID_ID);
			try {
				if (!"9774d56d682e549c".equals(deviceUid)) {
					deviceUid = UUID.nameUUIDFromBytes(deviceUid.getBytes("utf8")).toString();
				} else {
					String deviceId = ((TelephonyManager) newPopEM.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
					if (deviceId != null) {
						deviceUid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString();
					} else {
						deviceUid = UUID.randomUUID().toString();
					}
				}
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);

			}
			return deviceUid;
		}

	}
	
	/**
	 * Reads the "appKey" string from the manifest application meta-data; it returns null only when
	 * the package lookup fails.
	 */
	public static String getAPPKEY() {
		ApplicationInfo appInfo;
		try
		{
		     appInfo = newPopEM.getPackageManager().getApplicationInfo(newPopEM.getPackageName(), PackageManager.GET_META_DATA);
		     return appInfo.metaData.getString("appKey");
		} 
		catch (PackageManager.NameNotFoundException e) {
		     e.printStackTrace();
		     return null;
		}
	}
	
	/*
	 * 获取当前软件的版本
	 */
	public static String getAppVersionCode() {
		PackageManager manager = newPopEM.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(newPopEM.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return String.valueOf(info.versionCode);
	}

	// ------------------------------dialog----------------------------------

	void alert(String message) {
		// The OK button has no listener, so it only dismisses the dialog.
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.e(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Logs the message and shows it in an alert prefixed with "Error: ".
	 */
	void complain(String message) {
		Log.e(TAG, "**** popem Error: " + message);
		alert("Error: " + message);
	}

	// 打金币
	private native void buyJinbi(int iIndex);

	/**
	 * buyJinbi, buyTools and buyDaoJu take a zero-based index within their item group, or PAY_FAIL
	 * (-10) from the billing listener to report a failed purchase.
	 */
	private native void buyTools(int iIndex);

	private native void buyDaoJu(int iIndex);

	// 复活
	private native void doFuhuo(boolean temp);

	public native void showAdOK();

	private native void bufadaoju(int iIndex);

	private native void buyGift();

	// 炸弹购买失败
	private native void buyDaojuFail();

	private native void setMusic(int isOn);

	private native void gameResume();

	private native void quitGame(int bCurScene, int toSection);

	/**
	 * Receives the six-field comma-joined reward string built in parseJson.
	 */
	private native void finishDuijiang(String str);

	// 退出游戏
	public void toQuitGame() {
		// Posts code 101 instead of exiting directly, so it can be called from the GL or native
		// thread.
		handler.sendEmptyMessage(101);
	}

	
	/**
	 * Only the SDK's exit callback finishes the activity; cancel does nothing, so the game keeps
	 * running.
	 */
	public void exitGame() {
		EgamePay.exit(newPopEM, new EgameExitListener() {
			
			@Override
			public void exit() {
				Log.e("tuichu", "==========tt");
				finish();
			}
			
			@Override
			public void cancel() {
			
			}
		});
	}

	/**
	 * PRO_ID, PRO_RMB and PAY_CODE are parallel 16-entry tables indexed by pay index. Indices 6 to
	 * 10 share id 238007 and code "007".
	 */
	private int PRO_ID[] = { 238001, 238002, 238003, 238004, 238005, 238006, 238007, 238007, 238007, 238007, 238007,
			238008, 238009, 238010, 238011, 238012 };

	public int PRO_RMB[] = { 10, 100, 200, 400, 600, 800, 1000, 600, 600, 600, 600, 600, 600, 1200, 1200, 1800 };

	public String PAY_CODE[] = { "001", "002", "003", "004", "005", "006", "007", "007", "007", "007", "007", "008",
			"009", "010", "011", "012" };

	private AlertDialog.Builder dialogGift;

	// --------------------------------------------支付---------------------------------------------

	private static int PAY_FAIL = -10;
	
	/**
	 * Controls the codes 4 to 8 and 60 handler branches.
	 */
	private static boolean PAY_DEBUG = true;
	
	@Override
	public void paySuccess(int iIndex) {
		if (iIndex == 0) {
			// 礼包
			buyGift();
		} else if (iIndex >= 1 && iIndex <= 6) {
			// 打金币
			buyJinbi(iIndex - 1);
		} else if (iIndex > 6 && iIndex < 12) {
			buyTools(iIndex - 7);
		} else {
			Log.e("ZN", "i = " + iIndex);
			buyDaoJu(iIndex - 4);
		}
	}

	@Override
	public void payFailed(int iIndex) {
		// The index is ignored; the only effect is clearing the game's loading state.
		removeLoding();
	}
	public native void removeLoding();
	
	/**
	 * Starts at -1 and is not reassigned in this class, so the billing failure branch takes the
	 * first case and reports the failure through buyJinbi.
	 */
	private int iBuyIndex = -1;

	/**
	 * The event id is the index in decimal, e.g. 7 gives "7".
	 */
	public static void UMStatistics(int index) {
		Log.i("info", "index===" + index);
		MobclickAgent.onEvent(newPopEM, "" + index);
	}

	public static void UMStatistics(int iKey, int value) {
		Log.i("info", "iKey =" + iKey + "value = " + value);
		// Concatenates with no separator, e.g. (12, 3) gives "123", as does (1, 23).
		MobclickAgent.onEvent(newPopEM, iKey + "" + value);
	}
	
	/**
	 * Pages are reported by hand in onPause and onResume because onCreate turns off automatic
	 * activity duration tracking.
	 */
	private String mPageName = "NewPopEM";

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(newPopEM);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(newPopEM);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("qq", "oncreate");
		// Set before anything else, because the helpers called later, such as regToWX and the
		// static methods, read newPopEM.
		newPopEM = this;
		TransJNI.mactActivity = this;
		new CheckVersion(this).Check();
		bDialog = false;
		
		// layoutall fills the screen, and layout inside it wraps its content and sits centred at
		// the bottom; codes 400 and 500 toggle layout.
		layoutall = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutall.setLayoutParams(layoutParams);
		addContentView(layoutall, layoutParams);
		layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layout.setLayoutParams(lp);
		layoutall.addView(layout);
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		IMSI = telephonyManager.getSubscriberId();
		MobClickCppHelper.init(this);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		
		// The progress dialog must exist before showDuijiangDialog can run, since its button
		// handler shows it without a null check.
		if (pgDialog == null) {
			pgDialog = new ProgressDialog(this);
		}
		pgDialog.setMessage("正在兑换，请稍后...");
		pgDialog.setCancelable(false);
		pgDialog.setCanceledOnTouchOutside(false);
		regToWX();
		
		// Keeps 10000000 only when the package lookup fails; if the meta-data lacks EGAME_CHANNEL,
		// Bundle.getInt returns 0.
		int channel = 10000000;
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getInt("EGAME_CHANNEL");
		}catch(PackageManager.NameNotFoundException e) {
		}
		
		EgamePay.init(this);
		CheckTool.init(this, 5018840 + "",channel+ "");
		// Static so the listeners and onActivityResult share one helper; RC_REQUEST is the code it
		// matches in results.
		mHelper = new IabHelper(RC_REQUEST, mPurchaseFinishedListener);
	}
	
	public void showShareDialog(){
		
		// The dialog supplies the anchor view, R.id.root, for the popup's showAtLocation.
		Dialog dialog = new Dialog(newPopEM,R.style.MyDialog);
		dialog.setContentView(R.layout.share);
		ShareLayout shareLayout = new ShareLayout(newPopEM);
		// When no share target is available, it shows a toast and returns before any popup is
		// created.
		if(!shareLayout.isNeedShow(glView)){
			Toast.makeText(newPopEM, newPopEM.getString(R.string.no_share_app),Toast.LENGTH_SHORT).show();
			return;
		}

		shareLayout.setOnOperListener(new ShareLayout.OnShareOperListener() {

			@Override
			public void onClose() {
				if(mShareWindow != null){
					mShareWindow.dismiss();
				}
			}
		});

		shareLayout.setSpecialContent(null);
		mShareWindow = new CmPopupWindow(shareLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, 0);
		mShareWindow.showAtLocation(dialog.findViewById(R.id.root), Gravity.BOTTOM, 0, 0);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// ------------------------ 支付 --------------------------
	static final String TAG = "NewPopEM";

	/**
	 * The array position decides the grant: 0 to 3 call buyJinbi(i), 4 to 8 call buyTools(i - 4),
	 * and 9 to 12 call buyDaoJu(i - 9). For example, "buyid_8" at position 4 calls buyTools(0).
	 */
	static final String[] SKU_GAS = { "buyid_3", "buyid_0", "buyid_1", "buyid_2", "buyid_8", "buyid_7","buyid_4",
			"buyid_5", "buyid_6","buyid_11","buyid_10",
			"buyid_9","buyid_12" };

	static final int RC_REQUEST = 10001; // 唯一请求码

	public static IabHelper mHelper;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The billing helper sees each result first; only results it does not claim go to the
		// default handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.e(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}

	// Listener that's called when we finish querying the items and subscriptions we
	// own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.e(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {

				complain("Failed to query inventory: " + result);
				return;
			}

			Log.e(TAG, "Query inventory was successful.");

			// Consume any owned items that were not consumed yet
			for (int i = 0; i < SKU_GAS.length; i++) {
				Purchase gasPurchase = inventory.getPurchase(SKU_GAS[i]);
				if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
					Log.e(TAG, "We have gas. Consuming it.");
					mHelper.consumeAsync(inventory.getPurchase(SKU_GAS[i]), mbufaConsumeFinishedListener);
				}
			}
			Log.e(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// On failure it reports PAY_FAIL to the native group chosen by iBuyIndex and grants
			// nothing.
			if (purchase == null || result.isFailure()) {
				if (iBuyIndex < 4) {
					buyJinbi(PAY_FAIL);
				} else if (iBuyIndex > 3 && iBuyIndex <= 8) {
					// 系统道具
					buyTools(PAY_FAIL);
				} else if (iBuyIndex > 8 && iBuyIndex < 13) {
					// 炸弹道具
					buyDaoJu(PAY_FAIL);
				}
				Log.e("cc", "====result.isFailure()====");
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Log.e("cc", "====!verifyDeveloperPayload(purchase)=====");
				return;
			}

			Log.e(TAG, "Purchase successful.");

			// Grants the item before consumeAsync completes. A SKU missing from SKU_GAS is neither
			// granted nor consumed.
			for (int i = 0; i < SKU_GAS.length; i++) {
				if (purchase.getSku().equals(SKU_GAS[i])) {
					Log.e(TAG, "Purchase is gas. Starting gas consumption.");

					if (i < 4) {
						buyJinbi(i);
					} else if (i > 3 && i <= 8) {
						// 系统道具
						buyTools(i - 4);
					} else if (i > 8 && i < 13) {
						// 炸弹道具
						buyDaoJu(i - 9);
					}
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			}

		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.e(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// Success only logs, since the grant already happened in the purchase listener;
			// failure shows an alert.
			if (result.isSuccess()) {
				Log.e(TAG, "Consumption successful. Provisioning.");
			} else {
				complain("Error while consuming: " + result);
			}

			Log.e(TAG, "End consumption flow.");
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mbufaConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.e(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// Used for leftover purchases found by the inventory query, so a failure is only
			// logged, with no alert.
			if (result.isSuccess()) {
				Log.e(TAG, "Consumption successful. Provisioning.");
			}

			Log.e(TAG, "End consumption flow.");
		}
	};


}
