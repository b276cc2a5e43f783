// Stand-in for the WeChat SDK's API: WeChat counts as installed when the package com.tencent.mm is.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean openWXApp();

	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
