/*
 * Extends the card application record with an IMSI and operator strings, and maps its inherited
 * type and state enums to the integer codes that IccCardInfo writes into a Parcel for each
 * application.
 */
package com.motorola.android.telephony;

import com.android.internal.telephony.IccCardApplication;

public class IccCardAppInfo extends IccCardApplication
{
	/**
	 * Null until set; written to and read from the Parcel as plain strings after the application's
	 * integer fields.
	 */
	public String  imsi;
	public String  operatorNumeric;
	public String  operatorAlpha;

	public IccCardAppInfo()
	{
		imsi            = null;
		operatorNumeric = null;
		operatorAlpha   = null;
	}

    /**
     * Unknown and any unlisted type both map to 0. A null type throws NullPointerException from
     * the switch.
     */
    public int AppTypeToInt(AppType type)
    {
        int typeInt = 0;

        switch(type)
        {
            case APPTYPE_UNKNOWN:
                typeInt = 0;
                break;

            case APPTYPE_SIM:
                typeInt = 1;
                break;

            case APPTYPE_USIM:
                typeInt = 2;
                break;

            case APPTYPE_RUIM:
                typeInt = 3;
                break;

            case APPTYPE_CSIM:
                typeInt = 4;
                break;

            default:
                typeInt = 0;
                break;
        }

        return typeInt;
    }

    /**
     * For example, APPSTATE_PIN gives 2 and APPSTATE_READY gives 5. Unlisted states fall back to
     * 0, the same code as unknown.
     */
    public int AppStateToInt(AppState state)
    {
        int stateInt = 0;

        switch(state)
        {
            case APPSTATE_UNKNOWN:
                stateInt = 0;
                break;

            case APPSTATE_DETECTED:
                stateInt = 1;
                break;

            case APPSTATE_PIN:
                stateInt = 2;
                break;

            case APPSTATE_PUK:
                stateInt = 3;
                break;

            case APPSTATE_SUBSCRIPTION_PERSO:
                stateInt = 4;
                break;

            case APPSTATE_READY:
                stateInt = 5;
                break;

            default:
                stateInt = 0;
                break;
        }

        return stateInt;
    }
}
