package com.motorola.android.telephony;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;

import com.android.internal.telephony.IPhoneSubInfo;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.ITelephonyRegistry;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;

import java.util.List;

/**
 * Provides access to information about the telephony services of the
 * secondary phone on the device. Applications can also register
 * a listener to receive notification of its telephony state changes.
 */
public class SecondaryTelephonyManager
{
    /**
     * Broadcast intent action indicating that the call state
     * of the secondary phone has changed.
     */
    public static final String ACTION_PHONE_STATE_CHANGED =
            "android.intent.action.PHONE_STATE_2";

    /** Extra key for the new call state. */
    public static final String EXTRA_STATE = "state";

    /** Extra key for the incoming phone number. */
    public static final String EXTRA_INCOMING_NUMBER = "incoming_number";

    private static final String TAG = "SecondaryTelephonyManager";

    // Singleton instance
    private static SecondaryTelephonyManager sInstance = new SecondaryTelephonyManager();

    /** Value of {@link #EXTRA_STATE} when the phone is idle. */
    public static final String EXTRA_STATE_IDLE = Phone.State.IDLE.toString();
    /** Value of {@link #EXTRA_STATE} when the phone is ringing. */
    public static final String EXTRA_STATE_RINGING = Phone.State.RINGING.toString();
    /** Value of {@link #EXTRA_STATE} when the phone is off-hook. */
    public static final String EXTRA_STATE_OFFHOOK = Phone.State.OFFHOOK.toString();

    /**
     * Stays null for the shared instance from getDefault, which uses the private constructor.
     */
    private Context mContext;
    /**
     * Set by the public constructor; on the shared instance listen looks it up on first use.
     */
    private ITelephonyRegistry mRegistry;

    /**
     * Returns the global SecondaryTelephonyManager instance.
     * @hide
     */
    public static SecondaryTelephonyManager getDefault() {
        // This instance has no context; listen looks up the registry when first needed.
        return sInstance;
    }

    /** {@hide} */
    public SecondaryTelephonyManager(Context context) {
        mContext = context;
        mRegistry = ITelephonyRegistry.Stub.asInterface(ServiceManager.getService("telephony.registry"));
    }

    /** {@hide} */
    private SecondaryTelephonyManager()
    {
    }

    /**
     * Returns the software version number for the device, for example,
     * the IMEI/SV for GSM phones. Return null if the software version is
     * not available.
     */
    public String getDeviceSoftwareVersion() 
    {
        String version = null;
        try 
        {
            // getSubscriberInfo can yield null when the service is not registered; the
            // NullPointerException catch turns that into a null result.
            version = getSubscriberInfo().getDeviceSvn();
        } 
        catch (RemoteException ex) 
        {
        } 
        catch (NullPointerException ex) 
        {
        }

        return version;
    }
    
    /**
     * Returns the unique device ID of the phone, for example, the IMEI for
     * GSM phones. Return null if device ID is not available.
     */
    public String getDeviceId() 
    {
        String result = null;

        try 
        {
            result = getSubscriberInfo().getDeviceId();
        } 
        catch (RemoteException ex) 
        {
        } 
        catch (NullPointerException ex) 
        {
        }

        return result;
    }

    /**
     * Returns the current location of the device, or null if it is
     * empty or not available.
     */
    public CellLocation getCellLocation() 
    {
        CellLocation ret = null;

    	// Both a remote failure and a missing service or location collapse to null.
    	try 
        {
            // newFromBundle may return null for an unknown phone type; the isEmpty call then
            // throws and the catch maps it to null.
            Bundle data = getITelephony().getCellLocation();
    		ret = SecondaryCellLocation.newFromBundle(data);
    		if (ret.isEmpty()) ret = null;
        } 
        catch (RemoteException ex) 
        {
            ret = null;
        } 
        catch (NullPointerException ex) 
        {
            ret = null;
        }

        return ret;
    }

    /**
     * Enables location update notifications.  {@link PhoneStateListener#onCellLocationChanged
     * PhoneStateListener.onCellLocationChanged} will be called if the location
     * of the device changes.
     */
    public void enableLocationUpdates() 
    {
        try 
        {
            getITelephony().enableLocationUpdates();
        } 
        catch (RemoteException ex) 
        {
        } 
        catch (NullPointerException ex) 
        {
        }
    }

