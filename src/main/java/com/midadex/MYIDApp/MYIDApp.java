/*
 * Drives an applet on a SIM card through the Android OMAPI secure-element service, answering each
 * call with a short hex status string. Func8 must come first to create the shared SEService; once
 * it is connected, Func1 picks a reader, opens the session and checks that the applet can be
 * selected. Each command method then copies the header template into the shared buffer, sets INS,
 * P1–P3 and the data bytes, and passes the buffer to transmitOnLogicalChannel. That method opens a
 * fresh logical channel on the session for the one APDU and closes it afterwards. Func9 shuts the
 * service down.
 */
package com.midadex.MYIDApp;

import android.content.Context;
import android.util.Log;

import android.se.omapi.Channel;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.Session;

public class MYIDApp implements SEService.OnConnectedListener {
  /**
   * Static, so every instance shares the one service that Func8 creates and Func9 shuts down.
   */
  private static SEService seService;
  /**
   * Opened by Func1 and used for every later channel; until then channel opening fails and
   * commands return "03".
   */
  private Session session;
  private Channel channel;
  private Context context;
  private String name;
  private boolean connected;
  // 5 header bytes, 255 data bytes and the Le byte
  private byte[] buffer = new byte[261];

  /**
   * Template copied into the buffer by every command: CLA 0x90, INS 0x01, P1 and P2 zero, Lc 6.
   * Callers then overwrite INS and usually Lc.
   */
  private byte[] header = new byte[] {
      (byte) 0x90, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x06
  };
  /**
   * Applet identifier passed to each openLogicalChannel call, so every channel selects the applet
   * anew.
   */
  private byte[] aid = new byte[] {
      (byte) 0xD1, (byte) 0x56, (byte) 0x00, (byte) 0x00, (byte) 0x40,
      (byte) 0x10, (byte) 0x00, (byte) 0x13, (byte) 0x59, (byte) 0x00,
      (byte) 0x02, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00,
      (byte) 0x00
  };

  public MYIDApp (Context context) {
    this.context = context;
  }

  /**
   * Ceiling of half for non-negative values, e.g. 5 gives 3 and 4 gives 2; the Func6/Func7 methods
   * use it to derive Le.
   */
  private static byte halfRoundUp (byte num) {
    if ((byte) (num % 2) == 0) return (byte) (num / 2);
    else return (byte) (num/2 + 1);
  }

  /**
   * Returns "04" if the transmit throws and the status word as lowercase hex (e.g. "6a82") if it
   * is not 9000. With status 9000, INS 0x01 or 0x11 returns plain "00", queryMode 0 returns "00"
   * plus hex text of the payload, and any other mode copies the payload into out and returns "00".
   */
  private static String transmitApdu (Channel channel, byte[] data,
                                      int len, byte[] out, int out_off,
                                      byte queryMode) {
    // The request is a copy, so callers may pass the same buffer as both request and out.
    byte[] request = new byte[len];
    byte[] response = null;
    String result = "00";

    CommonApi.memcopy(data, (short) 0x0000, request, (short) 0x0000, (short) len);
    try {
      Log.i("myID:", "Send myID APDU command");
      response = channel.transmit(request);
    } catch (Exception e) {
      Log.i("myID:", "Send myID APDU command error");
      return "04";
    }
    int sw = CommonApi.getStatusWord(response);

    if (sw != 0x9000) {
      result = Integer.toHexString(sw);
    } else if (data[1] == (byte) 0x01 || data[1] == (byte) 0x11) {
      return result;
    } else if (queryMode == 0) {
      // Two hex characters per payload byte, e.g. a 4-byte payload keeps 8 characters.
      short str_len = (short) ((response.length - 2) << 1);
      result = "00" + CommonApi.toHexString(response).substring(0, str_len);
    } else {
      CommonApi.memcopy(response, (short) 0, out,
                        (short) out_off, (short) (response.length - 2));
    }

    return result;
  }

  /**
   * Opens a channel per APDU and closes it afterwards; "03" means the channel could not be opened,
   * e.g. before Func1 has opened the session.
   */
  private String transmitOnLogicalChannel (byte[] request,
                                           int length, byte[] response,
                                           int out_off, byte queryFlag) {
    try {
      channel = session.openLogicalChannel(aid);
    } catch (Exception e) {
      Log.e("myID:", "Channel Error occured: ", e);
      return "03";
    }

    String result = transmitApdu(channel, request, length, response,
                                 out_off, queryFlag);
    channel.close();

    return result;
  }

