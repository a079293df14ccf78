package cn.com.chinatelecom.account.lib.apk;

import java.io.Serializable;

public class EmptyPayloadP implements Serializable {
	// Empty Class
}
