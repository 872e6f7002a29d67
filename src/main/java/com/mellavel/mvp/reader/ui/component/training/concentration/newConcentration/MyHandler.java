package com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * A Handler whose waiting Runnables can be held back: pause() takes them back, keeping the delay
 * each had left, and resume() posts them again with that delay. Posts made while paused run as
 * usual.
 */
public class MyHandler extends Handler {

	private final List<Post> waiting = new ArrayList<>();
	private final List<Post> paused = new ArrayList<>();

	public MyHandler(Looper looper) {
		super(looper);
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		if (msg.getCallback() != null) {
			synchronized (this) {
				waiting.add(new Post(msg.getCallback(), uptimeMillis));
			}
		}
		return super.sendMessageAtTime(msg, uptimeMillis);
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (msg.getCallback() != null) {
			synchronized (this) {
				// Taken back by pause() after it left the queue: it runs after resume() instead.
				if (find(paused, msg.getCallback()) != null) {
					return;
				}
				waiting.remove(find(waiting, msg.getCallback()));
			}
		}
		super.dispatchMessage(msg);
	}

	public synchronized void pause() {
		long now = SystemClock.uptimeMillis();
		for (Post post : waiting) {
			removeCallbacks(post.runnable);
			paused.add(new Post(post.runnable, Math.max(0, post.time - now)));
		}
		waiting.clear();
	}

	public synchronized void resume() {
		for (Post post : paused) {
			postDelayed(post.runnable, post.time);
		}
		paused.clear();
	}

	private static Post find(List<Post> posts, Runnable runnable) {
		for (Post post : posts) {
			if (post.runnable == runnable) {
				return post;
			}
		}
		return null;
	}

	/** A Runnable with its uptime when waiting, or with its remaining delay when paused. */
	private static class Post {
		final Runnable runnable;
		final long time;

		Post(Runnable runnable, long time) {
			this.runnable = runnable;
			this.time = time;
		}
	}
}