  /**
   * Parses each pair of hex characters into one byte from offset on, e.g. "0A1B" at offset 5 sets
   * buffer[5]=0x0A and buffer[6]=0x1B. The string must have an even length, and a non-hex
   * character makes Integer.parseInt throw NumberFormatException.
   */
  private static void writeHexToBytes (String params, byte[] buffer, short offset) {
    if (buffer.length >= params.length() / 2) {
      StringBuffer temp_string = new StringBuffer(2);
      int i, len;
      for (i = 0, len = 0; i < params.length(); i += 2, len++) {
        temp_string.insert(0, params.charAt(i));
        temp_string.insert(1, params.charAt(i + 1));
        buffer[len + offset] = (byte) Integer.parseInt(temp_string.toString(), 16);
        temp_string.delete(0, 2);
      }
    }
  }

  private boolean createSEService () {
    boolean result = false;
    try {
      Log.i("myID:", "creating SEService object");
      // The connection completes asynchronously, with onConnected as the callback, so Func1 checks
      // isConnected before using it.
      seService = new SEService(context, context.getMainExecutor(), this);
      result = true;
    } catch (SecurityException e) {
      Log.e("myID:", "Exception: " + e.getMessage());
    } catch (Exception e) {
      Log.e("myID:", "Exception: " + e.getMessage());
    }
    return result;
  }

  /**
   * Returns "FE" for no reader or no reader whose name starts with sim, usim or uicc (any case),
   * "FD" if the session fails, "FF" if the channel fails, "01" if the select status is not 9000,
   * "EF" on other exceptions, else "00" plus the select response data as hex text.
   */
  private String selectAppletAndReadInfo () {
    Reader[] readers = null;
    short i;

    try {
      Log.i("myID:", "Retrieve available readers...");
      readers = seService.getReaders();
      if (!(readers.length > 0)) {
        return "FE";
      } else {
        for (i = 0; i < readers.length; i++) {
          if (readers[i].getName().regionMatches(true, 0, "sim", 0, 3) ||
              readers[i].getName().regionMatches(true, 0, "usim", 0, 4) ||
              readers[i].getName().regionMatches(true, 0, "uicc", 0, 4)) {
            break;
          }
        }
        // The loop ran to the end without a break, so no SIM-type reader was found.
        if (i == readers.length) {
          return "FE";
        }
      }

      Log.i("myID:", "Create Session from the first reader...");
      try {
        // The session stays open for all later commands, unlike the channel below.
        session = readers[i].openSession();
      } catch (Exception e) {
        return "FD";
      }

      try {
        Log.i("myID:", "Create logical channel within the session...");

        try {
          channel = session.openLogicalChannel(aid);
        } catch (Exception e) {
          Log.e("myID:", "Channel Error occured: ", e);
          return "FF";
        }
        byte[] selectResponse = channel.getSelectResponse();
        int sw = CommonApi.getStatusWord(selectResponse);
        channel.close();

        if (sw != 0x9000) {
          return "01";
        }

        short str_len = (short) ((selectResponse.length - 2) << 1);
        return "00" + CommonApi.toHexString(selectResponse).substring(0, str_len);
      } catch (Exception e) {
        return "EF";
      }
    } catch (Exception e2) {
      return "EF";
    }
  }

  /**
   * recv needs room for 10 bytes; the 5-byte APDU uses P3 0x0A as Le, and the reply payload is
   * copied into recv at recv_off.
   */
  public String F31 (byte[] recv, int recv_off) {
    if (recv.length - recv_off < 0x0A) {
      return "02";
    } else {
      System.arraycopy(header, 0, buffer, 0, 5);
      buffer[1] = 0x31;
      buffer[4] = 0x0A;
      return transmitOnLogicalChannel(buffer, 5, recv, recv_off, (byte) 1);
    }
  }

