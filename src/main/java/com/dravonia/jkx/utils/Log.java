/*
 * Static logger that writes each message to logcat under the caller's tag, followed by the
 * caller's stack position. It also appends the message to a file in the external cache directory,
 * named by date and hour. An instance also acts as the default uncaught-exception handler. initLog
 * installs it, opens the file and logs app and device details; before that call the file stream is
 * null, so messages reach logcat only. On a crash it stops MyService, logs the throwable, shows a
 * toast, waits, finishes the tracked activities and ends the process.
 */
package com.dravonia.jkx.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.MyService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Java-Console打印日志类，支持单独日志等级定制，支持日志信息定位，
 * 支持控制是否输出到文件、是否输出日志定位信息
 */
public final class Log implements Thread.UncaughtExceptionHandler{

	/**
	 * Shared by all threads, with writes going through the synchronized writeIntoFile. Stays null
	 * if initLog never runs or the file cannot be opened.
	 */
	private static FileOutputStream mOutputStream = null;
	private static String logFileName;
	
	
	//默认的LogUtil日志输出信息的TAG
	private static final String LOG_TAG = "jkx_log";
	
	/**
	 * The level chooses both the logcat method and the letter written to the file.
	 */
	private static final int Log_Level_Verbose = 0;
	private static final int Log_Level_Debug = 1;
	private static final int Log_Level_Info = 2;
	private static final int Log_Level_Warn = 3;
	private static final int Log_Level_Error = 4;
	
	//控制是否导日志到文件中
	private static final boolean Log_IN_FILE = true;
	
	//控制是否需要在日志中添加输出日志定位信息
	private static final boolean Log_WITH_POSITION = true;  
	
	//系统默认的UncaughtException处理类
    private static Thread.UncaughtExceptionHandler defaultHandler;