    /**
     * Disables location update notifications.
     */
    public void disableLocationUpdates() 
    {
        try 
        {
            getITelephony().disableLocationUpdates();
        } 
        catch (RemoteException ex) 
        {
        } 
        catch (NullPointerException ex) 
        {
        }
    }

    /**
     * Returns the neighboring cell information of the device.
     */
    public List<NeighboringCellInfo> getNeighboringCellInfo() 
    {
        try 
        {
            // Null, not an empty list, when the service is missing or the call fails.
            return getITelephony().getNeighboringCellInfo();
        } 
        catch (RemoteException ex) 
        {
            return null;
        } 
        catch (NullPointerException ex) 
        {
            return null;
        }
    }


    /** No phone radio. */
    public static final int PHONE_TYPE_NONE = 0;
    /** Phone radio is GSM. */
    public static final int PHONE_TYPE_GSM = 1;
    /** Phone radio is CDMA. */
    public static final int PHONE_TYPE_CDMA = 2;

    /**
     * Returns a constant indicating the device phone type.  This
     * indicates the type of radio used to transmit voice calls.
     *
     * @see #PHONE_TYPE_NONE
     * @see #PHONE_TYPE_GSM
     * @see #PHONE_TYPE_CDMA
     */
    public int getPhoneType() 
    {
        int mPhoneType = PHONE_TYPE_NONE;
        try
        {
            ITelephony telephony = getITelephony();
            // Asks the live service first and falls back to properties when it is absent or the
            // call fails.
            mPhoneType = telephony != null ? telephony.getActivePhoneType(): getPhoneTypeFromProperty();
        } 
        catch (RemoteException ex) 
        {
        	mPhoneType = getPhoneTypeFromProperty();
        } 
        catch (NullPointerException ex) 
        {
        	mPhoneType = getPhoneTypeFromProperty();
        }
        return mPhoneType;
    }

    // The property holds the type of the primary phone; the secondary one is the other type.
    private int getPhoneTypeFromProperty() {
    	int type = SystemProperties.getInt("gsm.current.phone-type", PHONE_TYPE_NONE);
    	if (type == PHONE_TYPE_GSM) {
    		return PHONE_TYPE_CDMA;
    	}
    	if (type == PHONE_TYPE_CDMA) {
    		return PHONE_TYPE_GSM;
    	}
    	// Any other property value, including none, falls through to the default network mode.
    	return getPhoneTypeFromNetworkType();
    }

    private int getPhoneTypeFromNetworkType() {
    	int mode = SystemProperties.getInt("ro.telephony.default_network", -1);
 	    // -1 marks the property as unset and yields PHONE_TYPE_NONE instead of calling
 	    // PhoneFactory.
 	    return -1 == mode ? PHONE_TYPE_NONE:PhoneFactory.getPhoneType(mode);
    }

    // Network type

    /**
     * Returns the alphabetic name of current registered operator.
     * <p>
     * Availability: Only when user is registered to a network. Result may be
     * unreliable on CDMA networks (use {@link #getPhoneType()} to determine if
     * on a CDMA network).
     */
    public String getNetworkOperatorName() 
    {
        // The ".2" suffix selects the secondary phone's copy of each property read in this class.
        return SystemProperties.get("gsm.operator.alpha.2");
    }

    /**
     * Returns the numeric name (MCC+MNC) of current registered operator.
     * <p>
     * Availability: Only when user is registered to a network. Result may be
     * unreliable on CDMA networks (use {@link #getPhoneType()} to determine if
     * on a CDMA network).
     */
    public String getNetworkOperator() 
    {
        return SystemProperties.get("gsm.operator.numeric.2");
    }

    /**
     * Returns true if the device is considered roaming on the current
     * network, for GSM purposes.
     * <p>
     * Availability: Only when user registered to a network.
     */
    public boolean isNetworkRoaming() 
    {
        // Anything other than the exact string "true", including an unset property, counts as not
        // roaming.
        return "true".equals(SystemProperties.get("gsm.operator.isroaming.2"));
    }

