package com.zenlevel.lib;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that can change it's displayed
 * contents and automatically demonstrate the change.
 */
public class DemonstratingHorizontalScrollView extends HorizontalScrollView {

    // Default delay before demonstrating
    private static final long DEFAULT_DEMONSTRATION_DELAY = 500L;

    // Whether to automatically demonstrate
    private boolean autoDemonstrate;

    // Whether the view has been demonstrated
    private boolean demonstrated;

    // Delay before demonstration in ms
    private long demonstrationDelay;

    public DemonstratingHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    public DemonstratingHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Initialises the scroll view to default settings.
     */
    private void init() {
        autoDemonstrate = true;
        demonstrated = false;
        demonstrationDelay = DEFAULT_DEMONSTRATION_DELAY;
    }

    /**
     * Sets whether the view automatically demonstrates upon
     * being laid out.
     *
     * @param autoDemonstrate If true will be automatically demonstrated when laid out.
     */
    public void setAutoDemonstrate(boolean autoDemonstrate) {
        this.autoDemonstrate = autoDemonstrate;
    }

    /**
     * Sets the time in ms delay before the scroll view
     * is demonstrated.
     *
     * @param demonstrationDelay The delay in ms to wait before demonstration.
     */
    public void setDemonstrationDelay(int demonstrationDelay) {
        this.demonstrationDelay = demonstrationDelay;
    }

    /**
     * Processes being laid out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        processLayout();
    }

    /**
     * Processes the scroll view after being laid out.
     */
    private void processLayout() {
        prepareDemonstration();
        if (autoDemonstrate) {
            demonstrate();
        }
    }

    /**
     * Scrolls the view to the right, ready for the
     * return animation.
     */
    private void prepareDemonstration() {
        // Fixed 600-pixel offset, applied on every layout until the demonstration has run.
        if (!demonstrated) {
            scrollTo(600, 0);
        }
    }

    /**
     * Demonstrates the new contents by scrolling back
     * to the start.
     */
    public void demonstrate() {
        // Runs only once per instance; later layouts keep the user's scroll position.
        if (demonstrated == false) {
            doScrollAnimation();
            demonstrated = true;
        }
    }

    /**
     * Animates the scroll view.
     */
    private void doScrollAnimation() {
        // ObjectAnimator needs API 11 (HONEYCOMB); older devices fall back to smoothScrollTo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Use flexible scroll if device supports it
            doFlexibleScrollAnimation();
        } else {
            doSimpleScrollAnimation();
        }
    }

    /**
     * Scrolls the view with a simple smooth scroll.
     */
    private void doSimpleScrollAnimation() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, 0);
            }
        }, demonstrationDelay);
    }

    /**
     * Scrolls the view with a cool flexible scroll animation.
     * Requires API level 11+.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void doFlexibleScrollAnimation() {
        // Animates the scrollX property from its current value, the prepared offset, to 0.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollX", 0);
        animator.setStartDelay(demonstrationDelay);
        // Fixed 1000 ms duration, starting after the configured delay.
        animator.setDuration(1000L);
        animator.start();
    }
}
