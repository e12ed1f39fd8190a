/*
 * Runs a background loop that pings a printer's network address, reports whether it answered to a
 * Handler, and updates the shared printer status code. Each pass reads the stored connection type
 * and stops when it is "0". Otherwise it sleeps for CommonFileds.KitchenScheduledSec seconds,
 * pings once and, unless cancelled meanwhile, sends PING_SUCCESS or PING_FAIL. It sets the status
 * to NORMAL or ERROR_WIFI, leaving ERROR_STATUS untouched. cancel() clears a volatile flag that
 * the loop checks at the top of each pass and again after each ping. The static execute methods
 * feed ping commands to an sh process instead, and sort its output by the same rule as Ping.
 */
package com.jalridor.pos.print;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.LocalPreference;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * 检测打印机wifi连接线程
 */
public class CheckWifiConnThread extends Thread{
	private Context context;
	private String ip;
	private Handler handler;
	/**
	 * Volatile so that a cancel() from another thread is seen by this loop; it is set true in the
	 * constructor, so the loop runs as soon as start() is called.
	 */
	public volatile boolean runing = false;
	private static final boolean ISDEBUG = true;
	public static final String TAG = CheckWifiConnThread.class.getSimpleName();

	public CheckWifiConnThread(Context context, String ip,Handler handler) {
		super();
		runing = true;
		this.context = context;
		this.ip = ip;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		while (runing) {
			// Read on every pass, so changing the preference to "0" stops the thread within one
			// cycle.
			String connect_type = LocalPreference.getInstance(context).getString("printer_connect_type");
			if(connect_type.equals("0"))//如果小票打印机连接类型变成0，则取消该线程
			{
				runing = false;
				CommonFileds.isPrintWifiErr = false;
				cancel();
				break;
			}
			try {
				// For example, KitchenScheduledSec = 5 gives 5000 ms between pings. An interrupt
				// is only printed and the loop goes on, so the thread stops only when runing is
				// cleared.
				Thread.currentThread().sleep(CommonFileds.KitchenScheduledSec * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String ping_ret_str = Ping(ip);
			// Ping returns an empty string after an exception, and that is not "success", so an
			// error counts as a failure here.
			if(ping_ret_str.equals("success"))//wifi 连接成功
			{
				// Checked again because cancel() may have been called during the sleep or the ping
				// of up to 3 seconds.
				if(runing)//如果该线程没有被取消
				{
					handler.sendEmptyMessage(PING_SUCCESS);
					// An ERROR_STATUS already set is kept, so a printer fault is not hidden by the
					// printer simply being reachable.
					if(PrinterNowInfo.getInstance(context).statusCode != PrinterNowInfo.PRINTER_CODE.ERROR_STATUS.getValue())
					{
						PrinterNowInfo.getInstance(context).statusCode =  PrinterNowInfo.PRINTER_CODE.NORMAL.getValue();//标识为正常
					}
				}
			}else {//连接失败
				if(runing)//如果该线程没有被取消
				{
					handler.sendEmptyMessage(PING_FAIL);
					if(PrinterNowInfo.getInstance(context).statusCode != PrinterNowInfo.PRINTER_CODE.ERROR_STATUS.getValue())
					{
						PrinterNowInfo.getInstance(context).statusCode = PrinterNowInfo.PRINTER_CODE.ERROR_WIFI.getValue();//标识为WIFI打印机离线
					}
				}
			}
		}
	}

	/**
	 * ping 指定地址
	 * 
	 * @param ip
	 * @return "success" 或 "fail"，出错时为空字符串
	 */
	public String Ping(String ip) {
		String str = "";
		Process process = null;
		BufferedReader reader = null;
		InputStream is = null;
		try {
			// Runtime.exec(String) splits this string on whitespace and runs ping directly, with
			// no shell.
			process = Runtime.getRuntime().exec("ping -c 1 -w 3 " + ip);// ping 1次，超时3秒
			is = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			reader.close();
			str = sb.toString();
			// "1 packets transmitted, 0 received, 100% packet loss" gives "fail", as does no
			// output at all; any other output gives "success".
			if (str.indexOf("100%") != -1 || str.toString().equals(""))// 连接失败
			{
				str = "fail";
			} else {
				str = "success";
			}
			if (process != null) {
				// Waits for ping to end after its output has been read, then destroys the process.
				process.waitFor();
				process.exitValue();
				process.destroy();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Ping", e.getMessage());

		}
		return str;
	}
	
	/**
	 * Builds one shell line in which each ' in the address becomes '\'', so a'b is sent as
	 * 'a'\''b'.
	 */
	public static String execute(String cmd) {
		// 将地址作为单个参数引用，避免被 shell 解释
		String[] cmds = {"ping -c 1 -w 3 '" + String.valueOf(cmd).replace("'", "'\\''") + "'"};
		return execute(cmds);
	}
	
	public static final String COMMAND_SH = "sh";//sh命令
	public static final String COMMAND_LINE_END = "\n";//命令行结束符
	public static final String COMMAND_EXIT = "exit\n";//退出当前shell
	/**
	 * Returns null for a null or empty array; otherwise writes each non-null command, then exit,
	 * to sh's stdin. It reads all of stdout and then stderr, and classifies stdout as in Ping, so
	 * an exception with no output yields "fail".
	 */
	public static String execute(String[] cmds) {
		Process process = null;
		BufferedReader successResult = null;
		BufferedReader errorResult = null;
		StringBuilder errorMsg = null;
		DataOutputStream os = null;
		StringBuffer sb = new StringBuffer();
		int status = -1;
		try {
			if (cmds == null || cmds.length == 0) {
				return null;
			}

			debug("execute command start : " + cmds);
			process = Runtime.getRuntime().exec(COMMAND_SH);
			os = new DataOutputStream(process.getOutputStream());
			for (String command : cmds) {
				if (command == null) {
					continue;
				}
				os.write(command.getBytes());
				os.writeBytes(COMMAND_LINE_END);
				os.flush();
			}
			// Without exit the shell would keep waiting for more input, and the stdout read loop
			// below would not reach end of stream.
			os.writeBytes(COMMAND_EXIT);
			os.flush();

			errorMsg = new StringBuilder();
			// 获取返回结果
			successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
			errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String s;
			while ((s = successResult.readLine()) != null) {
				sb.append(s);
				debug(" command line item : " + s);
			}
			while ((s = errorResult.readLine()) != null) {
				errorMsg.append(s);
			}
			try {
				if (os != null) {
					os.close();
				}
				if (successResult != null) {
					successResult.close();
				}
				if (errorResult != null) {
					errorResult.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (process != null) {
				process.destroy();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (successResult != null) {
					successResult.close();
				}
				if (errorResult != null) {
					errorResult.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (process != null) {
				process.destroy();
			}
		}
		debug(String.format(Locale.CHINA, "execute command end,errorMsg:%s,and status %d: ", errorMsg, status));
		String str = sb.toString();
		// Same rule as Ping: "100%" or empty stdout means "fail", and anything else means
		// "success".
		if (str.indexOf("100%") != -1 || str.toString().equals(""))// 连接失败
		{
			str = "fail";
		} else {
			str = "success";
		}
		return str;
	}

	private static void debug(String s) {
		if (ISDEBUG) {
			Log.d(TAG, s);
		}
	}
	/**
	 * 取消线程
	 */
	public void cancel() {
		runing = false;
	}

	/**
	 * Values of Message.what sent to the handler given to the constructor.
	 */
	public static final int PING_SUCCESS = 161;// ping 成功
	public static final int PING_FAIL = 162;// ping fail
	
}
