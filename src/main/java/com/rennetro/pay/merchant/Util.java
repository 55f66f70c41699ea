/*
 * Static helpers for a merchant app: toasts, a direction-letter coordinate string from a map
 * location fix, a persistent ongoing notification, typed reads and writes to one private
 * SharedPreferences file named "data", and package queries. It also builds a fixed
 * package-to-label map, inflates a fixed-size dialog, and does Base64 encoding of bitmaps and
 * streams. The one order that matters is between the notification methods, which share channel
 * "001" and notification id 1, so closeNotification removes whatever toNotification posted. The
 * preference helpers also share state: each one reopens "data", so a value saved by one getter's
 * counterpart is read back by key.
 */
package com.rennetro.pay.merchant;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.amap.api.location.AMapLocation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Util {

	/**
	 * Fixed disclaimer text kept as a public constant for callers.
	 */
	public static final String DISCLAIMER_STRING = "该应用程序由第三方提供并由使用者自行安装及使用，葫芦商家不对该应用提供任何形式的服务支持和承诺。";

	public static void showToast(Context context,String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String title,
			String content) {
		// Throws NullPointerException if title is null; equal strings are shown once, so
		// ("Error","Timeout") shows "Error:Timeout" while ("Done","Done") shows just "Done".
		if (title.equals(content)) {
			Toast.makeText(context, "" + content, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, title + ":" + content, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 获取位置信息
	 *
	 * @param amapLocation
	 * @return
	 */
	public static String getLocationStr(AMapLocation amapLocation) {
		// A null fix gives null, but a fix with a nonzero error code falls through to "E0,N0", so
		// callers can't tell a failed fix from a real position at 0,0.
		if (amapLocation == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		if (amapLocation != null && amapLocation.getErrorCode() == 0) {
			if (amapLocation.getLongitude() == 0
					&& amapLocation.getLatitude() == 0) {
				return "E0,N0";
			}
			// 经度为负数时是西经，纬度为负数时是南纬
			if (amapLocation.getLongitude() >= 0) {
				buffer.append("E");
				buffer.append(amapLocation.getLongitude() + "");
			} else {
				buffer.append("W");
				buffer.append((amapLocation.getLongitude() + "").substring(1));
			}
			buffer.append(",");
			if (amapLocation.getLatitude() >= 0) {
				buffer.append("N");
				buffer.append(amapLocation.getLatitude() + "");
			} else {
				buffer.append("S");
				buffer.append((amapLocation.getLatitude() + "").substring(1));
			}
			return buffer.toString();
		}
		return "E0,N0";
	}

	/**
	 * 设置通知
	 * @param activity
	 */
	public static void toNotification(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);

		PendingIntent pendingIntent = null;

		LogUtil.i("rennetro", "" + Build.VERSION.SDK_INT);
		LogUtil.i("rennetro", "31");
		// Android 12 (S) and later require a mutability flag on a PendingIntent, so IMMUTABLE is
		// added there, while older versions use ONE_SHOT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		}

		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channel "001" and notification id 1 must stay the same as in closeNotification, or it
		// will cancel a different notification.
		String channelId = "001";
		//通过Builder得到Notification对象
		NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, channelId)
				.setContentTitle("葫芦商家")
				.setContentText("收款及语音播报接收中，请勿关闭")
				.setWhen(System.currentTimeMillis())
				.setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.push))
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.push_small);
		Notification notification = builder.build();
		//对Android 8.0(API 26)的适配
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			String subscribeName = "subscribeName";
			String description = "description";
			//8.0以上需实现channel相关操作
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// The channel is created before notify, which API 26 and later need for a
			// channel-bound notification to be shown; creating an existing channel again has no
			// effect.
			NotificationChannel notificationChannel = new NotificationChannel(channelId, subscribeName, importance);
			notificationChannel.setDescription(description);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		// Assigning replaces every flag the builder set with only ONGOING_EVENT, which keeps the
		// user from swiping the notification away.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(1, notification);
	}

	/**
	 * 关闭现有通知
	 * @param activity
	 */
	public static void closeNotification(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		PendingIntent pendingIntent = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		}

		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		String channelId = "001";
		//通过Builder得到Notification对象
		NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, channelId)
				.setContentTitle("葫芦商家")
				.setContentText("收款及语音播报接收中，请勿关闭")
				.setWhen(System.currentTimeMillis())
				.setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.push))
				.setSmallIcon(R.drawable.push_small)  //设置通知小ICON
				.setContentIntent(pendingIntent);
		Notification notification = builder.build();

		//对Android 8.0(API 26)的适配
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			String subscribeName = "subscribeName";
			String description = "description";
			//8.0以上需实现channel相关操作
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel notificationChannel = new NotificationChannel(channelId, subscribeName, importance);
			notificationChannel.setDescription(description);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(1, notification);
		notificationManager.cancel(1);
	}

	/**
	 * 存储String类型的信息
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveStringData(Context context, String key, String value) {
		// Every preference helper opens the same private "data" file, and commit writes
		// synchronously before returning, so a value saved here is visible to the getters below at
		// once.
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"data", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
    }

	/**
	 * 获取String类型的信息
	 * 
	 * @param context
	 * @param key
	 * @return 
	 */
	public static String getStringData(Context context, String key) {
		SharedPreferences read = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// Missing keys give an empty string, and getIntData and getBooleanData likewise default to
		// 0 and false, so a stored default can't be told apart from an absent key.
		return read.getString(key, "");
	}

	/**
	 * 获取int类型的信息
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getIntData(Context context, String key) {
		SharedPreferences read = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		return read.getInt(key, 0);
	}

	/**
	 * 获取boolean类型的信息
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean getBooleanData(Context context, String key) {
		SharedPreferences read = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		return read.getBoolean(key, false);
	}

	/**
	 * 存储boolean类型的信息
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveBooleanData(Context context, String key,
			boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("data",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 存储int的信息
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveIntData(Context context, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("data",
				Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 清除所有存储的信息
	 *
	 * @param context
	 */
	public static void clearData(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("data",
				Context.MODE_PRIVATE).edit();
		// Removes every key in "data", not just the ones this class writes; the overload below
		// removes a single key.
		editor.clear();
		editor.commit();
	}

	public static void clearData(Context context, String key) {
		SharedPreferences.Editor editor = context.getSharedPreferences("data",
				Context.MODE_PRIVATE).edit();
		editor.remove(key);
		editor.commit();
	}
	
	/***
	 * 判断应用是否已安装
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			// A package not found throws NameNotFoundException, which is logged here and leaves
			// packageInfo null, so the result is false.
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// 未安装该APP
			e.printStackTrace();
		}
		return packageInfo != null;
	}
	
	/**
	 * 内置APP免责声明文件.
	 * @return
	 */
	public static HashMap<String, String> getAPPDisclaimerList() {
		// Builds a new map on each call from an anonymous HashMap subclass whose initializer block
		// puts package-to-label pairs; a key put twice keeps its later value.
		return new HashMap<String, String>() {

			private static final long serialVersionUID = 1L;

			{
				put("com.cmbc.lsy", "乐收银");
				put("com.cmbc.kls", "快乐收");
				put("com.cmbc.wlt", "物流通");
				put("com.cmbc.security", "安全检查app");
				put("com.cmbc.pos.launch", "智能桌面");
				put("cn.com.cmbc.firefly.store", "应用商店");
				put("com.cmbc.pos.launch", "智能桌面");
				put("com.cmbc.pos.device", "智能POS支付");
				put("cn.com.cmbc.newmbank", "民生手机银行");
				put("cn.com.cmbc.dbank", "民生直销银行");
				put("com.rennetro.pay.merchant", "葫芦商家");
				
				put("smartpos.mars.parammanager", "ParamManager");
				put("smartpos.mars.appstore", "应用市场");
				put("cn.ruipay.national.bankcard", "瑞银信");
				put("smartpos.mars.tms", "TMS");
				put("com.landicorp.zacloud.service", "服务");
				
				put("com.landicorp.android.cmbc", "APOS机具管理");
				put("com.cmbc.pos.device", "通讯入口");
				put("com.landicorp.pos.print", "打印");
				put("com.landicorp.pos.scan", "扫描");
				put("com.landicorp.inputmethod.pinyin", "拼音");
				put("com.landicorp.zacloud.appmarket", "应用市场");
				put("com.landicorp.zacloud.message.center", "消息中心");
				put("com.landicorp.zacloud.settings", "设置");
				put("com.landicorp.zacloud.zactms", "TMS");
				put("com.newland.pospp.mtms.client.n900", "MTMS");
				put("com.pax.paxappstore", "应用市场");
				put("com.goole.zxing.client.android", "二维码扫描");

				put("com.rennetro.pay.cashier", "葫芦收银台");

			}

		};
	}
	
	/***
	 * 免责声明弹出框.
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @return
	 */
	public static Dialog getSureAndSelectDialog(Context context,
			String title, String content) {
		// Returns a dialog that isn't shown yet; the caller must call show(), and a touch outside
		// doesn't close it.
		Dialog dialog = new Dialog(context, R.style.mApplyDialogStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.sure_and_select_dialog, null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(contentView);
		// Reading the layout params only works after setContentView, because the inflate with a
		// null root leaves the view without params until the window assigns them; the size is then
		// set to 300 by 260 through CommonViewFunc.dip2px.
		ViewGroup.LayoutParams lp = contentView.getLayoutParams();
		lp.width = CommonViewFunc.dip2px(context, 300);
		lp.height = CommonViewFunc.dip2px(context, 260);
		contentView.setLayoutParams(lp);

		TextView titleTxt = contentView.findViewById(R.id.titleUpdateTxt);
		TextView contentTxt = contentView.findViewById(R.id.contentUpdateTxt);

		titleTxt.setText(title);
		contentTxt.setText(content);
		return dialog;
	}
	
	/**
	 * 获取未预装的APP的列表.
	 * @param context
	 * @return
	 */
	public static List<PackageInfo> getAllApps(Context context) {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		PackageManager pManager = context.getPackageManager();
		//获取手机内所有应用
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			//判断是否为非系统预装的应用程序
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				// customs applications
				apps.add(pak);
			}
		}
		return apps;
	}

	/***
	 * 判断app是否在前台运行.
	 * @param context
	 * @return
	 */
	public static boolean isTopActivity(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Finds this app's process by its fixed package name and reports true only when that
		// process has foreground importance; a null list or no match gives false.
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		if (procInfos == null) {
			return false;                //集合为null直接返回不在前台
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {    //遍历集合找到该应用程序的元素，判断是否在前台
			if (appProcess.processName.equals("com.rennetro.pay.merchant")) { //找到该应用程序配置的包名，作为判断条件
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;    //true 为前台
				}
			}
		}
		return false;
	}

	/**Bitmap → base64*/
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 has no effect; DEFAULT Base64 wraps
				// lines, so the result contains newlines, and a null bitmap gives null.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				baos.flush();
				baos.close();
				// Closing a ByteArrayOutputStream has no effect, so its bytes can still be read
				// after close.
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 据R.drawable.xxx 获取id   */
	public static int getResourceId(String pVariableName) {
		try {
			Class<?> clazz = R.drawable.class;
			// Reads the static R.drawable field of that name by reflection, so
			// getResourceId("push") equals R.drawable.push; an unknown or null name gives 0.
			return Integer.parseInt(clazz.getField(pVariableName).get(null).toString());
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Reads the whole stream into memory in 100-byte chunks until read returns -1, closes the
	 * stream, and returns DEFAULT Base64 text with line breaks.
	 */
	public static String getBase64FromInputStream(InputStream in) throws Exception {
		ByteArrayOutputStream out = null;
		byte[] data = null;
		try {
			out = new ByteArrayOutputStream();
			byte[] buffer = new byte[100];// 缓冲区
			int len = 0;
			while ((len = in.read(buffer, 0, buffer.length)) > 0) {
				out.write(buffer, 0, len);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// A null stream has already failed at read with a NullPointerException, which passes
			// the IOException catch uncaught; a failed close is replaced by a plain Exception.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					throw new Exception("输入流关闭异常");
				}
			}
		}
		// 将byte转为base64
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

}
