/*
 * Player states, each able to say whether a method name may be called in that state, and
 * parcelable by name. statusMap lists, for each gated method, the states in which it may run;
 * names absent from the map are allowed in every state, so calls such as getBuffer or
 * setPlayerStatus are never blocked. writeToParcel writes the constant's name and readFromParcel
 * rebuilds it with valueOf, so both sides depend on the constant names staying the same.
 */
package com.telmerex.music;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放器状态声明
 */
public enum Status implements Parcelable{

    idle,
    initialized,
    preparing,
    started,
    paused,
    stopped,
    prepared,
    end,
    error,
    playbackCompleted;
	
	/**
	 * Keyed by method name rather than by signature, so both setDataSource overloads share the
	 * idle-only rule.
	 */
	private final static Map<String, List<Status>> statusMap = new HashMap<String, List<Status>>();
	
	static {
		statusMap.put("attachAuxEffect", 
				Arrays.asList(initialized, prepared, started, paused, stopped, playbackCompleted));
		statusMap.put("getCurrentPosition", 
				Arrays.asList(idle, initialized, prepared, started, paused, stopped, playbackCompleted));
		statusMap.put("getDuration", 
				Arrays.asList(prepared, started, paused, stopped, playbackCompleted));
		statusMap.put("getVideoHeight", 
				Arrays.asList(idle, initialized, prepared, started, paused, stopped, playbackCompleted));
		statusMap.put("getVideoWidth", 
				Arrays.asList(idle, initialized, prepared, started, paused, stopped, playbackCompleted));
		statusMap.put("isPlaying", 
				Arrays.asList(idle, initialized, prepared, started, paused, stopped, playbackCompleted));
		statusMap.put("pause", 
				Arrays.asList(started, paused));
		// Since prepare leads to prepared and prepareAsync leads to preparing, neither state is
		// listed here, and so a second prepare call in a row is refused.
		statusMap.put("prepare", 
				Arrays.asList(initialized, stopped));
		statusMap.put("prepareAsync", 
				Arrays.asList(initialized, stopped));
		statusMap.put("reset", 
				Arrays.asList(idle, initialized, prepared, started, paused, stopped, playbackCompleted, error));
		statusMap.put("seekTo", 
				Arrays.asList(prepared, started, paused, playbackCompleted));
		statusMap.put("setAudioSessionId", 
				Arrays.asList(idle));
		statusMap.put("setAudioStreamType", 
				Arrays.asList(idle, initialized, stopped, prepared, started, paused, playbackCompleted));
		statusMap.put("setDataSource", 
				Arrays.asList(idle));
		statusMap.put("setLooping", 
				Arrays.asList(idle, initialized, stopped, prepared, started, paused, playbackCompleted));
		statusMap.put("setVolume", 
				Arrays.asList(idle, initialized, stopped, prepared, started, paused, playbackCompleted));
		// start is refused while the status is preparing; it needs prepared or a later playing
		// state.
		statusMap.put("start", 
				Arrays.asList(prepared, started, paused, playbackCompleted));
		// stop is the only listed method besides none other that accepts preparing, so an
		// asynchronous prepare can still be stopped.
		statusMap.put("stop", 
				Arrays.asList(preparing, prepared, started, stopped, paused, playbackCompleted));
	} 
    
     @Override
     public int describeContents() {
         return 0;
     }


     @Override
     public void writeToParcel(Parcel dest, int flags) {
         dest.writeString(toString());
     }

     public static final Creator<Status> CREATOR = new Creator<Status>() {
         @Override
         public Status createFromParcel(Parcel source) {
             return Status.readFromParcel(source);
         }

         @Override
         public Status[] newArray(int size) {
             return new Status[size];
         }
     };

     public static Status readFromParcel(Parcel source) {
         String name = source.readString();
         // valueOf throws IllegalArgumentException for a name that matches no constant.
         return Status.valueOf(name);
     }

     public boolean allowable(String methodName){
    	 boolean flag = false;
    	 // Method names with no entry are allowed in any state.
    	 if(!statusMap.containsKey(methodName)){
    		 flag = true;
    	 } else {
    		 flag = statusMap.get(methodName).contains(this);
    	 }
    	 return flag;
     }
}