  /**
   * offset must be 8 hex characters (4 bytes) and len 6 (3 bytes): Lc 7, data at bytes 5–11, Le 4
   * at byte 12, 13 bytes in all; the 4-byte reply goes into recv.
   */
  public String F32 (String offset, String len, byte[] recv, int recv_off) {
    if (offset != null && len != null) {
      if (offset.length() == 8 && len.length() == 6) {
        if (recv.length - recv_off < 4) {
          return "02";
        } else {
          System.arraycopy(header, 0, buffer, 0, 5);
          buffer[1] = 0x32;
          buffer[4] = 0x07;
          writeHexToBytes(offset, buffer, (short) 5);
          writeHexToBytes(len, buffer, (short) 9);
          buffer[12] = 0x04;
          return transmitOnLogicalChannel(buffer, 13, recv, recv_off, (byte) 1);
        }
      } else {
        return "02";
      }
    } else {
      return "02";
    }
  }

  /**
   * id is 4 bytes at offset 5 and Le 0x84 (132) at byte 9. The reply lands in the buffer itself
   * and, only on "00", splits into 128 bytes for cert and 4 for data.
   */
  public String F33 (String id, byte[] cert, int cert_off,
                     byte[] data, int data_off) {
    if (id != null && id.length() == 8) {
      if (cert.length - cert_off < 128 || data.length - data_off < 4) {
        return "02";
      } else {
        System.arraycopy(header, 0, buffer, 0, 5);
        buffer[1] = 0x33;
        buffer[4] = 0x04;
        writeHexToBytes(id, buffer, (short) 5);
        buffer[9] = (byte) 0x84;
        String result = transmitOnLogicalChannel(buffer, 10, buffer, 0, (byte) 1);
        if (result.equalsIgnoreCase("00")) {
          System.arraycopy(buffer, 0, cert, cert_off, 128);
          System.arraycopy(buffer, 128, data, data_off, 4);
        }
        return result;
      }
    } else {
      return "02";
    }
  }

  /**
   * Lc 0x87 (135) covers the 4 mode bytes at 5–8, 128 bytes taken from out1 at 9–136 and 3 bytes
   * parsed from data at 137–139. Le 0x8C (140) gives 8 bytes for out2, 128 for out3 and 4 for
   * out4, copied only on "00".
   */
  public String F34 (String mode, String data, byte[] out1, int out1_off,
                     byte[] out2, int out2_off, byte[] out3, int out3_off,
                     byte[] out4, int out4_off) {
    if (mode == null || mode.length() != 8) {
      return "02";
    }

    if (out1.length - out1_off < 128 || out2.length - out2_off < 8
        || out3.length - out3_off < 128 || out4.length - out4_off < 0x04) {
      return "02";
    } else {
      System.arraycopy(header, 0, buffer, 0, 5);
      buffer[1] = 0x34;
      buffer[4] = (byte) 0x87;  // LC
      writeHexToBytes(mode, buffer, (short) 5);
      System.arraycopy(out1, out1_off, buffer, 9, 128);
      writeHexToBytes(data, buffer, (short) 137);
      buffer[140] = (byte) 0x8C;  // Le byte
      String result = transmitOnLogicalChannel(buffer, 141, buffer, 0, (byte) 1);
      if (result.equalsIgnoreCase("00")) {
        System.arraycopy(buffer, 0, out2, out2_off, 8);
        System.arraycopy(buffer, 8, out3, out3_off, 128);
        System.arraycopy(buffer, 136, out4, out4_off, 4);
      }
      return result;
    }
  }

