/*
 * Bridges a Unity game to a channel SDK through SuperHelper, and Unity scripts call its public
 * methods by name. Most public methods post their work to the main looper and reply via
 * UnityPlayer.UnitySendMessage to the object named in callbackClazz. That object must be set
 * through setCallbackClass before any reply can reach the game. The methods share state: the
 * one-shot canCallCallback flag, isCanEnter (set by the server check, cleared on logout, read
 * before role reports) and the pending PayOrderId. At startup the activity also checks a
 * downloaded script file and its config file, then passes the script path to HookerWrap.
 */
package com.galvero.onezero;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cn.hf189.lib.SystemHelper;

import com.SDG.hooker.HookerWrap;
import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.CanEnterListen;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;
import com.supersdk.presenter.SuperHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * Name of the Unity object that receives every UnitySendMessage reply; it stays null until
	 * Unity calls setCallbackClass.
	 */
	String callbackClazz;
	boolean debuggable;
	/**
	 * Set in onCreate before ChannelInit, because ChannelInit and the clipboard code read it as
	 * the Context.
	 */
	static MainActivity  instance;
    /**
     * One-shot gate shared by device-ID, login-data and payment replies. GetPhoneDevice, pay and
     * CheckGameUseData set it, and the first reply sent clears it, so a duplicate SDK callback is
     * dropped.
     */
    boolean canCallCallback;
	/**
	 * Becomes true only when the SDK allows entering a server, and either logout listener clears
	 * it. savePlayerInfo reports nothing while it is false.
	 */
	private boolean isCanEnter ;
    /**
     * Assigned in ChannelInit, so every lifecycle forwarder below depends on onCreate having run
     * ChannelInit first.
     */
    private SuperHelper superHelper ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// The script check runs before super.onCreate, so HookerWrap gets its assembly path before
		// the Unity player starts.
		InitScriptHook();
		super.onCreate(savedInstanceState);
		instance = this;
    	SystemHelper.context = this;
        setDebuggable(false);
		ChannelInit(savedInstanceState);
        // 闪屏
        onShowSplash();
    }
    protected void onSaveInstanceState(Bundle outState){
		superHelper.activity_save_instance_state(outState);
	}
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		superHelper.activity_restore_instance_state(savedInstanceState);
	}
	protected void onStart() {
		super.onStart();
		superHelper.activity_start();
	}
	protected void onPause() {
		super.onPause();
		superHelper.activity_pause();
 	}
	protected void onRestart() {
	    super.onRestart();
		superHelper.activity_restart();
	}
	protected void onResume() {
		super.onResume();
		superHelper.activity_resume();
	}
	protected void onStop() {
		super.onStop();
		superHelper.activity_stop();
	}
	protected void onDestroy() {
		super.onDestroy();
		superHelper.activity_destroy();
	}
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		superHelper.activity_RequestPermissionsResult(requestCode, permissions, grantResults);
	}

    /**
     * Unity must call this first, because every reply in this class is addressed to this name.
     */
    public void setCallbackClass(String callbackClassString) {
        callbackClazz = callbackClassString;
    }
    
    public void setDebuggable(boolean isOn)
    {
    	debuggable = isOn;
    }
    
    /**
     * Logs go out only when debuggable is true, and onCreate sets it to false.
     */
    public void showLogE(String content) 
    {
    	if(debuggable)
    		Log.e("Qipa", content);
    }
    
    public  void GetPhoneDevice()
    {
		// Arms the one-shot flag so that the posted getDeviceID sends exactly one reply.
		canCallCallback = true;
		Handler handler = new Handler(Looper.getMainLooper());
	    handler.post(new Runnable(){
	        public void run() {
	 	   		getDeviceID();
	        }
	   	});
    }
    
    private void getDeviceID(){

    	// Stays empty when the permission is missing, the ID is null or empty, or any exception
    	// occurs. Unity therefore gets "" rather than no reply.
    	String PhoneIMEI = "";
        try
        {
        	PackageManager pm = this.getPackageManager();
        	boolean hasPermissionPhoneState = (pm.checkPermission("android.permission.READ_PHONE_STATE",
            instance.getPackageName()) == PackageManager.PERMISSION_GRANTED);

	        if(hasPermissionPhoneState)
	        {
	    		TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    		if (phoneManager.getDeviceId() != null && !phoneManager.getDeviceId().equals("")) 
	    		{    			
	    			PhoneIMEI = phoneManager.getDeviceId();
	    		}
	        }
        }
        catch(Exception e){}
		
        if(canCallCallback) {
	        UnityPlayer.UnitySendMessage(callbackClazz, "getDeviceID", PhoneIMEI);
            canCallCallback = false;
        }

    }
    
    /**
     * Posts to the main looper and answers "checkNetWork" with "1" when connected and "0"
     * otherwise.
     */
    public void CheckNetWorkConnnect(String channel)
    {
		Handler handler = new Handler(Looper.getMainLooper());
	    handler.post(new Runnable(){
	        public void run() {	 
				if(isNetworkConnected())
					UnityPlayer.UnitySendMessage(callbackClazz, "checkNetWork","1"); 
	        	else
	                UnityPlayer.UnitySendMessage(callbackClazz, "checkNetWork","0"); 
	        }
	   	});
    }
    public boolean isNetworkConnected() {
	    return SystemHelper.isNetworkConnected();
	}
	
	/**
	* 闪屏
	**/
	private ImageView bgView = null;
	/**
	 * The bgView null check stops a second splash from being stacked; onHideSplash clears bgView,
	 * which allows another one.
	 */
	public void onShowSplash(){
		if (bgView != null)
			return;
		try {
			bgView = new ImageView(UnityPlayer.currentActivity);
			bgView.setImageDrawable(getSplash());
			bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mUnityPlayer.addView(bgView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns null when the asset cannot be opened or decoded. The stream is closed in finally on
	 * both paths.
	 */
	private Drawable getSplash() {
		Drawable bg = null;
		InputStream is = null;
		try {
			is = getAssets().open("bin/Data/splash.png");
			bg = Drawable.createFromStream(is, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return bg;
	}
	/**
	 * The view is removed on the UI thread, because Unity may call this from another thread.
	 */
	public void onHideSplash(){
		try {
			if (bgView != null) {
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mUnityPlayer.removeView(bgView);
						bgView = null;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//移动、联通 
    public static int getAliasType()
    {
		if(SystemHelper.isChinaMobile()) {
			return 1;
		} else if (SystemHelper.isChinaUnicom()) {
			return 2;
		} else {
			return 0;
		}
	}
	
    /**
     * Constant answers that Unity can query.
     */
    public static boolean isMusicEnabled()
    {
    	return true;
    }
    
    public boolean hasMoreGame()
    {
    	return false;
    }
   

    public void moreGame()
    {
 
    }
    
    /**
     * Exit is posted to the main looper because it opens SDK UI.
     */
    public void exit()
    {
    	Handler handler = new Handler(Looper.getMainLooper());
	      handler.post(new Runnable(){
	        public void run() {
	      	  Exit();
	        	
	        }
	      });
    }
    
    /**
     * The background thread starts the launch intent and then kills this process. finish() runs at
     * once on the calling thread.
     */
    public void RestartApplication(){
    	
        new Thread(){
            public void run(){
                Intent intent = getBaseContext().getPackageManager().
                    getLaunchIntentForPackage(getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Process.killProcess(Process.myPid());
            }
        }.start();
        finish();
    }
    
    /**
     * Sends the free external-storage bytes as a decimal string, or "0" if StatFs fails.
     */
    public void getSdAvailableSize()
    {
    	long size = 0;
    	try{
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Both operands are long, so the product does not overflow int. For example, 1,000,000
            // blocks × 4096 bytes gives 4,096,000,000.
            size = availableBlocks * blockSize;
    	}
        catch(Exception e)
        {
        	Log.e("unity", e.toString());
        }
    	
        UnityPlayer.UnitySendMessage(callbackClazz, "GetSdAvailableSize",String.valueOf(size));
    }
    
    private void InitScriptHook()
    {
    	HookerWrap.HookMonoLoadAssemblyAPI();
    	String scriptPath = getExternalFilesDir(null).getPath() + "/ScriptsData.dat";
    	String configPath = "";
    	// A script in the external files directory takes priority; otherwise both paths point to
    	// internal storage.
    	if(fileIsExists(scriptPath))
    	{    		
    		configPath = getExternalFilesDir(null).getPath() + "/config";
    	}
    	else
    	{
    		scriptPath = getFilesDir() + "/ScriptsData.dat";
        	configPath = getFilesDir() + "/config";
    	}
    	
    	if(fileIsExists(configPath))
    	{
    		ArrayList<String> cfgInfoList = ReadTxtFile(configPath);
    		File scriptFile = new File(scriptPath);
    		File configFile = new File(configPath);
    		
    		// A config with fewer than four lines, including an empty list from an unreadable
    		// file, invalidates both files.
    		if(cfgInfoList.size() < 4){
    			scriptFile.delete();
    			configFile.delete();
    		}
    		else {
    			    			
    			String appVersionName = null;
    			try {
    			    PackageManager pm = getPackageManager();
    				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
    				appVersionName = pi.versionName;

    			} catch (Exception e) {
    			    e.printStackTrace();
    			}
    			
    			long lastModifyTime = scriptFile.lastModified();
    			// The script must have its recorded modification time and this build's
    			// versionName, so a file that was touched or an app update discards it.
    			if (lastModifyTime == Long.parseLong(cfgInfoList.get(0))
    		            && appVersionName.equals((cfgInfoList.get(3))))
    			{
    				try
    		    	{
    			    	FileInputStream fis = new FileInputStream(scriptFile);
    			    	int available = fis.available();
    			    	if(available != Long.parseLong(cfgInfoList.get(1))){
    			    		scriptFile.delete();
    			    		configFile.delete();
    			    	}
    			    	fis.close();
    			    	
    			    	// Every launch adds one to the stored count. For example, a stored 3
    			    	// becomes 4 and is written back, but a stored 4 becomes 5 and deletes both
    			    	// files.
    			    	int qipa_count = Integer.parseInt(cfgInfoList.get(2));
    			    	qipa_count ++;
    			    	// 已记录的启动次数超过 3 次时清除脚本
    			    	if(qipa_count > 4){
    			    		scriptFile.delete();
    			    		configFile.delete();
    			    	}
    			    	else{
    			    		// Rewrites the config with the same time, size and version, and only
    			    		// the count changed.
    			    		WriteTxtFile(configPath, cfgInfoList.get(0) + "\n" + cfgInfoList.get(1) + "\n" + qipa_count + "\n" + cfgInfoList.get(3));
    			    	}
    		    	}catch(Exception e)
    		    	{
    		    		Log.e("unity", e.getMessage());
    		    	}
    			}
    			else {
    				scriptFile.delete();
    				configFile.delete();
    			}

    		}
    	}
    	else{
    		// A script with no config beside it is deleted.
    		if(fileIsExists(scriptPath)){
    			File scriptFile = new File(scriptPath);
    			scriptFile.delete();
    		}
    	}
    	HookerWrap.SetAssemblyPath(scriptPath);
    }
    
    /**
     * Returns false both when the file is absent and when checking throws.
     */
    public boolean fileIsExists(String strFile)
    {
        boolean isExist = false;
        try
        {
            final File f=new File(strFile);
            if(f.exists())
                isExist = true;
                 
        }
        catch (Exception e)
        {
             
        }
         
        return isExist;
    }
    
    /**
     * Sends the app's external files directory path, the same place where InitScriptHook looks
     * first for ScriptsData.dat.
     */
    public void GetExternalFilePath()
    {
    	UnityPlayer.UnitySendMessage(callbackClazz, "GetExternalFilePath", getExternalFilesDir(null).getPath());
    }
    
    /**
     * Returns one entry per line without line terminators. A missing or unreadable file yields an
     * empty or partial list instead of an exception.
     */
    public static ArrayList<String> ReadTxtFile(String strFilePath)
    {
      ArrayList<String> cfgInfo = new ArrayList<String>();
      File file = new File(strFilePath);
      try {
          InputStream instream = new FileInputStream(file);
          if (instream != null) 
          {
              InputStreamReader inputreader = new InputStreamReader(instream);
              BufferedReader buffreader = new BufferedReader(inputreader);
              String line = "";
              //分行读取
              while (( line = buffreader.readLine()) != null) {
                  cfgInfo.add(line);
              }
              buffreader.close();
              instream.close();
          }
      } 
      catch (java.io.FileNotFoundException e) 
      {
          Log.e("unity", e.getMessage());
      } 
      catch (IOException e) 
      {
          Log.e("unity", e.getMessage());
      }
      return cfgInfo;
    }
    
    /**
     * FileWriter without an append flag replaces the whole file, and the writer is closed in
     * finally even after a failed write.
     */
    public void WriteTxtFile(String filePath, String content){ 
    	BufferedWriter bw = null;
    	try { 
    		try {
    				bw = new BufferedWriter(new FileWriter(filePath)); 
    				bw.write(content); 
    		} catch (Exception e) { 
    			Log.e("unity", e.getMessage());
    		} 
    	 } finally { 
    	 	if (bw != null) { 
    	 		try { 
    	 			bw.close(); 
    	 		} catch (IOException e) { 
    	 			e.printStackTrace(); 
    	 		} 
    	 	} 
    	 } 
    }
    

    /**
     * The clipboard write and the toast run on the main looper; "data" is only the clip label.
     */
    public void copyTextToClipboard(final String text, final String tipStr) throws Exception {
    	Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
            	ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        	    ClipData textCd = ClipData.newPlainText("data", text);
        	    clipboard.setPrimaryClip(textCd);
        	    ToastString(tipStr);
            }
        });
    }
    
    /**
     * Always replies "GetPastText". The reply is "" when the clipboard is empty, after a toast
     * that asks the user to copy a code first.
     */
    public void pastTextFromClipboard()
    {
    	Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
            	String resultString="";
          	    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        	    if (!(clipboard.hasPrimaryClip())) 
        	    {
        	    	ToastString("请先前往复制兑换码");
        	    }
        	    else
        	    {
	        	    ClipData clipData = clipboard.getPrimaryClip();
	
	        	    int count = clipData.getItemCount();
	        	    // Takes the last item of the clip, and coerceToText turns non-text items into
	        	    // text.
	        	    ClipData.Item item = clipData.getItemAt(count-1);
	        	    CharSequence text = item.coerceToText(instance);
	        	    resultString = text.toString();
        	    }   
        	    
        	    UnityPlayer.UnitySendMessage(callbackClazz, "GetPastText",resultString);
            }
        });
        
    }
    
    public void ToastString(String str)
    {
    	Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
    
    public void InstallApk(final String path)
    {
    	Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
            public void run() {
            	SystemHelper.install(path);
            }
        });
    }
    
    /**
     * Deletion runs on the main looper and removes every file under path whose name ends in
     * ".apk".
     */
    public void CheckDelteFile(final String path)
    {
    	Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
            public void run() {
            	File file = new File(path);
        		doDelete(file, ".apk");
            }
        });
    }
    
    /**
     * Walks depth-first through each directory entry, then deletes the given file itself only when
     * its name ends with endsName.
     */
    private void doDelete(File file, String endsName)
	{
		
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			for (File f : files)
			{
				doDelete(f, endsName);
			}
		}
		
		if (file.getName().endsWith(endsName))
		{
			file.delete();
			return ;
		}
		
	}


    /**
     * Arms the one-shot flag so that exactly one of paySuccess or payFailed reaches Unity for this
     * order.
     */
    public void pay(final String payOrderId,final  String cpOrderId, final int amount, final String productName, final String notifyUrl, final String orderInfo, final String desc) {
        canCallCallback = true;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                payChannel(payOrderId, amount, productName, notifyUrl, orderInfo, desc);
            }
        });
    }
    
    /**
     * Holds the order ID of the payment in progress. The SDK listeners read it here, and each
     * reply resets it to "".
     */
    private String PayOrderId = "";
    
    
    
    /**   SuperChannelSDK 正常流程  **/
	
    
    private void ChannelInit(Bundle savedInstanceState)
    {
    	// 网络不可用时提示
    	if(!isNetworkConnected()){
    		// This is only a notice, and SDK setup continues without a network.
    		Toast.makeText(instance, "网络链接失败,请检查网络", Toast.LENGTH_SHORT).show();

    	}
    	// 获取SDK接口。
    	superHelper = SuperHelper.geApi();
    	// 设置所有activity 接口
    	superHelper.activity_creat(instance, savedInstanceState);
    	// 注销 监听。
    	superHelper.register_logoutListen(logoutListen);

    	
    	
    	if(superHelper != null){
    		showLogE("初始化成功 ");
    	}

    }
    
    public void ChannelLogin()
    {
    	showLogE("ChannelLogin Start ");
    	Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
          public void run() {
          	 login();
            	
          }
        });
    }   
    
    public void ChannelLogOut()
    {
    	showLogE("Channellogout Start ");
    	Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
          public void run() {
         	 logout();
          }
        });
    }
    
    /**
     * The server name and ID go to the SDK on the main looper, and the answer returns as
     * "GetCanEnterServer".
     */
    public void CheckIsCanEnterServer(final String service_name, final String service_id)
    {
    	showLogE("CheckIsCanEnterServer");
		Handler handler = new Handler(Looper.getMainLooper());
	    handler.post(new Runnable(){
	        public void run() {	 
	        	CheckCanEnterServer(service_name, service_id);
	        }
	     });
    }
    /**
     * 向 Unity 回传登录失败信息
     * @param status SDK 返回的内容
     */
    private void CheckLogin(final String status){
        UnityPlayer.UnitySendMessage(callbackClazz, "CheckLogin",status);
    }
    
    private void login()
    {
    	showLogE("game login");
    	// Both failure callbacks forward the SDK's raw text to Unity through CheckLogin.
    	SuperHelper.geApi().login(new LoginListen() {

			@Override
			public void login_defeat(String login_defeat) {
				showLogE("登录失败login_defeat "+login_defeat);
				CheckLogin(login_defeat);
			}

			@Override
			public void defeat(String defeat) {
				showLogE("登录失败defeat "+defeat);
				CheckLogin(defeat);
			}

			@Override
			public void login_success(String login_success) {
				showLogE("登录成功"+login_success);
				try {
                    // super_user_id and token must be present. A missing key throws JSONException,
                    // so CheckGameUseData is skipped and Unity gets no login reply.
                    JSONObject loginUserData = new JSONObject(login_success);

					String super_user_id = loginUserData.getString("super_user_id");
					String token = loginUserData.getString("token");
					showLogE("super_user_id: " + super_user_id);
					showLogE("token length: " + token.length());
					CheckGameUseData(loginUserData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
    }


    /**
     * An explicit logout does what the registered logoutListen does on success: it clears
     * isCanEnter and sends "LogoutOfGame" with "1".
     */
    private void logout()
    {
    	showLogE("game logout");
    	SuperHelper.geApi().logout(new LogoutListen() {

			@Override
			public void logout_success(String logout_success) {
				showLogE("注销成功"+logout_success);
                isCanEnter = false;
                UnityPlayer.UnitySendMessage(callbackClazz, "LogoutOfGame","1");
			}

			@Override
			public void logout_defeat(String logout_defeat) {
				showLogE("注销失败"+logout_defeat);
			}
        
			@Override
			public void defeat(String defeat) {
				showLogE("注销失败"+defeat);
			}
		});

    }
    
    /**
     * Registered in ChannelInit and called for logouts that the SDK starts itself; only success is
     * forwarded to Unity.
     */
    private LogoutListen logoutListen = new LogoutListen() {


        @Override
        public void defeat(String defeat) {
            showLogE("defeat : 注销失败 ");

        }

        @Override
        public void logout_success(String logout_success) {
            showLogE("logout_success : 注销成功  : "+logout_success);

            isCanEnter = false;
            UnityPlayer.UnitySendMessage(callbackClazz, "LogoutOfGame","1");
        }

        @Override
        public void logout_defeat(String logout_defeat) {
            showLogE("logout_defeat : 注销失败 ");

        }
    };
    /**
     * 查询区服是否允许进入，结果回传给 Unity
     */
    private void CheckCanEnterServer(String service_name,String service_id)
    {
        // Only the name and ID are filled in, because the SDK needs nothing more to decide on
        // entry.
        final GameInfor gameInfor = new GameInfor();
        gameInfor.setService_name(service_name);
        gameInfor.setService_id(service_id);

        SuperHelper.geApi().canEnter(gameInfor, new CanEnterListen() {

            @Override
            public void canEnterListen(boolean canEnter) {
                showLogE("是否允许新增  : " + canEnter);
                // The stored result later decides whether savePlayerInfo reports the role.
                isCanEnter = canEnter;
                UnityPlayer.UnitySendMessage(callbackClazz, "GetCanEnterServer",isCanEnter?"1":"0");
            }

        });
    }
    
    /**
     * 结束游戏，确认后退出进程
     */
    private void Exit()
    {
    	// Confirming ends the activity and the whole process; cancelling leaves the game running.
    	SuperHelper.geApi().EndGame(new LogoutGameListen(){

			@Override
			public void confirm() {
				finish();
				System.exit(0);
			}
			
			@Override
			public void cancel() {
				
			}
    	});
    }

    /**
     * Forwards the full login JSON as "ChannelAccountLogin" at most once per arming. Null data
     * restarts login instead.
     */
    public void CheckGameUseData(final JSONObject loginUserData) 
    {
        canCallCallback = true;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {

                if(loginUserData != null) {
                    showLogE("CheckGameUseData data :  " + loginUserData.toString());
                    if (canCallCallback) {
                        UnityPlayer.UnitySendMessage(callbackClazz, "ChannelAccountLogin", loginUserData.toString());
                        canCallCallback = false;
                    }
                } else {
                    showLogE("loginUserData is Null  " );
                    login();
                }

            }
        });
    }
    /**
     * 角色上报接口，仅在允许进入区服后上报
     * @param playerInfo 上报的游戏角色信息
     *
     * @param ctype 角色状态
     */
    public void savePlayerInfo(final String playerInfo, final String ctype)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Reports are dropped unless CheckCanEnterServer last answered true and no logout
                // has happened since.
                if (isCanEnter) {

                    final GameInfor gameInfor = new GameInfor();

                    gameInfor.setRole_type(ctype);  //角色状态

                    try {
                        // If a key is missing, the setters after it are skipped, but setData below
                        // still sends the partly filled GameInfor.
                        JSONObject playerJsonData=new JSONObject(playerInfo);
                        gameInfor.setService_name(playerJsonData.getString("zoneName"));
                        gameInfor.setService_id(playerJsonData.getString("zoneId"));
                        gameInfor.setRole_id(playerJsonData.getString("roleId"));
                        gameInfor.setRole_name(playerJsonData.getString("roleName"));
                        gameInfor.setRole_level(playerJsonData.getString("roleLevel"));
                        gameInfor.setRole_time(playerJsonData.getString("roleCTime"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SuperHelper.geApi().setData(gameInfor, new GameInforListen() {

                        @Override
                        public void game_info_success(String game_info_success) {
                            showLogE("角色上报成功 : " + game_info_success);

                        }

                        @Override
                        public void game_info_defeat(String game_info_defeat) {
                            showLogE("角色上报失败 game_info_defeat :  " + game_info_defeat);

                        }

						@Override
						public void defeat(String defeat) {
							showLogE("角色上报失败defeat  : " + defeat);
						}
                    });
                }
            }
        });
    }
    /**
     * 调用渠道支付
     * @param payOrderId   回传给 Unity 的订单号
     * @param orderInfo    订单信息 JSON
     * @param desc         游戏订单号
     */
    private void payChannel(final String payOrderId,int amount, String productName, String notifyUrl, String orderInfo, String desc)
    {
    	showLogE(" payChannel  orderInfo "+ orderInfo);

    	// Stored in the field so that whichever listener fires can report this ID and then clear
    	// it.
    	PayOrderId = payOrderId;
    	SupersdkPay supersdkPay = createPayReq(orderInfo,desc);

    	SuperHelper.geApi().pay(supersdkPay, new PayListen() {

			@Override
			public void defeat(String defeat) {
				payFailed(PayOrderId, defeat);
			}

			@Override
			public void pay_success(String pay_success) {
				paySuccess(PayOrderId);
			}

			@Override
			public void pay_defeat(String pay_defeat) {
				payFailed(PayOrderId, pay_defeat);
			}
		});
    }
    /**
     * 根据订单信息创建支付请求。
     *
     * @param orderInfo 订单信息 JSON
     * @param desc 游戏订单号
     */

    private SupersdkPay createPayReq(String orderInfo, String desc)
	{
		// Count is always 1, and the amount comes from the "price" string, so "6.00" becomes 6.0f.
		// A JSONException returns the object filled up to the failing key.
		final SupersdkPay supersdkPay = new SupersdkPay();
		try {
			JSONObject orderJsonData=new JSONObject(orderInfo);
				supersdkPay.setCount(1);
				supersdkPay.setGame_order_sn(desc);  // "游戏订单号"
				supersdkPay.setGood_id(orderJsonData.getString("productId"));  // "商品ID"
				supersdkPay.setGood_name(orderJsonData.getString("productName")); //   "商品名称"

				supersdkPay.setMoney(Float.valueOf(orderJsonData.getString("price")));  //  支付金额

				supersdkPay.setPay_time(orderJsonData.getString("time"));
				supersdkPay.setRemark("remark");

				supersdkPay.setRole_id(orderJsonData.getString("role_id")); //"游戏角色ID"
				supersdkPay.setRole_name(orderJsonData.getString("role_name"));  // "游戏角色名称"

				supersdkPay.setRole_level(orderJsonData.getString("role_level"));
				supersdkPay.setService_id(orderJsonData.getString("server_id"));
				supersdkPay.setService_name(orderJsonData.getString("server_name"));
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return supersdkPay;
	}

    /**
     * Sends the stored order ID, not the error text; the error is only printed.
     */
    private void payFailed(final String payOrderId, String  error) {
        System.out.println("payFailed : "+error);
        if (canCallCallback) {
            UnityPlayer.UnitySendMessage(callbackClazz, "payFailed", String.valueOf(payOrderId));
            canCallCallback = false;
            PayOrderId = "";
        }

    }

    private void payCancel(final String payOrderId) {
        if (canCallCallback) {
            UnityPlayer.UnitySendMessage(callbackClazz, "payCancel", String.valueOf(payOrderId));
            canCallCallback = false;
            PayOrderId = "";
        }

    }

    /**
     * Like payFailed, this replies once only while the flag is armed, and then clears both the
     * flag and PayOrderId.
     */
    private void paySuccess(final String payOrderId) {
        if (canCallCallback) {
            UnityPlayer.UnitySendMessage(callbackClazz, "paySuccess", String.valueOf(payOrderId));
            canCallCallback = false;
            PayOrderId = "";
        }

    }
}
