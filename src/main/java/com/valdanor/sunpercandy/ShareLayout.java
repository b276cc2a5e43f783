/*
 * Builds a share panel from the installed activities that accept an ACTION_SEND intent of type
 * text/plain. Each app gets a button tagged with its ResolveInfo, and a final untagged button
 * closes the panel. A click on a tagged button starts that app with the current content as
 * EXTRA_TEXT. Every click, shared or not, ends by calling the listener's onClose.
 */
package com.valdanor.sunpercandy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

/** The share panel: one button for each installed app that takes a shared text, and a close button. */
public class ShareLayout extends LinearLayout implements View.OnClickListener {
	public interface OnShareOperListener {
		void onClose();
	}

	private final List<ResolveInfo> apps;
	private OnShareOperListener listener;
	private String content;

	public ShareLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		content = context.getString(R.string.share_content);
		PackageManager pm = context.getPackageManager();
		// The app list is queried once, here, so apps installed later appear only in a new
		// ShareLayout.
		apps = pm.queryIntentActivities(shareIntent(), 0);
		for (ResolveInfo app : apps) {
			addButton(app.loadLabel(pm)).setTag(app);
		}
		// This button has no tag, so onClick only closes the panel for it.
		addButton("关闭");
	}

	private Button addButton(CharSequence text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		addView(button);
		return button;
	}

	private static Intent shareIntent() {
		return new Intent(Intent.ACTION_SEND).setType("text/plain");
	}

	/**
	 * anchor is not used; the panel is worth showing only when at least one app was found.
	 */
	public boolean isNeedShow(View anchor) {
		return !apps.isEmpty();
	}

	public void setOnOperListener(OnShareOperListener listener) {
		this.listener = listener;
	}

	/** The text to share; null keeps the default one. */
	public void setSpecialContent(String specialContent) {
		if (specialContent != null) {
			content = specialContent;
		}
	}

	@Override
	public void onClick(View v) {
		ResolveInfo app = (ResolveInfo) v.getTag();
		if (app != null) {
			getContext().startActivity(shareIntent().putExtra(Intent.EXTRA_TEXT, content)
					.setClassName(app.activityInfo.packageName, app.activityInfo.name));
		}
		// Runs for every button, with no null check, so setOnOperListener must be called before
		// any click.
		listener.onClose();
	}
}
