/*
 * Base for the secondary phone's cell locations, plus static helpers. These helpers choose a GSM
 * or CDMA location class from the phone type that SecondaryTelephonyManager reports, and ask the
 * phone2 telephony service to refresh the location.
 */
package com.motorola.android.telephony;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.android.internal.telephony.ITelephony;

/**
 * This is a base class for cell locations of the secondary phone.
 */
public abstract class SecondaryCellLocation 
{
	public abstract void fillInNotifierBundle(Bundle m);
    public abstract boolean isEmpty();
    
    /**
     * Does nothing if phone2 is not registered. A RemoteException is swallowed, so the caller gets
     * no sign of failure.
     */
    public static void requestLocationUpdate() 
    {
    	try 
    	{
    		ITelephony phone = ITelephony.Stub.asInterface(ServiceManager.getService("phone2"));
    		if (phone != null) 
    		{
    			phone.updateServiceLocation();
    		}
    	} 
    	catch (RemoteException ex) {
    	}
    }

    /**
     * Any type other than GSM or CDMA, such as PHONE_TYPE_NONE, leaves the result null.
     * getCellLocation then catches the NullPointerException from calling isEmpty on that null and
     * returns null.
     */
    public static CellLocation newFromBundle(Bundle bundle)
    {
    	CellLocation cellLocation = null;
    	
    	switch(SecondaryTelephonyManager.getDefault().getPhoneType())
    	{
			case SecondaryTelephonyManager.PHONE_TYPE_GSM:
			{
	        	cellLocation = new GsmCellLocation(bundle);
	        	break;
			}
				
			case SecondaryTelephonyManager.PHONE_TYPE_CDMA:
			{
	        	cellLocation = new CdmaCellLocation(bundle);
	        	break;
			}
    	}
    	
    	return cellLocation;
    }

    public static CellLocation getEmpty()
    {
    	CellLocation cellLocation = null;
    	
    	switch(SecondaryTelephonyManager.getDefault().getPhoneType())
    	{
			case SecondaryTelephonyManager.PHONE_TYPE_GSM:
			{
	        	cellLocation = new GsmCellLocation();
	        	break;
			}
				
			case SecondaryTelephonyManager.PHONE_TYPE_CDMA:
			{
	        	cellLocation = new CdmaCellLocation();
	        	break;
			}
    	}
    	
    	return cellLocation;
    }
}
