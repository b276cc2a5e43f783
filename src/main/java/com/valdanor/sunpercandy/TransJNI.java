package com.valdanor.sunpercandy;

import android.app.Activity;

/** The bridge the game's native code reaches the activity through. */
public class TransJNI {
	public static Activity mactActivity;
}
