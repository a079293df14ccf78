package com.telmerex.pay;

import android.text.TextUtils;

/**
 * Reads the result string that PayTask.pay returns, "resultStatus={9000};memo={...};result={...}":
 * resultStatus is "9000" once the order is paid.
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus={") && resultParam.endsWith("}")) {
				resultStatus = resultParam.substring("resultStatus={".length(), resultParam.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
