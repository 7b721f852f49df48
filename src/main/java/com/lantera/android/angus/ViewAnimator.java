/*
 * Shows exactly one child of a frame layout at a time and tracks its index in mWhichChild.
 * showNext and showPrevious step that index by one and go through setDisplayedChild, so a subclass
 * that overrides it decides what happens past either end. showOnly then makes the chosen child
 * visible with the in animation and hides the rest, playing the out animation only on the child
 * that was showing.
 */
package com.lantera.android.angus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * A FrameLayout that shows one child at a time and keeps the index of the displayed one. The
 * child coming in plays the in animation and the one leaving plays the out animation.
 */
public class ViewAnimator extends FrameLayout {

    /**
     * Index of the displayed child, not range-checked here. If it matches no child, showOnly hides
     * every child.
     */
    private int mWhichChild = 0;
    private Animation mInAnimation;
    private Animation mOutAnimation;

    public ViewAnimator(Context context) {
        super(context);
    }

    public ViewAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWhichChild(int whichChild) {
        mWhichChild = whichChild;
    }

    /**
     * Shows the child at whichChild. PhotoFlipper overrides this to wrap its pages around.
     */
    public void setDisplayedChild(int whichChild) {
        setWhichChild(whichChild);
        showOnly(whichChild);
    }

    public int getDisplayedChild() {
        return mWhichChild;
    }

    public void showNext() {
        setDisplayedChild(mWhichChild + 1);
    }

    public void showPrevious() {
        setDisplayedChild(mWhichChild - 1);
    }

    /**
     * Shows the child at childIndex and hides the others.
     */
    public void showOnly(int childIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == childIndex) {
                if (mInAnimation != null) {
                    child.startAnimation(mInAnimation);
                }
                child.setVisibility(View.VISIBLE);
            } else {
                // Only the child that was visible plays the out animation, so hidden pages never
                // animate out. A hidden child still holding the in animation from an earlier call
                // has it cleared, so that animation cannot replay on it.
                if (mOutAnimation != null && child.getVisibility() == View.VISIBLE) {
                    child.startAnimation(mOutAnimation);
                } else if (child.getAnimation() == mInAnimation) {
                    child.clearAnimation();
                }
                child.setVisibility(View.GONE);
            }
        }
    }

    public void setInAnimation(Animation inAnimation) {
        mInAnimation = inAnimation;
    }

    public void setOutAnimation(Animation outAnimation) {
        mOutAnimation = outAnimation;
    }
}
