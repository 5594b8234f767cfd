/*
 * Bridges the shared SDK base class to SkyPay: initialization stores the activity, and each
 * purchase is logged, then forwarded to SkyPay.Pay.
 */
package com.pelranor.sdk;

import android.app.Activity;

import com.pelranor.common.SdkLogicBase;

public class SdkLogic extends SdkLogicBase{
	@Override
	public void Ini(Activity mainActivity) {
		SkyPay.Init(mainActivity);
	}
	
	@Override
	public void sdkPay(int iPayCode, String strOrderId,String strExtra,float fPayPrice,int iInfullType) 
	{
		System.out.println("sdkPay in sdkLogic ----- "+ iPayCode +" "+strOrderId+" "+strExtra+" "+fPayPrice+" "+iInfullType);
		// The cast drops any fraction, so a price of 6.5 reaches Pay as 6 and is sent as "600".
		SkyPay.Pay(iPayCode, strOrderId, strExtra, (int)fPayPrice,iInfullType);
	}

}