  // Sends the file in frames of 248 bytes; only the last frame carries Le
  public String F35 (String offset, String len, byte[] file, int file_off,
                     int filelen, byte[] data, int data_off) {
    // Each frame is 12 bytes of header, offset and len followed by file data; full frames carry
    // 248 data bytes, so Lc 0xFF counts 7 + 248 and the request is 260 bytes.
    if (offset == null || offset.length() != 8
        || len == null || len.length() != 6) {
      return "02";
    } else if (filelen <= 0 || data.length - data_off < 4) {
      return "02";
    } else {
      System.arraycopy(header, 0, buffer, 0, 5);
      writeHexToBytes(offset, buffer, (short) 5);
      writeHexToBytes(len, buffer, (short) 9);

      // For filelen 600: 2 full frames, remainder 104, so 3 frames with the last at index 2. For
      // filelen 496 the remainder is 0, so 2 frames and the last is index 1.
      int total_frames_num = filelen / 0xF8;
      int remainder = filelen % 0xF8;
      int last_frame_number = total_frames_num;
      if (remainder != 0) {
        total_frames_num += 1;
      } else {
        last_frame_number -= 1;
      }

      buffer[1] = 0x35;
      String result = "01";
      for (int i = 0, datalen = 0, flen_this = 0, buffer_len = 0;
           i < total_frames_num; i++) {
        // P1 holds the frame index; the last frame also sets bit 0x80.
        buffer[2] = (byte) i;
        buffer[3] = 0x00;
        buffer[4] = (byte) 0xFF;  // Lc
        flen_this = 0xF8;
        if (i == last_frame_number) {
          buffer[2] = (byte) (buffer[2] | 0x80);
          if (remainder != 0) {
            // Lc counts the 7 offset and len bytes plus the remainder, e.g. 104 + 7 = 111 with a
            // 117-byte request and Le at byte 116. With no remainder, the last frame keeps 248
            // bytes, the request is 261 bytes and Le goes at byte 260.
            buffer[4] = (byte) (remainder + 7);
            flen_this = remainder;
          }
          buffer_len = flen_this + 13;
          buffer[buffer_len - 1] = 0x04;  // Le byte
        } else {
          buffer_len = 260;
        }
        System.arraycopy(file, file_off + datalen, buffer, 12, flen_this);
        datalen += flen_this;
        // Each frame's 4-byte reply is written to the same place in data, so only the last reply
        // remains; the first failing status is returned at once.
        result = transmitOnLogicalChannel(buffer, buffer_len, data, data_off, (byte) 1);
        if (!result.equalsIgnoreCase("00")) {
          return result;
        }
      }
      return result;
    }
  }

  // Opens the applet on the first SIM reader and returns its select response
  public String Func1 () {
    String status = "FF";

    // seService is created by Func8; "FF" here means the service has not connected yet.
    if (seService.isConnected()) {
      status = selectAppletAndReadInfo();
    }

    return status;
  }

  /**
   * Offset and length are 3 bytes each; Lc stays 6 from the header, giving an 11-byte APDU. With
   * INS 0x01 a 9000 status returns plain "00" and the reply data is not returned.
   */
  public String Func2 (String readOffset, String readLen) {
    if (readOffset == null || readLen == null) {
      return "02";
    } else if(readOffset.length() != 6 || readLen.length() != 6) {
      return "02";
    } else {
      System.arraycopy(header, 0, buffer, 0, 5);
      buffer[1] = 0x01;
      writeHexToBytes(readOffset, buffer, (short) 5);
      writeHexToBytes(readLen, buffer, (short) 8);
      return transmitOnLogicalChannel(buffer, 11, null, 0, (byte) 0);
    }
  }

