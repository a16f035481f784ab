/*
 * Builds a looping four-frame AnimationDrawable, sets it as an ImageView background, and starts or
 * stops it; the two setAnimation overloads differ only in whether the frames come from app
 * resources or from the caller.
 */
package com.zalrilio.testbank.utils.xutils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zalrilio.testbank.R;

public class AnimationUtils {
	
    /**
     * Frames are appended, not replaced, so calling this twice on the same drawable gives an
     * eight-frame loop; one cycle is 4 × 200 ms = 800 ms, repeating because one-shot is off.
     */
    public static void setAnimation(Context context, ImageView iv,
			AnimationDrawable animDrawable) {
    	animDrawable.addFrame(context.getResources().getDrawable(R.drawable.two),
				200);
		animDrawable.addFrame(context.getResources().getDrawable(R.drawable.one),
				200);
		animDrawable.addFrame(context.getResources().getDrawable(R.drawable.none),
				200);
		animDrawable.addFrame(context.getResources().getDrawable(R.drawable.one),
				200);
		animDrawable.setOneShot(false);  
		iv.setBackgroundDrawable(animDrawable);
	}
    
    public static void setAnimation(Drawable one,Drawable two,Drawable none, ImageView iv,
			AnimationDrawable animDrawable) {
    	animDrawable.addFrame(two,
				200);
    	animDrawable.addFrame(one,
				200);
    	animDrawable.addFrame(none,
				200);
    	animDrawable.addFrame(one,
				200);
		animDrawable.setOneShot(false);  
		iv.setBackgroundDrawable(animDrawable);
	}
    
    // 开启动画
    public static void startAnim(AnimationDrawable animDrawable) {
        // A null drawable or one already running is ignored, so repeated calls do not restart the
        // loop.
        if (animDrawable != null && !animDrawable.isRunning())
            animDrawable.start();
    }

    // 停止动画
    public static void stopAnim(AnimationDrawable animDrawable) {
        if (animDrawable != null && animDrawable.isRunning()) {
        	// Selecting frame 0 before stopping leaves the view on the first frame rather than
        	// wherever the loop halted.
        	animDrawable.selectDrawable(0);
            animDrawable.stop();
        }
    }
}
