package com.quanorio.hero.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * An ExpandableListView whose groups can be expanded with the child rows fading in. The group is
 * expanded or collapsed at once; only the appearance of the child rows is animated.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 250;

    /** Groups just expanded whose child rows still have to fade in. */
    private final Set<Integer> expandingGroups = new HashSet<Integer>();

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expands the group at once and lets its child rows fade in as they are shown.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        expandingGroups.add(groupPos);
        boolean expanded = expandGroup(groupPos);
        if (!expanded) {
            expandingGroups.remove(groupPos);
        }
        return expanded;
    }

    /**
     * Collapses the group at once: its child rows leave the list on the next layout.
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        expandingGroups.remove(groupPos);
        return collapseGroup(groupPos);
    }

    private void animateChild(final int groupPos, final View child) {
        if (!expandingGroups.contains(groupPos)) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                child.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                child.setAlpha(1f);
                expandingGroups.remove(groupPos);
            }
        });
        animator.start();
    }

    /**
     * Adapter for AnimatedExpandableListView: subclasses give their child rows through
     * getRealChildView and getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (parent instanceof AnimatedExpandableListView) {
                ((AnimatedExpandableListView) parent).animateChild(groupPosition, view);
            }
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
