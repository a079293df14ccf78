package cn.com.chinatelecom.account.lib.apk;

import java.io.Serializable;

public class EmptyPayloadR implements Serializable {
	// Empty Class
}
