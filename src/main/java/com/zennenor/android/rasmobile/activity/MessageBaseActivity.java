/*
 * Gives activities a process-wide publish and subscribe channel. Each instance registers itself by
 * hash code in onCreate and subscribes to integer message ids. broadcast then posts handleMessage
 * to the Handler of every subscriber. The static synchronized broadcast and the
 * synchronized(MessageBaseActivity.class) blocks use the same class monitor, so all registry reads
 * and writes are serialized.
 */
package com.zennenor.android.rasmobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;

import com.zennenor.android.rasmobile.activity.command.HandlerProvider;

import java.util.HashSet;
import java.util.Set;

public abstract class MessageBaseActivity extends BaseActivity implements HandlerProvider {

	protected static final String MESSAGE_TAG = "MessageBaseActivity";
	
	// Live activities keyed by hash code, and the hash codes subscribed to each message id
	private static class ActivityRegistry {
		public static SparseArray<HandlerProvider> activities = new SparseArray<HandlerProvider>();
		public static SparseArray<Set<Integer>> subscribers = new SparseArray<Set<Integer>>();
	}
	
	/**
	 * Made when the activity is constructed, so it posts to that thread's looper.
	 */
	private Handler handler = new Handler();
	
	// Posts the message to the handler of every activity subscribed to this id
	public static synchronized void broadcast(final int messageHostId, final Bundle data) {
		Set<Integer> ids = ActivityRegistry.subscribers.get(messageHostId);
		if(ids == null) {
			return;
		}else {
			for(Integer id : ids) {
				final HandlerProvider activity = ActivityRegistry.activities.get(id);
				if(activity == null) {
					continue;
				}
				
				// Delivery is deferred to each subscriber's own Handler, and every subscriber
				// receives the same Bundle object.
				activity.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						((MessageBaseActivity)activity).handleMessage(messageHostId, data);
					}
				});
				
			}
		}
	}
	
	public void subscribe(int messageHostId) {
		synchronized (MessageBaseActivity.class) {
			Set<Integer> ids = ActivityRegistry.subscribers.get(messageHostId);
			if(ids == null) {
				ids = new HashSet<Integer>();
			}
			// The ids form a set, so subscribing twice to the same message id has no extra effect.
			ids.add(this.hashCode());
			ActivityRegistry.subscribers.put(messageHostId, ids);
		}
	}
	
	public abstract void handleMessage(int messageHostId, Bundle data);
	
	public void unsubscribe(int messageHostId) {
		synchronized (MessageBaseActivity.class) {
			Set<Integer> ids = ActivityRegistry.subscribers.get(messageHostId);
			if(ids == null) {
				return;
			}else {
				ids.remove(this.hashCode());
				// An empty set is deleted, so broadcast finds null and returns early.
				if(ids.isEmpty()) {
					ActivityRegistry.subscribers.delete(messageHostId);
				}
			}
		}
	}
	
	public abstract void initHeader();	

	protected abstract void unsubscribeAll();
	
	@Override
	public final Handler getHandler() {
		return handler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (MessageBaseActivity.class) {
			// The activity is registered before initHeader subscribes it, so broadcasts can find
			// it at once.
			ActivityRegistry.activities.put(this.hashCode(), this);
		}
		
		initHeader();
		
	}
	
	@Override
	protected void onDestroy() {
		
		// Subscriptions are removed before deregistration; a broadcast that finds an id with no
		// registered activity skips it.
		unsubscribeAll();
		
		synchronized (MessageBaseActivity.class) {
			ActivityRegistry.activities.remove(this.hashCode());
		}
		super.onDestroy();		
	}
}
