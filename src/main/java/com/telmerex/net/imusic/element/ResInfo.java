package com.telmerex.net.imusic.element;

/**
 * 首页资源（CmdGetRoot）
 */
public class ResInfo extends ResBase {
}
