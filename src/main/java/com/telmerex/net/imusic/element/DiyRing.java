package com.telmerex.net.imusic.element;

/**
 * DIY彩铃（cr_diy_list）
 */
public class DiyRing extends ResBase {
}
