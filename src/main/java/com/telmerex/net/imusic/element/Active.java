package com.telmerex.net.imusic.element;

/**
 * 活动（get_active_list、get_active_info）
 */
public class Active extends ResBase {
}