    /**
     * Returns the ISO country code of the current registered operator.
     */
    public String getNetworkCountryIso() 
    {
        return SystemProperties.get("gsm.operator.iso-country.2");
    }

    /**
     * Returns a constant indicating the radio technology (network type)
     * currently in use on the device.
     * @return the network type
     *
     *
     * @see #NETWORK_TYPE_UNKNOWN
     * @see #NETWORK_TYPE_GPRS
     * @see #NETWORK_TYPE_EDGE
     * @see #NETWORK_TYPE_UMTS
     * @see #NETWORK_TYPE_HSDPA
     * @see #NETWORK_TYPE_HSUPA
     * @see #NETWORK_TYPE_HSPA
     * @see #NETWORK_TYPE_CDMA
     * @see #NETWORK_TYPE_EVDO_0
     * @see #NETWORK_TYPE_EVDO_A
     * @see #NETWORK_TYPE_1xRTT
     * @see #NETWORK_TYPE_IDEN
     */
    public int getNetworkType() 
    {
        // 0 is NETWORK_TYPE_UNKNOWN, kept when the service is missing or fails.
        int result = 0;
        try 
        {
            ITelephony telephony = getITelephony();
            if (telephony != null) 
            {
                result = telephony.getNetworkType();
            } 
        } 
        catch(RemoteException ex) 
        {
            // use the default
        } 
        catch (NullPointerException ex) 
        {
            // use the default
        }
        return result;
    }

    /**
     * Returns a human readable data network type identifier
     * @see #getNetworkType()
     */
    public String getNetworkTypeName() 
    {
        String result = "UNKNOWN";
        
        // Types without a case here, such as iDen or unknown, read as "UNKNOWN".
        switch(getNetworkType())
        {
        	case NETWORK_TYPE_EDGE: { result = "EDGE"; break; }
        	case NETWORK_TYPE_GPRS: { result = "GPRS"; break; }
        	case NETWORK_TYPE_UMTS: { result = "UMTS"; break; }
        	case NETWORK_TYPE_CDMA: { result = "CDMA"; break; }
        	case NETWORK_TYPE_EVDO_0: { result = "CDMA - EvDo rev. 0"; break; }
        	case NETWORK_TYPE_EVDO_A: { result = "CDMA - EvDo rev. A"; break; }
        	case NETWORK_TYPE_1xRTT: { result = "CDMA - 1xRTT"; break; }
        	case NETWORK_TYPE_HSDPA: { result = "HSDPA"; break; }
        	case NETWORK_TYPE_HSUPA: { result = "HSUPA"; break; }
        	case NETWORK_TYPE_HSPA: { result = "HSPA"; break; }
        }
        
        return result;
    }

    /**
     * @return true if a ICC card is present
     */
    public boolean hasIccCard() 
    {
        boolean hasCard = false;
        try 
        {
            hasCard = getITelephony().hasIccCard();
        } 
        catch (RemoteException ex) 
        {
            hasCard = false;
        } 
        catch (NullPointerException ex) 
        {
            hasCard = false;
        }
        return hasCard;
    }

    /** No ICC card is present */
    public static final int SIM_STATE_ABSENT = 1;
    /** ICC card is present but not usable due to missing PIN */
    public static final int SIM_STATE_PIN_REQUIRED = 2;
    /** ICC card is present but not usable due to missing PUK */
    public static final int SIM_STATE_PUK_REQUIRED = 3;
    /** ICC card is present but network locked */
    public static final int SIM_STATE_NETWORK_LOCKED = 4;
    /** ICC card is present and ready */
    public static final int SIM_STATE_READY = 5;
    /** ICC card state is unknown */
    public static final int SIM_STATE_UNKNOWN = 0;

