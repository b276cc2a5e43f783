// Stand-in for Egame's CheckTool (part of its billing SDK, not here): writes its start to the log.
package cn.play.dserv;

import android.content.Context;
import android.util.Log;

public class CheckTool {
	public static void init(Context context, String gameId, String channel) {
		Log.i("CheckTool", "init game " + gameId + " channel " + channel);
	}
}
