/*
 * Queues short messages with an optional image and intent, then shows them as temporary views
 * inside a container. push appends a Bubble to the shared pendingBubbles list and sends a local
 * ACTION_UPDATE broadcast. display then inflates one themed view per queued bubble, wires its
 * click and timed removal, and empties the queue. Bubbles pushed before a display call are shown
 * by that call, and each queued bubble is shown once.
 */
package com.aldenor.orpheodroidui.scenarios;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidui.R;

import java.util.ArrayList;
import java.util.List;

public class BubbleManager {
	/**
	 * Time in milliseconds before a displayed bubble is removed on its own.
	 */
	private static final long BUBBLE_DELAY = 5000;

	/**
	 * Broadcast action sent on each push, so a listener knows new bubbles are waiting for display.
	 */
	public static final String ACTION_UPDATE = BubbleManager.class.getCanonicalName() + ".UPDATE";
	/**
	 * Single shared queue that every pusher and display call use.
	 */
	public static BubbleManager instance = new BubbleManager();

	private final List<Bubble> pendingBubbles = new ArrayList<>();

	private BubbleManager() {
	}

	/**
	 * The container must already have a LayoutTransition, since its animators are replaced here.
	 * Bubbles slide in from the left edge and slide back out; for a width of 1080, x goes from
	 * -1080 to 0 when appearing and from 0 to -1080 when leaving.
	 */
	synchronized public void display(Context context, ViewGroup bubbleContainer) {
		float w = bubbleContainer.getWidth();
		LayoutTransition transition = bubbleContainer.getLayoutTransition();
		transition.setAnimator(LayoutTransition.APPEARING, ObjectAnimator.ofFloat(null, "x", -w, 0));
		bubbleContainer.getLayoutTransition().setAnimator(LayoutTransition.DISAPPEARING, ObjectAnimator.ofFloat(null, "x", 0, -w));

		for (Bubble bubble : pendingBubbles) {
			View bubbleView = LayoutInflater.from(context).inflate(R.layout.view_bubble, bubbleContainer, false);
			TextView textView = bubbleView.findViewById(R.id.bubble_text);
			textView.setText(bubble.text);
			bubbleContainer.addView(bubbleView);

			if (bubble.image != null) {
				ImageView imageView = bubbleView.findViewById(R.id.bubble_image);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(bubble.image);
			}

			// Tint and text colour are applied only when the theme defines them; otherwise the
			// layout's own colours stay.
			if (ThemeManager.getInstance().getProperty("theme_nav_bar_bg_color") != null) {
				DrawableCompat.setTint(bubbleView.getBackground(), ThemeManager.getInstance().getProperty("theme_nav_bar_bg_color") );
			}

			if (ThemeManager.getInstance().getProperty("theme_nav_bar_text_color") != null) {
				textView.setTextColor(ThemeManager.getInstance().getProperty("theme_nav_bar_text_color"));
			}

			// A tap dismisses the bubble at once and opens its intent when one was given.
			bubbleView.setOnClickListener(view -> {
				bubbleContainer.removeView(view);
				if(bubble.intent != null) {
					context.startActivity(bubble.intent);
				}
			});

			// Removal after BUBBLE_DELAY is scheduled whether or not the bubble is tapped first.
			bubbleContainer.postDelayed(() -> bubbleContainer.removeView(bubbleView), BUBBLE_DELAY);
		}

		// Clearing after the loop means a later display call does not show the same bubbles again.
		pendingBubbles.clear();
	}

	/**
	 * Queues a bubble and notifies listeners through a local broadcast so that it gets displayed.
	 */
	public void push(final Context context, final String msg, final Drawable image, final Intent intent) {
		pendingBubbles.add(new Bubble(msg, image, intent));
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_UPDATE));
	}

	public static class Bubble {
		public final String text;
		public final Drawable image;
		public final Intent intent;

		public Bubble(final String text, final Drawable image, final Intent intent) {
			this.text = text;
			this.image = image;
			this.intent = intent;
		}
	}
}
