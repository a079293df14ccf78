package com.telmerex.net.imusic.element;

/**
 * 用户的意见（get_advise_list）
 */
public class Advise extends ResBase {
}
