/*
 * Moves a ProgressBar to a new value, animating only upward changes. The bar is made visible
 * first. A lower value is set at once, while an equal or higher value animates from the current
 * value over 250 ms.
 */
package com.ixtetec.framework.utils;

import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;

public class ProgressUtil {

    public static void setProgressWithAnim(@NonNull final ProgressBar progressBar, int progress){
        if(progressBar.getVisibility() != View.VISIBLE){
            progressBar.setVisibility(View.VISIBLE);
        }
        if(progressBar.getProgress()>progress){
            progressBar.setProgress(progress);
        }else {
            ValueAnimator animator = ValueAnimator.ofInt(progressBar.getProgress(),progress);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    progressBar.setProgress(value);
                    // Hides the bar once an animation reaches 100, so going from 40 to 100 shows
                    // the bar filling and then removes it. A direct drop to a lower value never
                    // hides the bar.
                    if(progressBar.getProgress()==100){
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            animator.setDuration(250);
            animator.start();
        }
    }
}
