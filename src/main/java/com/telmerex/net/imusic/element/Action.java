package com.telmerex.net.imusic.element;

/**
 * user_authorize返回的动作（actionList）
 */
public class Action extends ResBase {
}
