/*
 * Starts the push service when the device is unlocked or has finished booting. It does so only if
 * no push client is running and CheckIfNeedPush allows it.
 */
package com.pelranor.yz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PokerReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent mintent)
	{
		System.out.println("YZDDZ-PokerPushReceiver onReceive  --- "+mintent.getAction());
		if(mintent.getAction().equalsIgnoreCase(Intent.ACTION_USER_PRESENT)
		|| mintent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
		{
			System.out.println("YZDDZ-PokerPushReceiver onReceive  -------- ok");
			if(PokerService.pushClient == null)//无服务
			{
				if(PokerService.CheckIfNeedPush(context))
				{
					Intent in = new Intent("pelranor.service");
					// Setting the package makes the intent explicit, so only this app's service
					// for that action is started.
					in.setPackage(context.getPackageName());
					context.startService(in);
				}
			}
		}
	}
}
