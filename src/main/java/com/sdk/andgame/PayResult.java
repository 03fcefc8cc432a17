/*
 * Keeps only the resultStatus part of a raw pay answer, which getValue cuts out.
 */
package com.sdk.andgame;

/**
 * Parses the pay answer resultStatus={...};result={...};memo={...}. A part that is missing
 * reads as null.
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
	}

	private static String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// 值里可能含有"}"，以"};"或最后一个"}"为结尾
		int end = content.indexOf("};", start);
		// Example: "resultStatus={9000};memo={}" ends at the first "};", giving 9000; "k={a}b}"
		// has none, so the last "}" ends it, giving a}b.
		return content.substring(start, end < 0 ? content.lastIndexOf("}") : end);
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
