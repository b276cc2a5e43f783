package com.valdanor.sunpercandy;

import android.view.View;
import android.widget.PopupWindow;

/** A PopupWindow holding the given view, with the calls the game makes on it. */
public class CmPopupWindow {
	final PopupWindow window;

	public CmPopupWindow(View contentView, int width, int height, boolean focusable, int animationStyle) {
		window = new PopupWindow(contentView, width, height, focusable);
		window.setAnimationStyle(animationStyle);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
