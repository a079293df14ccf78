/*
 * Models the cr_list command and gives its response a hand-written JSON mapping. toJSON writes the
 * header, playmode, isOpen and both lists into a JSONObject, and fromJSON reads the same keys
 * back, handing each list element to RingBox or ColorRing. The request declares no fields.
 */
package com.telmerex.net.imusic.crbt;

import android.util.Log;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 彩铃智能清单 <br>
 * 
 */
public class CmdCrList {
	public static final String	cmdId	= "cr_list";
	public Request				request	= new Request();
	public Response			response= new Response();

	public static class Request extends RequestHeader {
		
	}

	public static class Response extends ResponseHeader {
		public List<ColorRing>	colorRingList;
		public Integer			isOpen;	// 0未开通 1已开通
		public Integer			playmode;	// 0系统 1自己
		public List<RingBox>	ringBoxList;
		
		/**
		 * Fills the given object, or a new one when passed null, and returns it; a JSONException
		 * skips the remaining puts and leaves it partly filled.
		 */
		public JSONObject toJSON(JSONObject json){
			if(json==null){
				json = new JSONObject();
			}
			super.headerToJSON(json);
			try {
				// Both fields are Integer, so the Object overload of put runs, and a null value
				// removes the key instead of writing zero.
				json.put("playmode", this.playmode);
				json.put("isOpen", this.isOpen);
				
				// A null list is left out of the JSON, while an empty list becomes an empty array.
				if(ringBoxList!=null){
					JSONArray jArray = new JSONArray();
					Iterator<RingBox> it = ringBoxList.iterator();
					while(it.hasNext()){
						RingBox rb = it.next();
						jArray.put(rb.toJSON(null));
					}
					json.put("ringBoxList", jArray);
				}
				
				if(colorRingList!=null){
					JSONArray jArray = new JSONArray();
					Iterator<ColorRing> it = colorRingList.iterator();
					while(it.hasNext()){
						ColorRing cr = it.next();
						jArray.put(cr.toJSON(null));
					}
					json.put("colorRingList", jArray);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
		
		/**
		 * A null argument leaves every field unchanged; otherwise optInt reads a missing playmode
		 * or isOpen as 0, so neither is null afterwards.
		 */
		public void fromJSON(JSONObject json){
			if(json!=null){
				super.headerFromJSON(json);
				
				/**
				 * 0系统 1自己
				 */
				this.playmode = json.optInt("playmode");
				/**
				 * 0未开通 1已开通
				 */
				this.isOpen = json.optInt("isOpen");
				
				
				// Each list is parsed in its own try block, so a failure in ringBoxList still lets
				// colorRingList be read.
				try {
					// optJSONArray yields null when the key is missing or not an array, and the
					// existing field is then kept rather than cleared.
					JSONArray jArray = json.optJSONArray("ringBoxList");
					Log.e("","jArray-=-=ringBoxList-=-:"+jArray);
					if(jArray!=null){
						int lenth = jArray.length();
						List<RingBox> rbList = new ArrayList<RingBox>();
						for(int i=0;i<lenth;i++){
							RingBox rb = new RingBox();
							rb.fromJSON((JSONObject) jArray.get(i));
							rbList.add(rb);
						}
						// The new list replaces the field only after every element has parsed, so
						// a JSONException mid-loop keeps the previous list.
						this.ringBoxList = rbList;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					JSONArray jArray = json.optJSONArray("colorRingList");
					if(jArray!=null){
						int lenth = jArray.length();
						List<ColorRing> crList = new ArrayList<ColorRing>();
						for(int i=0;i<lenth;i++){
							ColorRing cr = new ColorRing();
							cr.fromJSON((JSONObject) jArray.get(i));
							crList.add(cr);
						}
						this.colorRingList = crList;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		}
		
		
		
		
	}
}