  // Reads the data length, then the data in frames of up to 256 bytes
  public String Func36 (String offset, byte[] bigfileLenData, int bigfileLenData_off,
                         byte[] dataPacket, int dataPacket_off, int[] bigfileLen,
                         int index) {
    // The first APDU (INS 0x77, Lc 4, Le 7) asks for the length record, which arrives in the
    // buffer at bytes 0–6.
    if (offset.length() != 8 || bigfileLenData.length - bigfileLenData_off < 4) {
      return "02";
    }
    System.arraycopy(header, 0, buffer, 0, 5);
    writeHexToBytes(offset, buffer, (short) 5);
    buffer[1] = 0x77;
    buffer[4] = 0x04;
    buffer[9] = 0x07;
    String result = transmitOnLogicalChannel(buffer, 10, buffer, 0, (byte) 1);
    if (!result.equalsIgnoreCase("00")) {
      return "03";
    } else if (buffer[0] == (byte) 0xFF) {
      return "01";
    }

    // Length is full frames times 256 plus the last frame's length, e.g. bytes 2 and 0x10 give
    // 528, read as 3 frames of 256, 256 and 16. If both are zero, no frames are sent and the
    // result stays "00".
    int frames_num_total = buffer[1] & 0x00FF;
    int lastFrame_len = buffer[2] & 0x00FF;
    bigfileLen[index] = (frames_num_total << 8) + lastFrame_len;
    if (dataPacket.length - dataPacket_off < bigfileLen[index]) {
      return "02";
    }
    System.arraycopy(buffer, 3, bigfileLenData, bigfileLenData_off, 4);
    if (lastFrame_len != 0) {
      frames_num_total += 1;
    }

    // The reply above overwrote the buffer, so the header and offset are rebuilt before the data
    // requests.
    System.arraycopy(header, 0, buffer, 0, 5);
    writeHexToBytes(offset, buffer, (short) 5);
    buffer[1] = 0x36;
    buffer[4] = (byte) 4;

    for (int i = 0, dataLen = 0; i < frames_num_total; i++) {
      buffer[2] = (byte) i;
      buffer[3] = (byte) 0x00;
      // Le 0 asks for a full 256-byte frame.
      buffer[9] = (byte) 0x00;  // Le byte

      // On the last frame P1 gets bit 0x80, and a short last frame puts its length in both P2 and
      // Le.
      if (i == frames_num_total - 1) {
        buffer[2] = (byte) (buffer[2] | 0x80);
        if (lastFrame_len != 0) {
          buffer[3] = (byte) lastFrame_len;
          buffer[9] = buffer[3];
          dataLen = buffer[9] & 0x00FF;
        } else {
          dataLen = 0x100;
        }
      } else {
        dataLen = 0x100;
      }
      result = transmitOnLogicalChannel(buffer, 10, dataPacket, dataPacket_off, (byte) 1);
      if (!result.equalsIgnoreCase("00")) {
        return result;
      }
      // Each frame's reply is appended after the last one by moving the destination offset by the
      // frame length.
      dataPacket_off += dataLen;
    }
    return result;
  }

  /**
   * Lc 0x1C (28) is 8 bytes card_id, 8 random, 4 one_time_id and the 8-byte time counter; Le 16 at
   * byte 33 makes a 34-byte APDU, and the reply comes back as hex text.
   */
  public String Func3_1 (String card_id, String random, String one_time_id) {
    if (card_id != null && random != null && one_time_id != null) {
      if (card_id.length() == 16 && random.length() == 16 && one_time_id.length() == 8) {
        System.arraycopy(header, 0, buffer, 0, 5);
        buffer[1] = 0x03;
        buffer[4] = (byte) 0x1C;
        writeHexToBytes(card_id, buffer, (short) 5);
        writeHexToBytes(random, buffer, (short) 13);
        writeHexToBytes(one_time_id, buffer, (short) 21);
        writeHexToBytes(CommonApi.getT1(), buffer, (short) 25);
        buffer[33] = 0x10;
        return transmitOnLogicalChannel(buffer, 34, null, 0, (byte) 0);
      } else {
        return "02";
      }
    } else {
      return "02";
    }
  }

  /**
   * Same as Func3_1 plus a 3-byte read offset, so Lc is 0x1F (31), Le sits at byte 36 and the APDU
   * is 37 bytes.
   */
  public String Func3_2 (String card_id, String random, String one_time_id, String readOffset) {
    if (card_id != null && random != null && one_time_id != null && readOffset != null) {
      if (card_id.length() == 16 && random.length() == 16 &&
          one_time_id.length() == 8 && readOffset.length() == 6) {
        System.arraycopy(header, 0, buffer, 0, 5);
        buffer[1] = 0x02;
        buffer[4] = (byte) 0x1F;
        writeHexToBytes(card_id, buffer, (short) 5);
        writeHexToBytes(random, buffer, (short) 13);
        writeHexToBytes(one_time_id, buffer, (short) 21);
        writeHexToBytes(CommonApi.getT1(), buffer, (short) 25);
        writeHexToBytes(readOffset, buffer, (short) 33);
        buffer[36] = 0x10;
        return transmitOnLogicalChannel(buffer, 37, null, 0, (byte) 0);
      } else {
        return "02";
      }
    } else {
      return "02";
    }
  }

  /**
   * data is 20 bytes (Lc 0x14) at bytes 5–24 with Le 16 at byte 25.
   */
  public String Func4_1 (String data) {
    if (data == null) {
      return "02";
    } else if (data.length() != 40) {
      return "02";
    } else {
      System.arraycopy(header, 0, buffer, 0, 5);
      buffer[1] = 0x05;
      buffer[4] = 0x14;
      writeHexToBytes(data, buffer, (short) 5);
      buffer[25] = 0x10;
      return transmitOnLogicalChannel(buffer, 26, null, 0, (byte) 0);
    }
  }