    /**
     * Returns a constant indicating the state of the ICC card.
     */
    public int getSimState() 
    {
        // Only these exact strings are recognised; anything else, including an empty value, reads
        // as unknown.
        String prop = SystemProperties.get("gsm.sim.state.2");

        if ("ABSENT".equals(prop)) 
        {
            return SIM_STATE_ABSENT;
        }
        else if ("PIN_REQUIRED".equals(prop)) 
        {
            return SIM_STATE_PIN_REQUIRED;
        }
        else if ("PUK_REQUIRED".equals(prop)) 
        {
            return SIM_STATE_PUK_REQUIRED;
        }
        else if ("NETWORK_LOCKED".equals(prop)) 
        {
            return SIM_STATE_NETWORK_LOCKED;
        }
        else if ("READY".equals(prop)) 
        {
            return SIM_STATE_READY;
        }
        else 
        {
            return SIM_STATE_UNKNOWN;
        }
    }

    /**
     * Returns the MCC+MNC (mobile country code + mobile network code) of the
     * provider of the SIM.
     * <p>
     * Availability: SIM state must be ready
     */
    public String getSimOperator() 
    {
        return SystemProperties.get("gsm.sim.operator.numeric.2");
    }

    /**
     * Returns the Service Provider Name (SPN).
     * <p>
     * Availability: SIM state must be ready
     */
    public String getSimOperatorName() 
    {
        return SystemProperties.get("gsm.sim.operator.alpha.2");
    }

    /**
     * Returns the ISO country code equivalent of the SIM provider's country code.
     */
    public String getSimCountryIso() 
    {
        return SystemProperties.get("gsm.sim.operator.iso-country.2");
    }

    /**
     * Returns the serial number of the SIM, if applicable. Return null if it is
     * unavailable.
     */
    public String getSimSerialNumber() 
    {
        try 
        {
            return getSubscriberInfo().getIccSerialNumber();
        } 
        catch (RemoteException ex) 
        {
            return null;
        } 
        catch (NullPointerException ex) 
        {
            return null;
        }
    }

    /**
     * Returns the unique subscriber ID, for example, the IMSI for a GSM phone.
     * Return null if it is unavailable.
     */
    public String getSubscriberId() 
    {
        try 
        {
            return getSubscriberInfo().getSubscriberId();
        } 
        catch (RemoteException ex) 
        {
            return null;
        } 
        catch (NullPointerException ex) 
        {
            return null;
        }
    }

    /**
     * Returns the phone number string for line 1, for example, the MSISDN
     * for a GSM phone. Return null if it is unavailable.
     */
    public String getLine1Number() 
    {
        try 
        {
            return getSubscriberInfo().getLine1Number();
        } 
        catch (RemoteException ex) 
        {
            return null;
        } 
        catch (NullPointerException ex) 
        {
            return null;
        }
    }

    /**
     * Returns the alphabetic identifier associated with the line 1 number.
     * Return null if it is unavailable.
     */
    public String getLine1AlphaTag() 
    {
        try 
        {
            return getSubscriberInfo().getLine1AlphaTag();
        } 
        catch (RemoteException ex) 
        {
            return null;
        } 
        catch (NullPointerException ex) 
        {
            return null;
        }
    }

    /**
     * Returns the voice mail number. Return null if it is unavailable.
     */
    public String getVoiceMailNumber() 
    {
        try 
        {
            return getSubscriberInfo().getVoiceMailNumber();
        } 
        catch (RemoteException ex) 
        {
            return null;
        } 
        catch (NullPointerException ex) 
        {
            return null;
        }
    }

    /**
     * Retrieves the number of voice messages waiting to be listen. Return 0 if
     * unavailable.
     */
    public int getVoiceMessageCount() 
    {
    	try 
    	{
    		return getITelephony().getVoiceMessageCount();
    	} 
    	catch (RemoteException ex) 
    	{
    		return 0;
    	} 
    	catch (NullPointerException ex) 
    	{
    		return 0;
    	}
    }

    /**
     * Retrieves the alphabetic identifier associated with the voice
     * mail number.
     */
    public String getVoiceMailAlphaTag() 
    {
        try 
        {
            return getSubscriberInfo().getVoiceMailAlphaTag();
        } 
        catch (RemoteException ex) 
        {
            return null;
        } 
        catch (NullPointerException ex) 
        {
            return null;
        }
    }

    private IPhoneSubInfo getSubscriberInfo()
    {
        // The "2" service name selects the secondary phone's subscriber data; may be null if not
        // registered.
        return IPhoneSubInfo.Stub.asInterface(ServiceManager.getService("iphonesubinfo2"));
    }


