package com.telmerex.net.imusic.element;

/**
 * DIY彩铃的发音人
 */
public class Speaker extends ResBase {
}