  /**
   * 20 bytes of id1 plus a 3-byte offset give Lc 0x17 (23); Le 16 goes at byte 28.
   */
  public String Func4_2 (String id1, String readOffset) {
    if (id1 != null && readOffset != null) {
      if (readOffset.length() == 6 && id1.length() == 40) {
        System.arraycopy(header, 0, buffer, 0, 5);
        buffer[1] = 0x04;
        buffer[4] = 0x17;
        writeHexToBytes(id1, buffer, (short) 5);
        writeHexToBytes(readOffset, buffer, (short) 25);
        buffer[28] = 0x10;
        return transmitOnLogicalChannel(buffer, 29, null, 0, (byte) 0);
      } else {
        return "02";
      }
    } else {
      return "02";
    }
  }

  /**
   * Same layout as Func4_1 with INS 0x13 and Le 0x8C (140).
   */
  public String Func5_1 (String data) {
    if (data == null) {
      return "02";
    } else if (data.length() != 40) {
      return "02";
    } else {
      System.arraycopy(header, 0, buffer, 0, 5);
      buffer[1] = 0x13;
      buffer[4] = 0x14;
      writeHexToBytes(data, buffer, (short) 5);
      buffer[25] = (byte) 0x8C;
      return transmitOnLogicalChannel(buffer, 26, null, 0, (byte) 0);
    }
  }

  /**
   * Same layout as Func4_2 with INS 0x12 and Le 0x8C (140).
   */
  public String Func5_2 (String id1, String readOffset) {
    if (id1 != null && readOffset != null) {
      if (readOffset.length() == 6 && id1.length() == 40) {
        System.arraycopy(header, 0, buffer, 0, 5);
        buffer[1] = 0x12;
        buffer[4] = 0x17;
        writeHexToBytes(id1, buffer, (short) 5);
        writeHexToBytes(readOffset, buffer, (short) 25);
        buffer[28] = (byte) 0x8C;
        return transmitOnLogicalChannel(buffer, 29, null, 0, (byte) 0);
      } else {
        return "02";
      }
    } else {
      return "02";
    }
  }

  /**
   * len is one hex digit sent as a byte after the 8-byte time counter (Lc 9). Le is half of it,
   * rounded up, plus 12, e.g. "7" gives 4 + 12 = 16.
   */
  public String Func6_1 (String len) {
    String null_str = "0";
    String In_out_str = null_str + len;
    if (len == null) {
      return "02";
    } else if (len.length() != 1) {
      return "02";
    } else {
      System.arraycopy(header, 0, buffer, 0, 5);
      buffer[1] = 0x21;
      buffer[4] = 0x09;
      writeHexToBytes(CommonApi.getT1(), buffer, (short) 5);
      writeHexToBytes(In_out_str, buffer, (short) 13);
      buffer[14] = (byte) (halfRoundUp(buffer[13]) + 12);
      In_out_str = transmitOnLogicalChannel(buffer, 15, null, 0, (byte) 0);
      // For len 5 or 7, when more than a status code comes back, the first character of the
      // returned string is dropped.
      if (In_out_str.length() > 2 && (len.equalsIgnoreCase("5") || len.equalsIgnoreCase("7"))) {
        In_out_str = In_out_str.substring(1);
      }
      return In_out_str;
    }
  }

  /**
   * Like Func6_1 with a 3-byte read offset after the length byte, so Lc is 0x0C (12) and Le sits
   * at byte 17.
   */
  public String Func6_2 (String len, String readOffset) {
    String null_str = "0";
    String In_out_str = null_str + len;
    if (len == null || readOffset == null) {
      return "02";
    } else if (readOffset.length() != 6 || len.length() != 1) {
      return "02";
    } else {
      System.arraycopy(header, 0, buffer, 0, 5);
      buffer[1] = 0x20;
      buffer[4] = 0x0C;
      writeHexToBytes(CommonApi.getT1(), buffer, (short) 5);
      writeHexToBytes(In_out_str, buffer, (short) 13);
      writeHexToBytes(readOffset, buffer, (short) 14);
      buffer[17] = (byte) (halfRoundUp(buffer[13]) + 12);
      In_out_str = transmitOnLogicalChannel(buffer, 18, null, 0, (byte) 0);
      if (In_out_str.length() > 2 && (len.equalsIgnoreCase("5") || len.equalsIgnoreCase("7"))) {
        In_out_str = In_out_str.substring(1);
      }
      return In_out_str;
    }
  }

