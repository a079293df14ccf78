package com.telmerex.net.imusic.element;

/**
 * 插件（user_authorize的pluginList，get_plugin、get_plugin_list的结果）
 */
public class Plugin extends ResBase {
}
