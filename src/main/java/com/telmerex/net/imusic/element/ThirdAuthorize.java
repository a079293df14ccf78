package com.telmerex.net.imusic.element;

/**
 * 第三方帐号授权（get_third_authorize）
 */
public class ThirdAuthorize extends ResBase {
}
