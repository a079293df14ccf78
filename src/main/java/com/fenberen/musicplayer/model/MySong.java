/*
 * Song record extending ResBase and marked Serializable, whose public fields are filled from
 * outside and read by four boolean checks. Each check first requires appClientvalid to equal "1";
 * otherwise it returns false whatever the prices say. Prices and flags are Strings compared with
 * "0" or "1" rather than parsed, so for example "0.00" counts as a nonzero price.
 */
package com.fenberen.musicplayer.model;

import android.text.TextUtils;

import com.telmerex.net.imusic.element.ResBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MySong extends ResBase implements Serializable {
	public int song_id;
	public int mv_tag;
	public int hq_tag;
	public String song_name;
	public String pic_url;
	public String singer_name;
	public int singer_id;
	public String albumPic;
	public String trackId;
	public String contentId;
	public String mv_url;
	public int favorite_count;
	public int size = 0;
	
	public String appClientvalid ;
	//listen fee
	public String listenPrice;
	
	
	//track fee
	public String trackPrice;
	public String ringMdmcId ;
	public String ringPrice ;
	public String buzzMdmcId ;
	public String buzzPrice ;
	public String vipListenFree;
	public boolean isFavOnline = false;
	/**
	 * Both lists start empty rather than null, so callers can add to them or iterate them without
	 * a null check.
	 */
	public List<QQlist> m_qqlist = new ArrayList<QQlist>();

	public List<TrackModel> m_buzlist = new ArrayList<TrackModel>();
	/**
	 * A String flag, not a boolean, defaulting to "0".
	 */
	public String hasHQ = "0";
	
	/**
	 * Defaults to true until something sets it otherwise.
	 */
	public boolean hasBuySong = true;

	/**
	 * A song is paid when the client is valid and listening or download is not free.
	 */
	public boolean isPaySong()
	{
		// True when listenPrice or trackPrice is non-empty and not exactly "0"; for example
		// listenPrice "0" with trackPrice "2" gives true, and both null gives false.
		boolean isPay = false;
		try
		{
			if (!TextUtils.isEmpty(MySong.this.appClientvalid) && TextUtils.equals(MySong.this.appClientvalid, "1"))
			{
				{
					if(!TextUtils.isEmpty(MySong.this.listenPrice) && !MySong.this.listenPrice.equals("0"))
					{
						isPay = true;
					}
					else if(!TextUtils.isEmpty(MySong.this.trackPrice) && !MySong.this.trackPrice.equals("0"))
					{
						isPay = true;
					}
				}

			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return isPay;
	}

	public boolean isListenPay()
	{
		boolean isPay = false;
		try
		{
			if (!TextUtils.isEmpty(MySong.this.appClientvalid) && TextUtils.equals(MySong.this.appClientvalid, "1"))
			{
				if(!TextUtils.isEmpty(MySong.this.listenPrice) && !MySong.this.listenPrice.equals("0"))
				{
					isPay = true;
				}
				// Runs on every call where the client check passed, whether or not the price made
				// the song paid.
				System.out.println("isListenPay" + MySong.this.listenPrice);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return isPay;
	}
	
	public boolean isDownPay()
	{
		boolean isPay = false;
		try
		{
			if (!TextUtils.isEmpty(MySong.this.appClientvalid) && TextUtils.equals(MySong.this.appClientvalid, "1"))
			{
				if(!TextUtils.isEmpty(MySong.this.trackPrice) && !MySong.this.trackPrice.equals("0"))
				{
					isPay = true;
				}
				// Printed for any valid-client call, including when trackPrice is null or "0".
				System.out.println("isDownPay" + MySong.this.trackPrice);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return isPay;
	}
	
	/**
	 * Has no try/catch, unlike the three checks above; returns true only when appClientvalid and
	 * vipListenFree both equal "1".
	 */
	public boolean isVipListenFree()
	{
		boolean isVipPay = false;
		if (!TextUtils.isEmpty(MySong.this.appClientvalid) && TextUtils.equals(MySong.this.appClientvalid, "1"))
		{
			
			if(!TextUtils.isEmpty(MySong.this.vipListenFree) && MySong.this.vipListenFree.equals("1"))
			{
				isVipPay = true;
			}
		}

		return isVipPay;
	}
}
