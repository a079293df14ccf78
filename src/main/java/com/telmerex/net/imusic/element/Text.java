package com.telmerex.net.imusic.element;

/**
 * 文字资源，resType为3
 */
public class Text extends ResBase {
}
