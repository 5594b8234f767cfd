/*
 * Handler that turns the billing SDK's result message into a pay result for AndroidApiSdk. When
 * arg1 equals PAY_RESULT_SUCCESS it reports 1 with a fixed success text. Any other value reports
 * -1 with msg.obj as the text.
 */
package com.pelranor.sdk;

import android.os.Handler;
import android.os.Message;

import com.pelranor.common.AndroidApiSdk;
import com.skymobi.pay.sdk.SkyPayServer;

/**
 * 接收计费SDK的支付结果, 交给AndroidApiSdk
 */
public class payhandle extends Handler {
	@Override
	public void handleMessage(Message msg)
	{
		System.out.println("payhandle handleMessage ----- "+msg.arg1+" "+msg.obj);
		if( msg.arg1 == SkyPayServer.PAY_RESULT_SUCCESS )
		{
			AndroidApiSdk.CallBackPayReuslt(1, "支付成功");
		}
		else
		{
			// String.valueOf turns a null obj into the text "null" rather than throwing.
			AndroidApiSdk.CallBackPayReuslt(-1, String.valueOf(msg.obj));
		}
	}
}
