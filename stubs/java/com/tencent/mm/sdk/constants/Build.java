// Stand-in for the WeChat SDK's constants (WeChat's SDK is not here).
package com.tencent.mm.sdk.constants;

public class Build {
	/** The lowest getWXAppSupportAPI() (here: WeChat's version code) that can share to the timeline. */
	public static final int TIMELINE_SUPPORTED_SDK_INT = 1000;
}
