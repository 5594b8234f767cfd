/*
 * The start on Robolectric, standing in for the device and the engine: it launches the launcher
 * activity, then runs the steps of -Dsteps="..." (see README) and prints what each brought up.
 * Run by `mvn -q test -Prun -Dsteps="..."`; the default test run leaves it out.
 */
package com.pelranor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelranor.common.AndroidApiSdk;
import com.pelranor.yz.PokerActivity;
import com.skymobi.pay.sdk.SkyPayServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Driver {
	private int m_iDialogs = 0;
	private int m_iToasts = 0;
	private int m_iNotifications = 0;

	@Test
	public void run() throws Exception
	{
		Launch();
		Show("launch");
		for( String strStep : System.getProperty("steps", "").split(";") )
		{
			if( strStep.trim().length() > 0 )
			{
				Step(strStep.trim().split(",", -1));
				Show(strStep.trim());
			}
		}
	}

	private void Step(String[] a) throws Exception
	{
		String[] p = new String[6];
		for( int i = 0; i < 6; i++ )
		{
			p[i] = i < a.length ? a[i] : "";
		}
		Application app = RuntimeEnvironment.getApplication();
		if( p[0].equals("sdkLogin") )
			System.out.println("sdkLogin -> "+AndroidApiSdk.sdkLogin(p[1], p[2], p[3], p[4], p[5]));
		else if( p[0].equals("sdkPay") )
			System.out.println("sdkPay -> "+AndroidApiSdk.sdkPay(p[1], p[2], p[3], p[4], p[5]));
		else if( p[0].equals("sdkCommand") )
			System.out.println("sdkCommand -> "+AndroidApiSdk.sdkCommand(p[1], p[2], p[3], p[4], p[5]));
		else if( p[0].equals("positive") || p[0].equals("negative") )
			PressButton(p[0].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
		else if( p[0].equals("sim") )
			SetSim(p[1]);
		else if( p[0].equals("net") )
			SetNetwork(p[1].isEmpty() ? null : p[1]);
		else if( p[0].equals("unlock") )
		{
			app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
			Settle();
			Intent in = shadowOf(app).getNextStartedService();
			if( in != null )
			{
				String strName = app.getPackageManager().resolveService(in, 0).serviceInfo.name;
				System.out.println("service started: "+strName);
				Robolectric.buildService(Class.forName(strName).asSubclass(Service.class), in).create().startCommand(0, 1);
			}
		}
		else if( p[0].equals("wait") )
			Thread.sleep(Long.parseLong(p[1].trim()) * 1000);
		else
			System.out.println("unknown step: "+p[0]);
		Settle();
	}

	private static void PressButton(int iWhich)
	{
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for( int i = dialogs.size() - 1; i >= 0; i-- )
		{
			if( dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing() && ((AlertDialog)dialogs.get(i)).getButton(iWhich) != null )
			{
				((AlertDialog)dialogs.get(i)).getButton(iWhich).performClick();
				return;
			}
		}
		System.out.println("no dialog with that button");
	}

	/** Launches the launcher activity on a device with WIFI and no SIM, the engine told nothing yet. */
	public static PokerActivity Launch() throws InterruptedException
	{
		ShadowEngine.m_listTold.clear();
		ShadowEngine.m_bChargeConfirmed = false;
		SkyPayServer.setPaid(false);
		SetNetwork("WIFI");
		SetSim("");
		PokerActivity activity = Robolectric.buildActivity(PokerActivity.class).setup().get();
		Settle();
		return activity;
	}

	/** A ready SIM of that operator (MCC+MNC), or none for "". */
	public static void SetSim(String strOperator)
	{
		TelephonyManager tm = (TelephonyManager)RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(strOperator.isEmpty() ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimOperator(strOperator);
	}

	/** A connected network of that type name (WIFI, MOBILE), or none for null. */
	public static void SetNetwork(String strType)
	{
		NetworkInfo info = null;
		if( strType != null )
		{
			int iType = strType.equals("WIFI") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, iType, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", strType);
		}
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** Lets the main looper and the app's own threads (but the push service's loop) finish. */
	public static void Settle() throws InterruptedException
	{
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for( ;; )
		{
			looper.idle();
			boolean bBusy = false;
			for( Thread t : Thread.getAllStackTraces().keySet() )
			{
				String strStack = Arrays.toString(t.getStackTrace());
				if( t.getName().startsWith("Thread-") && (strStack.equals("[]") || strStack.contains("com.pelranor")) && !strStack.contains("TCPClientReadThread") )
					bBusy = true;
			}
			if( !bBusy && looper.isIdle() )
				return;
			Thread.sleep(50);
		}
	}

	private void Show(String strStep)
	{
		System.out.println("== after "+strStep);
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for( ; m_iDialogs < dialogs.size(); m_iDialogs++ )
		{
			Dialog dlg = dialogs.get(m_iDialogs);
			if( dlg instanceof AlertDialog )
				System.out.println("dialog: "+shadowOf((AlertDialog)dlg).getTitle()+" | "+shadowOf((AlertDialog)dlg).getMessage()+ButtonText(dlg, AlertDialog.BUTTON_POSITIVE)+ButtonText(dlg, AlertDialog.BUTTON_NEGATIVE));
			else
				System.out.println("dialog: "+shadowOf(dlg).getTitle()+" | page: "+FindPage(dlg.getWindow().getDecorView()));
		}
		if( ShadowToast.shownToastCount() > m_iToasts )
		{
			m_iToasts = ShadowToast.shownToastCount();
			System.out.println("toast: "+ShadowToast.getTextOfLatestToast());
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent in;
		while( (in = shadowOf(app).getNextStartedActivity()) != null )
			System.out.println("activity started: "+in.getAction()+" "+in.getData()+" "+in.getComponent());
		List<Notification> notes = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for( ; m_iNotifications < notes.size(); m_iNotifications++ )
		{
			Notification n = notes.get(m_iNotifications);
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			System.out.println("notification: "+n.extras.getCharSequence(Notification.EXTRA_TITLE)+" | "+n.extras.getCharSequence(Notification.EXTRA_TEXT)
				+" | opens "+tap.getComponent().getClassName()+" "+tap.getExtras());
		}
	}

	private static String ButtonText(Dialog dlg,int iWhich)
	{
		View button = ((AlertDialog)dlg).getButton(iWhich);
		return button != null && button.getVisibility() == View.VISIBLE ? " ["+((android.widget.Button)button).getText()+"]" : "";
	}

	/** The address loaded in a WebView under that view, or null. */
	public static String FindPage(View view)
	{
		if( view instanceof WebView )
			return shadowOf((WebView)view).getLastLoadedUrl();
		String strPage = null;
		for( int i = 0; strPage == null && view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++ )
			strPage = FindPage(((ViewGroup)view).getChildAt(i));
		return strPage;
	}
}