  /**
   * etsData is 4–8 hex characters sent after the time counter; the length byte follows it and Le
   * comes after that. For 3 ETS bytes: Lc 12, length byte at 16, Le at 17, 18 bytes in all.
   */
  public String Func7_1 (String len, String etsData) {
    String null_str = "0";
    String In_out_str = null_str + len;

    if (len == null || etsData == null) {
      return "02";
    } else if (etsData.length() > 8 || etsData.length() < 4 || len.length() != 1) {
      return "02";
    } else {
      int ETS_datalen = etsData.length() / 2;

      // An odd-length string gets a leading "0", e.g. "12345" becomes "012345", 3 bytes.
      if (etsData.length() % 2 != 0) {
        etsData = null_str + etsData;
        ETS_datalen++;
      }
      System.arraycopy(header, 0, buffer, 0, 5);
      buffer[1] = 0x23;
      buffer[4] = (byte) (ETS_datalen + 0x09);
      writeHexToBytes(CommonApi.getT1(), buffer, (short) 5);
      writeHexToBytes(etsData, buffer, (short) 13);
      writeHexToBytes(In_out_str, buffer, (short) (13 + ETS_datalen));
      buffer[14 + ETS_datalen] = (byte) (halfRoundUp(buffer[13 + ETS_datalen]) + 12);
      In_out_str = transmitOnLogicalChannel(buffer, ETS_datalen + 15, null, 
                                            0, (byte) 0);
      if (In_out_str.length() > 2 && (len.equalsIgnoreCase("5") || len.equalsIgnoreCase("7"))) {
        In_out_str = In_out_str.substring(1);
      }
      return In_out_str;
    }
  }

  /**
   * Like Func7_1 with a 3-byte read offset after the length byte, so Lc is ETS length + 12 and Le
   * sits at byte 17 + ETS length.
   */
  public String Func7_2 (String len, String readOffset, String etsData) {
    String null_str = "0";
    String In_out_str = null_str + len;

    if (len == null || etsData == null || readOffset == null) {
      return "02";
    } else if (etsData.length() > 8 || etsData.length() < 4 || 
        readOffset.length() != 6 || len.length() != 1) {
      return "02";
    } else {
      int ETS_datalen = etsData.length() / 2;
      if (etsData.length() % 2 != 0) {
        etsData = null_str + etsData;
        ETS_datalen++;
      }
      System.arraycopy(header, 0, buffer, 0, 5);
      buffer[1] = 0x22;
      buffer[4] = (byte) (ETS_datalen + 0x0C);
      writeHexToBytes(CommonApi.getT1(), buffer, (short) 5);
      writeHexToBytes(etsData, buffer, (short) 13);
      writeHexToBytes(In_out_str, buffer, (short) (13 + ETS_datalen));
      writeHexToBytes(readOffset, buffer, (short) (14 + ETS_datalen));
      buffer[17 + ETS_datalen] = (byte) (halfRoundUp(buffer[13 + ETS_datalen]) + 12);
      In_out_str = transmitOnLogicalChannel(buffer, ETS_datalen + 18, null,
                                            0, (byte) 0);
      if (In_out_str.length() > 2 && (len.equalsIgnoreCase("5") || len.equalsIgnoreCase("7"))) {
        In_out_str = In_out_str.substring(1);
      }
      return In_out_str;
    }
  }

  // Creates the SE service connection
  public String Func8 () {
    boolean result = createSEService();
    // "01" means constructing the service threw; "00" does not mean the service is connected yet.
    if (!result) {
      return "01";
    } else {
      return "00";
    }
  }

  // Shuts down the SE service connection
  public void Func9 () {
    // Skips the shutdown when Func8 never ran or the service is not connected.
    if (seService != null && seService.isConnected()) {
      seService.shutdown();
    }
  }

  /**
   * Only logs; Func1 checks isConnected itself rather than waiting for this callback.
   */
  public void onConnected () {
    Log.i("myID:", "seviceConnected() ok");
  }

}
