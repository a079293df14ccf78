/*
 * Declares cr_diy_ring_tts: the request carries speaker, text, background audio, rate, bitrate,
 * loudness and phone settings as strings, and the response returns resultAudioUrl.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.NetConfig;

public class CmdCrDiyRingTTS {

	public static final String cmdId = "cr_diy_ring_tts";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {

		public String SpeakerNo;
		public String tTSText;
		public String bgAudioUrl;
		public String speakerRate;
		public String audioBPS;
		public String speakerLoud;
		public String phoneNumber;
		/**
		 * Read from NetConfig, with null as the default, when the request object is built, so a
		 * session id stored later is not seen by an existing request.
		 */
		public String sessionID = NetConfig.getStringConfig("sessionId", null);
	}

	public static class Response extends ResponseHeader {

		public String resultAudioUrl;
	}
}
