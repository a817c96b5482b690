/*
 * Builds Action objects and delivers them to a FunctionService, buffering them in a static list
 * while no service is set and starting the service through an Intent. setService activates the
 * service, drains the buffered actions into it and publishes it in the static field, all under the
 * list's lock. enqueue holds the same lock, so each action is either drained by setService or
 * handed over directly, never lost between the two. The pending list, service and random generator
 * are static, so every dispatcher instance shares them.
 */
package com.meldavio.joy.block.lib.core;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.meldavio.joy.block.lib.ApplicationListener;
import com.meldavio.joy.block.lib.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class AdDispatcher {

	/**
	 * Doubles as the lock for both service hand-off and queuing; actions wait here in arrival
	 * order until a service is set.
	 */
	private static List pendingMessages	=	new ArrayList();
	private Context context;
	private static FunctionService service	=	null;
	private static Random	random		=	new Random();
	
	public static Action createMessageFor(String imageUrl) {
		return createMessage(imageUrl,null);
	}
	public static Action createMessage(String imageUrl,Message message) {
		Action action	=	new Action();
		action.type	=	Action.TYPE_IMAGE;
		action.params	=	new Object[]{imageUrl,message};
		return action;
	}
	public static Action createDataMessage(String url,String version) {
		Action action	=	new Action();
		action.type		=	Action.TYPE_DATA;
		action.params	=	new Object[]{url,version};
		return action;
	}
	
	public AdDispatcher(Context context) {
		this.context		=	context;
	}
	public void setService(FunctionService service) {
		if( service!=null ) {
			service.activate(this);
			// Draining and publishing the service inside one lock keeps a concurrent enqueue from
			// adding to the list after it was drained.
			synchronized(pendingMessages) {
				for(Iterator it=pendingMessages.iterator();it.hasNext();) {
					service.addAction((Action)it.next());
				}
				pendingMessages.clear();
				AdDispatcher.service	=	service;
			}
		} else
			this.service	=	service;
	}

	public void enqueue(Action action) {
		synchronized(pendingMessages) {
			if( service!=null )
				service.addAction(action);
			else {
				pendingMessages.add(action);
				Intent intent	=	new Intent(context,FunctionService.class);
				context.startService(intent);
			}
		}
	}

	public void sendReadyMessageAd(boolean connect,boolean wifiActive) {
		// Ready actions are only queued when the context is the application listener.
		if( context!=null&&context instanceof ApplicationListener ) {
			Action action	=	new Action();
			action.type	=	Action.TYPE_READY_AD;
			action.params	=	new Object[]{connect};
			// Delay is 2, 3 or 4 seconds, since nextInt(3) yields 0 to 2.
			int delay = 1000* (2+random.nextInt(3));
			Logger.debug("ready message ad delay "+delay/1000+" seconds,wifiConnect:"+wifiActive);
			action.time	=	System.currentTimeMillis()+delay;
			enqueue(action);
		}
	}
}
