/*
 * A background loop pulls frames from the view's decoder and stores each image as the view's
 * current frame. It then messages the view's handler to redraw and sleeps for the frame's
 * duration. While the view is paused, it polls every 10 ms.
 */
package com.meldavio.joy.block.lib.widget.animation;

import android.os.Message;
import android.os.SystemClock;

import com.meldavio.joy.block.lib.logging.Logger;

class RefreshThread extends Thread{
		final AnimationView view;
		
		RefreshThread(AnimationView view) {
			this.view=view;
		}
		
		@Override
		public void run() {
			if(this.view.decoder==null){
				return;
			}
			while(this.view.running && !this.view.activity.isFinishing()){
				if(this.view.paused){
					SystemClock.sleep(10);
					continue;
				}
				
				Frame frame=this.view.decoder.nextFrame();
				this.view.currentFrame = frame.image;
				long sleepTime = frame.duration;
				// Without a handler no redraw can be requested, so the loop ends and the view is
				// destroyed.
				if(this.view.handler==null){
					break;
				}
				Message msg= this.view.handler.obtainMessage();
				this.view.handler.sendMessage(msg);
				
				SystemClock.sleep(sleepTime);
				
			}
			Logger.info("SplashActivity finishing,view destory...");
			this.view.destroy();
		}
		
	}
