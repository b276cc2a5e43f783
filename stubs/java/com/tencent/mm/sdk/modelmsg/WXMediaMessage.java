// Stand-in for the WeChat SDK's message: a WXTextObject or a WXWebpageObject with its title, description and thumbnail.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public final Object mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(Object mediaObject) {
		this.mediaObject = mediaObject;
	}
}
