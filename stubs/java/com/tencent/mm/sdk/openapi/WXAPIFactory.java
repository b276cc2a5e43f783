// Stand-in for the WeChat SDK (not here): talks to the installed WeChat app (package com.tencent.mm) through intents.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
	public static final String WECHAT = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private Intent launchIntent() {
				return context.getPackageManager().getLaunchIntentForPackage(WECHAT);
			}

			@Override
			public boolean registerApp(String id) {
				// Only checks for a WeChat launch intent and ignores the id passed in, whereas the
				// real SDK registers the app id with WeChat.
				return launchIntent() != null;
			}

			@Override
			public boolean openWXApp() {
				Intent intent = launchIntent();
				if (intent != null) {
					context.startActivity(intent);
				}
				return intent != null;
			}

			@Override
			public int getWXAppSupportAPI() {
				try {
					return context.getPackageManager().getPackageInfo(WECHAT, 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					return 0;
				}
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Intent intent = launchIntent();
				if (intent == null) {
					return false;
				}
				Object media = req.message.mediaObject;
				intent.putExtra("appId", appId).putExtra("transaction", req.transaction).putExtra("scene", req.scene)
						.putExtra("title", req.message.title).putExtra("description", req.message.description)
						.putExtra("thumbData", req.message.thumbData);
				if (media instanceof WXTextObject) {
					intent.putExtra("text", ((WXTextObject) media).text);
				} else if (media instanceof WXWebpageObject) {
					intent.putExtra("webpageUrl", ((WXWebpageObject) media).webpageUrl);
				}
				context.startActivity(intent);
				return true;
			}
		};
	}
}
