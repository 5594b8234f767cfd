/*
 * Static Android utilities used across the app. They read manifest meta-data and the app's
 * external files directory, store ints and strings in the default SharedPreferences, check network
 * and SIM state, and manage one shared progress dialog. Most methods take a Context and keep no
 * state. The exception is m_progressDialog, which showProgressDialog and dismissProgressDialog
 * share, so at most one dialog opened through them is tracked at a time.
 */
package com.pelranor.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.File;

public class GlobalMethod {
	/**
	 * Dialog opened by showProgressDialog. It is null when none is showing or after
	 * dismissProgressDialog.
	 */
	private static ProgressDialog m_progressDialog = null;

	public static String GetLaunchActivityName(Context ctx)
	{
		// Returns null when the package has no launcher intent or the intent names no component.
		// Otherwise it returns the launch activity's fully qualified class name.
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		if( intent == null || intent.getComponent() == null )
		{
			return null;
		}
		return intent.getComponent().getClassName();
	}

	/**
	 * Reads the meta-data Bundle of this app's application entry. A failed package lookup returns
	 * null, and the Bundle itself is null when the manifest declares no meta-data.
	 */
	private static Bundle GetMetaData(Context ctx)
	{
		try
		{
			return ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public static int getMetaIntValue(Context ctx,String strName)
	{
		Bundle bl = GetMetaData(ctx);
		// A missing Bundle and a missing key both give 0, so a stored 0 cannot be told apart from
		// an absent entry.
		return bl == null ? 0 : bl.getInt(strName, 0);
	}

	public static String getMetaStringValue(Context ctx,String strName)
	{
		Bundle bl = GetMetaData(ctx);
		// Gives null when there is no meta-data or the key holds no string.
		return bl == null ? null : bl.getString(strName);
	}

	/**
	 * 应用在外部存储上的目录, 不存在时创建, 结尾不带"/"
	 */
	public static String GetSDResPath(Context ctx)
	{
		File dir = ctx.getExternalFilesDir(null);
		if( !dir.exists() )
		{
			dir.mkdirs();
		}
		// The path has no trailing separator, so callers append "/name", as the tests do with
		// "/mylogin.cf" and "/local_push.cf".
		return dir.getAbsolutePath();
	}

	/**
	 * 通知栏大小的图标
	 */
	public static Bitmap createBitmapThumbnail(Bitmap bm)
	{
		Resources res = Resources.getSystem();
		// The target size is the system's large notification icon size in pixels.
		// createScaledBitmap stretches to exactly that width and height with filtering, without
		// keeping the aspect ratio.
		int iWidth = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
		int iHeight = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
		return Bitmap.createScaledBitmap(bm, iWidth, iHeight, true);
	}

	public static int GetSharedPreferencesInt(Context ctx,String strKey)
	{
		// Int and string helpers share the app's default SharedPreferences file. Absent int keys
		// read as 0, and absent strings read as "".
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(strKey, 0);
	}

	public static void SetSharedPreferencesInt(Context ctx,String strKey,int iValue)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		editor.putInt(strKey, iValue);
		// commit writes to disk synchronously and blocks the caller until it finishes.
		editor.commit();
	}

	public static String GetSharedPreferencesStr(Context ctx,String strKey)
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(strKey, "");
	}

	public static void SetSharedPreferencesStr(Context ctx,String strKey,String strValue)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		editor.putString(strKey, strValue);
		editor.commit();
	}

	public static boolean CheckNetStatus(Context ctx)
	{
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null with no active network. Both null and a network that is
		// not yet connected count as offline.
		return info != null && info.isConnected();
	}

	/**
	 * SIM卡运营商: 0 无可用SIM卡, 1 移动, 2 联通, 3 电信, 4 其他
	 */
	public static int GetNetWorkOperator(Context ctx)
	{
		TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Any SIM state other than ready, such as absent or locked, returns 0 before the operator
		// code is read.
		if( tm.getSimState() != TelephonyManager.SIM_STATE_READY )
		{
			return 0;
		}
		// getSimOperator gives the MCC+MNC string. Each listed code maps to the value in the
		// header comment, and any other code, including an empty one, falls through to 4. For
		// example "46003" returns 3, while "310260" returns 4.
		String strOperator = tm.getSimOperator();
		if( strOperator.equals("46000") || strOperator.equals("46002") || strOperator.equals("46004") || strOperator.equals("46007") || strOperator.equals("46008") )
		{
			return 1;
		}
		if( strOperator.equals("46001") || strOperator.equals("46006") || strOperator.equals("46009") )
		{
			return 2;
		}
		if( strOperator.equals("46003") || strOperator.equals("46005") || strOperator.equals("46011") )
		{
			return 3;
		}
		return 4;
	}

	public static void showProgressDialog(Context ctx,String strText)
	{
		// Dismissing first means a new call never leaves an earlier dialog open with no reference
		// left to close it.
		dismissProgressDialog();
		m_progressDialog = ProgressDialog.show(ctx, "", strText);
	}

	public static void dismissProgressDialog()
	{
		if( m_progressDialog != null )
		{
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
	}

	/**
	 * 打开移动数据, 系统不允许时返回false
	 */
	public static boolean setMobileNetEnable(Context ctx)
	{
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		try
		{
			// setMobileDataEnabled is reached by reflection because ConnectivityManager has no
			// public method for it. Any failure returns false: a missing method, an access error,
			// or an exception thrown inside the call and wrapped by invoke.
			ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class).invoke(cm, true);
			return true;
		}
		catch(Exception e)
		{
			System.out.println("setMobileNetEnable not allowed: "+e);
			return false;
		}
	}
}
