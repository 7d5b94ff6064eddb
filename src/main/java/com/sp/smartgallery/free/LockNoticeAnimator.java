/*
 * Fades in the lock-notice lines one after another: each run reveals the first of its three texts
 * that is still INVISIBLE, in the order first, second, third, and reposts itself on the handler
 * after the delay. The third step also fades in the do-not-show checkbox with the same animation.
 * Once none of the three texts is INVISIBLE, run posts nothing more, so the chain ends by itself.
 */
package com.sp.smartgallery.free;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

class LockNoticeAnimator implements Runnable {

	private final Context context;
	private final TextView firstText;
	private final Handler handler;
	private final long delay;
	private final TextView secondText;
	private final TextView thirdText;
	private final CheckBox doNotShowBox;
	
	LockNoticeAnimator(Context context, TextView firstText, Handler handler, long delay,
			TextView secondText, TextView thirdText, CheckBox doNotShowBox)
	{
		this.context = context;
		this.firstText = firstText;
		this.handler = handler;
		this.delay = delay;
		this.secondText = secondText;
		this.thirdText = thirdText;
		this.doNotShowBox = doNotShowBox;
	}
	
	@Override
	public void run() {
		Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		
		// A view counts as done when it is not INVISIBLE, so a view that starts VISIBLE or GONE is
		// skipped and the next one is tried in the same run.
		if (firstText.getVisibility() == View.INVISIBLE) {
			firstText.startAnimation(anim);
			firstText.setVisibility(View.VISIBLE);
			// With a delay of 0 the next step is queued right behind this one, so the lines appear
			// almost at once.
			handler.postDelayed(this, delay);
		}
		else if (secondText.getVisibility() == View.INVISIBLE) {
			secondText.startAnimation(anim);
			secondText.setVisibility(View.VISIBLE);
			
			handler.postDelayed(this, delay);
		}
		else if (thirdText.getVisibility() == View.INVISIBLE) {
			thirdText.startAnimation(anim);
			thirdText.setVisibility(View.VISIBLE);
			
			doNotShowBox.startAnimation(anim);
			doNotShowBox.setVisibility(View.VISIBLE);
			
			// This repost leads to one more run that finds nothing left to show, which ends the
			// chain.
			handler.postDelayed(this, delay);
		}
		
	}
}
