package com.telmerex.net.imusic.element;

/**
 * 订阅频道（get_subscribe_channel_list、save_subscribe_channel）
 */
public class Channel extends ResBase {
}
