package cn.com.chinatelecom.account.lib.apk;

import java.io.Serializable;

public class EmptyPayloadQ implements Serializable {
	// Empty Class
}
