package com.telmerex.net.imusic.element;

/**
 * 意见的回复（get_advise_reply_list）
 */
public class AdviseReply extends ResBase {
}