    public void initLog(Context context){
		// The previous handler is kept so uncaughtException can pass a null throwable on to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

		initLogFileName(context);

		try {
			// getExternalCacheDir returns null when shared storage is not available. The resulting
			// exception is caught, and file logging stays off.
			File logDir = new File(context.getExternalCacheDir().getPath());
			if (!logDir.exists()) {
				logDir.mkdirs();
				android.util.Log.d(LOG_TAG, "mkdirs sucess:" + logDir.getPath());
			} else {
				// Old-file cleanup covers the external cache directory, where the log files live,
				// when it already exists.
				deleteOverdueFiles(logDir.getPath());
			}
			File logFile = new File(logFileName);
			// Opened in append mode, so a second initLog within the same hour continues the same
			// file.
			mOutputStream = new FileOutputStream(logFile, true);
		} catch (Exception e) {
			android.util.Log.e(LOG_TAG, "Check file path exception:" + e.toString());
		}

		i("jkx", "=========================================================");
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				i("jkx", "AppVersionName=" + pi.versionName);
				i("jkx", "AppVersionCode=" + pi.versionCode);
				d("jkx", "PhoneVersion  =" + Build.MODEL);
				d("jkx", "OSVersion     =" + Build.VERSION.RELEASE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 格式化当前时间作为日志文件名，记录日志
	 *
	 * @param context 上下文
	 */
	private void initLogFileName(Context context) {
		Date date = new Date(System.currentTimeMillis());
		// Hour granularity: a start at 14:05 or 14:55 on the same day gives the same file name,
		// ending in "14".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
		String dateString = formatter.format(date);
		logFileName = context.getExternalCacheDir() + "/jkx-log-" + dateString + ".log";
		android.util.Log.d(LOG_TAG, "log file path:" + logFileName);
	}
    
	/**
	 * 删除过期文件,文件存在超过10天则为过期文件
	 *
	 * @param Path logs文件目录全路径
	 */
	private void  deleteOverdueFiles(String Path){
		try {
			long curTime =  System.currentTimeMillis();//当前时间毫秒数
			File file = new File(Path);
			// listFiles returns null if the path is not a readable directory. The loop then
			// throws, and the catch below ends the cleanup.
			File [] files = file.listFiles();//获得目录下的所有文件或者文件夹
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if(f.isFile()){
					long time =  f.lastModified();//最近修改文件时间
					long between = curTime - time;
					//大于10天删除
					if(between > 10 * 24 * 3600000){
						f.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取时间的格式化形式
	 *
	 * @return 当前时间字符串（"MM-dd HH:mm:ss"）
	 */
	private static String currentTime() {
		// Returns an empty string if formatting fails, so the file line then starts with "[]".
		String ret = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
			long nowLong = System.currentTimeMillis();
			if (nowLong > 0) {
				ret = formatter.format(nowLong);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static void v(String info){
		output(LOG_TAG, info, Log_Level_Verbose);
	}

	public static void v(String Title,String info){
			output(Title,info ,Log_Level_Verbose);
	}
	
	/**
	 * Every exception is caught here, so logging never throws into the caller.
	 */
	private static void output(String title, String info, int level){
		try { 
			StringBuilder sb = new StringBuilder();
			sb.append(info);
			if (Log_WITH_POSITION) {
				sb.append(" - ");
				// Frame 0 is output() and frame 2 is two calls above it: the caller of the public
				// method, since each of them calls output() itself.
				StackTraceElement ste = new Throwable().getStackTrace()[2];
				sb.append(ste.toString());
			}
			
			switch (level) {
			case Log_Level_Verbose:
				android.util.Log.v(title,sb.toString());
				break;
			case Log_Level_Debug:		
				android.util.Log.d(title,sb.toString());
				break;
			case Log_Level_Info:				
				android.util.Log.i(title,sb.toString());
				break;
			case Log_Level_Warn:
				android.util.Log.w(title,sb.toString());
				break;
			case Log_Level_Error:				
				android.util.Log.e(title,sb.toString());
				break;
			// With an unknown level nothing goes to logcat, but the line is still written to the
			// file with no level letter.
			default:
				break;
			}
			
            // File line layout: "[MM-dd HH:mm:ss][thread] jkx_log: D: message - position". The
            // file always uses LOG_TAG, not the caller's title.
            StringBuilder tsb = new StringBuilder();
			String levelLetter = "";
			tsb.append("[");
			tsb.append(currentTime());
			tsb.append("]");
			tsb.append("[");
			tsb.append(Thread.currentThread().getName());
			tsb.append("] ");
			switch (level) {
				case Log_Level_Verbose:
					levelLetter = "V: ";
					break;
				case Log_Level_Debug:
					levelLetter = "D: ";
					break;
				case Log_Level_Info:
					levelLetter = "I: ";
					break;
				case Log_Level_Warn:
					levelLetter = "W: ";
					break;
				case Log_Level_Error:
					levelLetter = "E: ";
					break;
				default:
					break;
			}
			tsb.append(LOG_TAG + ": " + levelLetter + sb.toString());
			tsb.append("\n");
			writeIntoFile(tsb.toString());

		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void d(String info){
		output(LOG_TAG, info, Log_Level_Debug);
	}
	
	public static void d(String Title,String info){
		output(Title,info,Log_Level_Debug);
	}
	
	public static void i(String info){
		output(LOG_TAG, info, Log_Level_Info);
	}
	
	public static void i(String Title,String info){
			output(Title,info,Log_Level_Info);
	}
	
	public static void w(String info){
		output(LOG_TAG, info, Log_Level_Warn);
	}
	
	public static void w(String title,String info){
			output(title,info ,Log_Level_Warn);
	}

	public static void w(String title, Throwable tr) {

		// A null throwable is logged as the text "null" instead of failing.
		if (tr == null) {
			output(title, "null", Log_Level_Warn);
			return;
		}

		output(title, getThrowableString(tr), Log_Level_Warn);
	}
	
	public static void e(String info){
		output(LOG_TAG, info, Log_Level_Error);
	}
	
	public static void e(String title,String info){
			output(title,info,Log_Level_Error);
	}


	public static void e(String tag, Throwable tr) {

		if (tr == null) {
			output(tag, "null", Log_Level_Error);
			return;
		}

		output(tag, getThrowableString(tr), Log_Level_Error);
	}

	/**
	 * Captures the same text printStackTrace would print, including any causes.
	 */
	private static String getThrowableString(Throwable tr) {

		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		tr.printStackTrace(printWriter);

		String result = info.toString();
		try {
			info.close();
			printWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static void e(String title, String message, Throwable tr) {

		if (tr == null) {
			output(title, message, Log_Level_Error);
			return;
		}

		output(title,
				message + " " + getThrowableString(tr),
				Log_Level_Error);
	}

	/**
	 * Synchronized on the class so lines from different threads do not interleave. Flushing after
	 * each message keeps already-logged lines on disk if the process dies.
	 */
	private synchronized static  void writeIntoFile(String message){
		try {
			if(Log_IN_FILE){
				if (mOutputStream == null){
					android.util.Log.i(LOG_TAG, "OutputStream is null");
					return;
				}
				// getBytes uses the platform default charset, which is UTF-8 on Android.
				mOutputStream.write(message.getBytes());
				mOutputStream.flush();
			}
		}
		catch(IOException e){
			// Straight to the console: e() would write to the failing file again.
			android.util.Log.e(LOG_TAG, e.toString());
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		JkxApplication.getInstance().stopService(new Intent(JkxApplication.getInstance(), MyService.class));
		// handleException returns false only for a null throwable, so the default handler is used
		// only in that case.
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
			AppManager.getInstance().exit();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			try {
				// The three-second pause gives the toast thread time to show its message before
				// the process ends.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e("error : ", e);
				e.printStackTrace();
			}
			AppManager.getInstance().exit();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private boolean handleException(final Throwable throwable) {
		if (throwable == null){
			return false;
		}

		// Writes the stack trace to logcat and the file before the toast is shown.
		e(LOG_TAG, throwable);

		new Thread(){
			@Override
			public void run() {
				// A new thread has no Looper, and Toast needs one. loop() then blocks this thread
				// until the process is killed.
				Looper.prepare();
				throwable.printStackTrace();
				Toast.makeText(JkxApplication.getInstance(), "应用开小差了！", Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}.start();
		return true;
	}
}
