/*
 * Makes the card status parcelable. writeToParcel flattens the ICCID, card state, universal PIN
 * state and each application's fields into integers and strings, and readFromParcel rebuilds them
 * in the same order, creating a new IccCardAppInfo for each entry. The ToInt helpers produce the
 * integer codes on the write side, while the inherited setters and FromRILInt methods decode them
 * on the read side. CREATOR builds instances through the Parcel constructor.
 */
package com.motorola.android.telephony;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.android.internal.telephony.IccCardStatus;

/**
 * Card status that can be passed in a Parcel.
 *
 * {@hide}
 */
public final class IccCardInfo extends IccCardStatus implements Parcelable
{
	public      String      iccid;
	public  IccCardInfo()
	{
		super();
		iccid = null;
	}

	/**
	 * The Parcel's read position must be at the ICCID string that writeToParcel wrote first.
	 */
	public  IccCardInfo(Parcel p)
	{
		super();
		iccid = null;
        readFromParcel(p);
	}

	/**
	 * Null, error and any unlisted state all become 2, so a reader cannot tell a missing state
	 * from an error. Absent is 0 and present is 1.
	 */
	public int CardStateToInt(CardState state)
	{
		int result = 2;

		if(state == null)
		{
			Log.d("CARDINFO", "oops! null state!");
			result = 2;
		}
		else
		{
			switch(state)
			{
				case CARDSTATE_ABSENT:
					result = 0;
					break;

				case CARDSTATE_PRESENT:
					result = 1;
					break;

				case CARDSTATE_ERROR:
					result = 2;
					break;

				default:
					result = 2;
					break;
			}
		}

		return result;
	}

	/**
	 * Null and unlisted states are logged and yield 0, the same code as unknown. For example,
	 * PINSTATE_DISABLED gives 3.
	 */
	public int PinStateToInt(PinState pinstate)
	{
		int result = 0;

		if(pinstate == null)
		{
			Log.d("CARDINFO", "oops! null pinstate!");
			result = 0;
		}
		else
		{
			switch(pinstate)
			{
				case PINSTATE_UNKNOWN:
					result = 0;
					break;

				case PINSTATE_ENABLED_NOT_VERIFIED:
					result = 1;
					break;

				case PINSTATE_ENABLED_VERIFIED:
					result = 2;
					break;

				case PINSTATE_DISABLED:
					result = 3;
					break;

				case PINSTATE_ENABLED_BLOCKED:
					result = 4;
					break;

				case PINSTATE_ENABLED_PERM_BLOCKED:
					result = 5;
					break;

				default:
					Log.d("CARDINFO", "use pinstate default: " + pinstate);
					result = 0;
					break;
			}
		}


		return result;
	}

    public int describeContents() { return 0; }

    /**
     * The count is written before the entries. Every application must be an IccCardAppInfo, or the
     * cast throws ClassCastException.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
		dest.writeString(iccid);

    	dest.writeInt(CardStateToInt(getCardState()));
        dest.writeInt(PinStateToInt(getUniversalPinState()));
        dest.writeInt(getNumApplications());

        // Eight values are written per application, in the order readFromParcel consumes them.
        // Adding or reordering a field here needs the same change there.
        for(int i = 0; i < getNumApplications(); i++)
        {
        	IccCardAppInfo app = (IccCardAppInfo)getApplication(i);
        	dest.writeInt(app.AppTypeToInt(app.app_type));
        	dest.writeInt(app.AppStateToInt(app.app_state));
        	dest.writeInt(app.pin1_replaced);
        	dest.writeInt(PinStateToInt(app.pin1));
        	dest.writeInt(PinStateToInt(app.pin2));
        	dest.writeString(app.imsi);
        	dest.writeString(app.operatorNumeric);
        	dest.writeString(app.operatorAlpha);
        }
    }

    public void readFromParcel(Parcel p)
    {
		iccid = p.readString();

    	setCardState(p.readInt());
        setUniversalPinState(p.readInt());
        setNumApplications(p.readInt());

        for(int i = 0; i < getNumApplications(); i++)
        {
        	IccCardAppInfo app = new IccCardAppInfo();
        	app.app_type = app.AppTypeFromRILInt(p.readInt());
        	app.app_state = app.AppStateFromRILInt(p.readInt());
        	app.pin1_replaced = p.readInt();
        	app.pin1 = app.PinStateFromRILInt(p.readInt());
        	app.pin2 = app.PinStateFromRILInt(p.readInt());
        	app.imsi = p.readString();
          	app.operatorNumeric = p.readString();
           	app.operatorAlpha = p.readString();

        	addApplication(app);
        }
    }

    public static final Parcelable.Creator<IccCardInfo> CREATOR
    									= new Parcelable.Creator<IccCardInfo>() {
        public IccCardInfo createFromParcel(Parcel in) {
            return new IccCardInfo(in);
        }

        public IccCardInfo[] newArray(int size) {
            return new IccCardInfo[size];
        }
    };
}
