package com.telmerex.net.imusic.element;

/**
 * 模块（get_module、get_module_list）
 */
public class Module extends ResBase {
}
