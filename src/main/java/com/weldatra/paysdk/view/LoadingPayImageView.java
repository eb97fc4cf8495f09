/*
 * An ImageView that plays the frame animation from the drawable resource "anim_loading_pay" as
 * soon as it is built. It stops the animation when the view becomes GONE and restarts it when the
 * view becomes VISIBLE.
 */
package com.weldatra.paysdk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.weldatra.paysdk.utils.ResourceUtils;

public class LoadingPayImageView extends ImageView {
    private AnimationDrawable animation;
    private Context context;

    public LoadingPayImageView(Context context) {
        this(context,null,0);
    }

    public LoadingPayImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingPayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.setImageResource(ResourceUtils.getResourceId(context,"drawable","anim_loading_pay"));
        // The cast requires that resource to be an AnimationDrawable, or the constructor throws
        // ClassCastException.
        animation = (AnimationDrawable) this.getDrawable();
        animation.start();
    }
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE matches neither branch, so the animation keeps running while the view is
        // invisible.
        if(visibility == View.GONE) {
            animation.stop();
        }
        if(visibility == View.VISIBLE){
            animation.start();
        }
    }
}
