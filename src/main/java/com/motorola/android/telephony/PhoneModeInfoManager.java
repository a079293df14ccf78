/*
 * Static helpers that report the device's phone type, either for a slot or as the default, using
 * system properties and the phonemodeinfo binder service.
 */
package com.motorola.android.telephony;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.android.internal.telephony.IPhoneModeInfo;
import com.android.internal.telephony.PhoneFactory;

public class PhoneModeInfoManager
{
	/**
	 * True when the secondary network property holds any non-empty value.
	 */
	public static boolean isDualModePhone()
	{
		String secondaryPhoneType = SystemProperties.get("ro.telephony.secondary_network");

		return (secondaryPhoneType != null && secondaryPhoneType.length() > 0);
	}

	/**
	 * Returns 0 if the service is not registered or the remote call fails.
	 */
	public static int getPhoneTypeBySlot(int slotId)
	{
		int type = 0;

		IBinder service = ServiceManager.getService("phonemodeinfo");
	
		if(service != null)
		{
			IPhoneModeInfo phonemodeinfo = IPhoneModeInfo.Stub.asInterface(service);
						
			if(phonemodeinfo != null)
			{
				try
				{
					type = phonemodeinfo.getPhoneTypeBySlot(slotId);
				}
				catch(RemoteException e) {}
			}
		}

		return type;	
	}

	/**
	 * Tries three sources, moving on only while the result is still -1. It reads the current
	 * phone-type property first, then asks the service, then uses PhoneFactory's mapping of the
	 * default network property, which is read as 0 when unset.
	 */
	public static int getDefaultPhoneType()
	{
		int result = SystemProperties.getInt("gsm.current.phone-type", -1);

		if(result == -1)
		{
			IBinder service = ServiceManager.getService("phonemodeinfo");
			if(service != null)
			{
				IPhoneModeInfo phonemodeinfo = IPhoneModeInfo.Stub.asInterface(service);
				
				if(phonemodeinfo != null)
				{
					try
					{
						result = phonemodeinfo.getDefaultPhoneType();
					} 
					catch(RemoteException e) {}
				}
			}
		}

		if(result == -1)
		{
			int defaultNetwork = SystemProperties.getInt("ro.telephony.default_network", 0);
			result = PhoneFactory.getPhoneType(defaultNetwork);		
		}

		return result;		
	}


	public static boolean isDefaultPhone(int phoneType)
	{
		return phoneType == getDefaultPhoneType();
	}
}
