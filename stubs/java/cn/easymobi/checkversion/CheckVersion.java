// Stand-in for the update check (no update server here): it finds no update.
package cn.easymobi.checkversion;

import android.content.Context;
import android.util.Log;

public class CheckVersion {
	private final Context context;

	public CheckVersion(Context context) {
		this.context = context;
	}

	public void Check() {
		Log.i("CheckVersion", "no update server here: " + context.getPackageName() + " is up to date");
	}
}