    /**
     * Device call state: No activity.
     */
    public static final int CALL_STATE_IDLE = 0;
    /**
     * Device call state: Ringing. A new call arrived and is
     * ringing or waiting. In the latter case, another call is
     * already active.
     */
    public static final int CALL_STATE_RINGING = 1;
    /**
     * Device call state: Off-hook. At least one call exists
     * that is dialing, active, or on hold, and no calls are ringing
     * or waiting.
     */
    public static final int CALL_STATE_OFFHOOK = 2;

    /**
     * Returns a constant indicating the call state of the secondary phone.
     *
     * @see #CALL_STATE_IDLE
     * @see #CALL_STATE_RINGING
     * @see #CALL_STATE_OFFHOOK
     */
    public int getCallState() 
    {
        // A missing service or failed call reports idle, so callers cannot tell an error from no
        // activity.
        try 
        {
            return getITelephony().getCallState();
        } 
        catch (RemoteException ex) 
        {
            return CALL_STATE_IDLE;
        } 
        catch (NullPointerException ex) 
        {
          return CALL_STATE_IDLE;
        }
    }

    /** No traffic. */
    public static final int DATA_ACTIVITY_NONE = 0;
    /** Currently receiving IP PPP traffic. */
    public static final int DATA_ACTIVITY_IN = 1;
    /** Currently sending IP PPP traffic. */
    public static final int DATA_ACTIVITY_OUT = 2;
    /** Currently both sending and receiving IP PPP traffic. */
    public static final int DATA_ACTIVITY_INOUT = 3;
    /**
     * The current data connection is in a "dormant" state.
     */
    public static final int DATA_ACTIVITY_DORMANT = 4;

    /**
     * Returns a constant indicating the current data activity
     * (cellular).
     *
     * @see #DATA_ACTIVITY_NONE
     * @see #DATA_ACTIVITY_IN
     * @see #DATA_ACTIVITY_OUT
     * @see #DATA_ACTIVITY_INOUT
     * @see #DATA_ACTIVITY_DORMANT
     */
    public int getDataActivity() 
    {
        try 
        {
            return getITelephony().getDataActivity();
        } 
        catch (RemoteException ex) 
        {
            return DATA_ACTIVITY_NONE;
        } 
        catch (NullPointerException ex) 
        {
            return DATA_ACTIVITY_NONE;
        }
    }

    /** Network type is unknown */
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    /** Current network is GPRS */
    public static final int NETWORK_TYPE_GPRS = 1;
    /** Current network is EDGE */
    public static final int NETWORK_TYPE_EDGE = 2;
    /** Current network is UMTS */
    public static final int NETWORK_TYPE_UMTS = 3;
    /** Current network is CDMA: Either IS95A or IS95B*/
    public static final int NETWORK_TYPE_CDMA = 4;
    /** Current network is EVDO revision 0*/
    public static final int NETWORK_TYPE_EVDO_0 = 5;
    /** Current network is EVDO revision A*/
    public static final int NETWORK_TYPE_EVDO_A = 6;
    /** Current network is 1xRTT*/
    public static final int NETWORK_TYPE_1xRTT = 7;
    /** Current network is HSDPA */
    public static final int NETWORK_TYPE_HSDPA = 8;
    /** Current network is HSUPA */
    public static final int NETWORK_TYPE_HSUPA = 9;
    /** Current network is HSPA */
    public static final int NETWORK_TYPE_HSPA = 10;
    /** Current network is iDen */
    public static final int NETWORK_TYPE_IDEN = 11;

    /**
     * These codes differ from the NETWORK_TYPE constants from HSDPA on: e.g. OEM HSDPA is 9 while
     * NETWORK_TYPE_HSDPA is 8, so the two sets cannot be mixed.
     */
    public enum networkType
    {
    	OEM_NETWORK_TYPE_UNKNOWN(0),
    	OEM_NETWORK_TYPE_GPRS(1),
    	OEM_NETWORK_TYPE_EDGE(2),
    	OEM_NETWORK_TYPE_UMTS(3),
    	OEM_NETWORK_TYPE_HSDPA(9),
    	OEM_NETWORK_TYPE_HSUPA(10),
    	OEM_NETWORK_TYPE_HSPA(11);

