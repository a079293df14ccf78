package com.telmerex.net.imusic.element;

/**
 * 可更新的模块（get_update）
 */
public class ModuleInfo extends ResBase {
}
