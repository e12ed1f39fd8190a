/*
 * Application subclass that, on startup, installs the crash handler, publishes the application
 * Context in a static field and creates a TextToSpeech engine shared by static members. runUITask
 * posts work to the main thread. The play methods speak alerts, and playRing plays a sound and
 * then hands its text to a static Handler that speaks it one second later. The class also opens
 * and closes a serial port on demand, sends printer-error broadcasts and reads the kitchen lock
 * setting.
 */
package com.jalridor.pos.common;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import android_serialport_api.SerialPort;
import android_serialport_api.SerialPortFinder;

import com.jalridor.pos.R;
import com.jalridor.pos.log.CrashHandler;
import com.jalridor.pos.manage.bean.PosBean;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

public class MyApplication extends Application {
	
	
	private static MyApplication myApplication; //本类的引用（单例模式）
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	public PosBean currentKitchenPos; // 当前厨房点击的pos
	public String kitchen_lock; // 厨房是否加锁

	
    private static TextToSpeech mSpeech = null;


    public SerialPortFinder mSerialPortFinder = new SerialPortFinder();

    private SerialPort mSerialPort = null;



	/**
	 * onCreate never assigns myApplication, so the first call builds a separate object with new
	 * and caches it. Fields such as currentKitchenPos and kitchen_lock are shared through that
	 * cached object.
	 */
	public  static MyApplication getInstance(){
		if(myApplication==null){
			myApplication = new MyApplication();
		}
		return myApplication;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		CommonUtils.isDebugApk(this);

		CrashHandler.getInstance().init(this);
		MyApplication.context = getApplicationContext();
		// A failure here is swallowed and leaves mSpeech null. Every speak call below checks for
		// null and stays silent in that case.
		try {
			mSpeech = new TextToSpeech(context, new TTSListener());
		}catch(Exception e){

		}
	}


	/**
	 * 初始化TTS引擎
	 */
	 private static  class TTSListener   implements TextToSpeech.OnInitListener{
		@Override
		public void onInit(int status) {
			if(status == TextToSpeech.SUCCESS) {
				Log.i("MyApplication","onInit: TTS引擎初始化成功");
			}else{
				Log.i("MyApplication","onInit: TTS引擎初始化失败");
			}
		}
	}

	public static void runUITask(Runnable run){
		mHandler.post(run);
	}

	public static Context context;
	public static  Context getContext(){
		return context;
	}


	/**
	 * Opened on the first call with a fixed device file and fixed parameters, then reused until
	 * closeSerialPort clears it. If opening fails, the exception reaches the caller and the field
	 * stays null, so the next call tries again.
	 */
	public SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException {
		if (mSerialPort == null) {
			mSerialPort = new SerialPort(new File("/dev/ttyS3"), 19200, 0);
		}
		return mSerialPort;
	}

	public void closeSerialPort() {
		if (mSerialPort != null) {
			mSerialPort.close();
			mSerialPort = null;
		}
	}


	/**
	 * 发送打印机错误广播给PrintReceiver
	 * @param msg
	 */
	public   void sendPrinterBroadcast(String action,String msg){
		Intent intent = new Intent("printeErr");
		intent.putExtra("msg", msg);
		// The explicit component sends the broadcast only to that receiver class, with the message
		// carried in the "msg" extra.
		intent.setComponent(
				new ComponentName("com.jalridor.pos", "com.jalridor.pos.receiver.PrintReceiver"));
		getContext().sendBroadcast(intent);
	}
	

	
	
	
	
	/**
	 * 
	 * @param context
	 * @param muteStatus 是否静音
	 *
	 */
	public void playRing(Context context, String muteStatus,CommonFileds.RINGFLAG  ringflag,String message) {
		int ringId = 0;
		if (ringflag==null){
			return ;
		}
		if(ringflag.equals(CommonFileds.RINGFLAG.NEW_WAIT_PRINT_ORDER))
			ringId = R.raw.dingdong2;
		else if(ringflag.equals(CommonFileds.RINGFLAG.NEW_KITCHEN_ORDER))
			ringId = R.raw.new_order; // 新订单-铃声

		// Plays only when muteStatus is exactly "false". muteStatus must not be null, or equals
		// throws.
		if (muteStatus.equals("false")) {
			CommonUtils.playSound(context, ringId);
			/**
			 * 延迟播报新订单的名称
			 */
			Message msg = Message.obtain();
			msg.obj =message;
			msg.what = 1;
			// what=1 is the only code the static handler acts on, and the text is spoken one
			// second after the sound starts.
			handler.sendMessageDelayed(msg,1000);
		}	 
	}


	static Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1:
					String message = (String)msg.obj;

					if (message.contains(",")){
						// Only the first two comma-separated fields are used: "A3,Soup,x" speaks
						// the table "A3" and the product "Soup".
						String tableName = message.split(",", -1)[0];
						String product = message.split(",", -1)[1];
						// 字符之间插入空格，逐字播报
						product = product.replace(""," ").trim();

						// After the replace, the product "鱼香" becomes "鱼 香", so the engine reads
						// it one character at a time after the table name.
						if (mSpeech!=null)
							mSpeech.speak(tableName+"  "+product, TextToSpeech.QUEUE_FLUSH, null);
					}else{
						if (mSpeech!=null)
							mSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null);
					}
					break;
			}
		}
	};




	/**
	 * 打印机连接失败的时候，会在语音中提醒一次
	 */
	public void playPrintConnectFail(String name) {
		if (mSpeech!=null){
			// QUEUE_FLUSH drops any utterance already playing or queued, so the newest alert wins.
			// The other play methods behave the same way.
			mSpeech.speak(name+"打印机连接失败", TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * 打印机连接成功的时候，会在语音中提醒一次
	 */
	public void playPrintConnectSuccess(String name) {
		if (mSpeech!=null){
			mSpeech.speak(name+"打印机连接成功", TextToSpeech.QUEUE_FLUSH, null);
		}
	}


	/**
	 * 打印机开盖或缺纸的时候，会在语音中提醒一次
	 */
	public void playPrintCoverError(String name) {
		if (mSpeech!=null){
			mSpeech.speak(name+"打印机开盖或缺纸", TextToSpeech.QUEUE_FLUSH, null);
		}
	}


	/**
	 *	打印机连接失败的时候，并且有任务的时候，去提醒用户
	 */
	public void playPrintConnectFailStock(String name) {
		if (mSpeech!=null){
			mSpeech.speak(name+"打印机连接失败，有单积压", TextToSpeech.QUEUE_FLUSH, null);
		}
	}


	/**
	 *	用户可以感知到有单是循环重发的时候
	 */
	public void playPrintStuck(String name) {
		if (mSpeech!=null){
			mSpeech.speak(name+"打印机故障，有单积压！请重启APP", TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * 发送厨房失败的时候，会在语音中提醒一次
	 */
	public void playSendToPrinterFail() {
		if (mSpeech!=null){
			mSpeech.speak("发送厨房失败，请检查", TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * 加减锁定状态
	 * @flag : 1:锁定厨房，0：闲置状态
	 */
	public boolean isKitchenLock(SessionManager sessionManager) {
		// Caches the setting on the getInstance() object's kitchen_lock field before comparing.
		// Only the exact value "1" counts as locked, and a null value makes equals throw.
		MyApplication.getInstance().kitchen_lock = sessionManager.getSettingsDetails().get("kitchen_lock");
		if (MyApplication.getInstance().kitchen_lock.equals("1")){
			return true;
		}else
			return false;
	}


}