    	public int toInt()
    	{
    		return m_Type;
    	}

    	int m_Type;

    	networkType(int type) 
    	{
    		m_Type = type;
    	}
    }

    /** Data connection state: Disconnected. */
    public static final int DATA_DISCONNECTED = 0;
    /** Data connection state: Currently setting up a data connection. */
    public static final int DATA_CONNECTING = 1;
    /** Data connection state: Connected. */
    public static final int DATA_CONNECTED = 2;
    /** Data connection state: Suspended. */
    public static final int DATA_SUSPENDED = 3;

    /**
     * Returns a constant indicating the state of the
     * device data connection.
     *
     * @see #DATA_DISCONNECTED
     * @see #DATA_CONNECTING
     * @see #DATA_CONNECTED
     * @see #DATA_SUSPENDED
     */
    public int getDataState()
    {
        try 
        {
            return getITelephony().getDataState();
        } 
        catch (RemoteException ex) 
        {
            return DATA_DISCONNECTED;
        } 
        catch (NullPointerException ex) 
        {
            return DATA_DISCONNECTED;
        }
    }

    /**
     * Returns null when the "phone2" service is not registered; most callers rely on the resulting
     * NullPointerException being caught.
     */
    private ITelephony getITelephony()
    {
    	return ITelephony.Stub.asInterface(ServiceManager
    			.getService("phone2"));
    }

    /**
     * Registers a listener object to receive notification of changes
     * in specified telephony states of the secondary phone.
     * <p>
     * To unregister a listener, pass the listener object and set the
     * events argument to
     * {@link PhoneStateListener#LISTEN_NONE LISTEN_NONE} (0).
     *
     * @param listener The {@link PhoneStateListener} object to register
     *                 (or unregister)
     * @param events The telephony state(s) of interest to the listener,
     *               as a bitwise-OR combination of {@link PhoneStateListener}
     *               LISTEN_ flags.
     *
     * @see PhoneStateListener
     */
    public void listen(PhoneStateListener listener, int events) 
    {
    	// The package name is only a debug label; without a context it reads "<unknown>".
    	String pkgForDebug = mContext != null ? mContext.getPackageName() : "<unknown>";
    	try 
    	{
    		// Asks for an immediate notification only when the secondary phone service is up.
    		Boolean notifyNow = (getITelephony() != null);
    		if (mRegistry == null) {
    			mRegistry = ITelephonyRegistry.Stub.asInterface(ServiceManager.getService("telephony.registry"));
    		}
    		mRegistry.listenSecondary(pkgForDebug, listener.getCallback(), events, notifyNow);
    	} 
    	catch (RemoteException ex) 
    	{
    	} 
    	catch (NullPointerException ex) 
    	{
    	}
    }

    /**
     * Returns the CDMA ERI icon index to display
     *
     * @hide
     */
    public int getCdmaEriIconIndex()
    {
    	// -1 stays as the result when the service is missing or the call fails.
    	int status = -1;

    	try
    	{
    		status = getITelephony().getCdmaEriIconIndex();
    	}
    	catch (RemoteException ex)
    	{
    	}
    	catch (NullPointerException ex)
    	{
    	}

    	return status;
    }

    /**
     * Returns the CDMA ERI icon mode
     *
     * @hide
     */
    public int getCdmaEriIconMode()
    {
    	// -1 stays as the result when the service is missing or the call fails.
    	int mode = -1;

    	try
    	{
    		mode = getITelephony().getCdmaEriIconMode();
    	}
    	catch (RemoteException ex)
    	{
    	}
    	catch (NullPointerException ex)
    	{
    	}

    	return mode;
    }

    /**
     * Returns the CDMA ERI text
     *
     * @hide
     */
    public String getCdmaEriText()
    {
    	String eriText = null;

    	try
    	{
    		eriText = getITelephony().getCdmaEriText();
    	}
    	catch (RemoteException ex)
    	{
    	}
    	catch (NullPointerException ex)
    	{
    	}

    	return eriText;
    }
}
