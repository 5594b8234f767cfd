/*
 * Launcher activity that forwards each lifecycle callback to the static AndroidApiSdk.
 * AndroidApiSdk.Ini(this) runs in onCreate, so it comes before every other forwarded callback in
 * the activity's lifecycle. Each override calls super before it forwards.
 */
package com.pelranor.yz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelranor.common.AndroidApiSdk;

/**
 * 启动界面, 游戏画面由引擎绘制
 */
public class PokerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AndroidApiSdk.Ini(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		AndroidApiSdk.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		AndroidApiSdk.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AndroidApiSdk.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AndroidApiSdk.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AndroidApiSdk.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Delivers a new intent to the channel code while this activity instance is reused.
		AndroidApiSdk.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results of activities started from this activity reach the channel code only through
		// this forward.
		AndroidApiSdk.onActivityResult(requestCode, resultCode, data);
	}
}
