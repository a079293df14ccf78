package com.telmerex.net.imusic.element;

/**
 * 应用评论（get_app_comment）
 */
public class AppComment extends ResBase {
}
