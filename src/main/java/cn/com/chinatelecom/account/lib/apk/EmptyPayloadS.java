package cn.com.chinatelecom.account.lib.apk;

import java.io.Serializable;

public class EmptyPayloadS implements Serializable {
	// Empty Class
}
