/*
 * Clips the picture to a circle. onDraw rebuilds one reusable Path each frame as a circle of
 * radius min(width, height)/2 at the view centre, then runs the normal ImageView drawing inside
 * that clip.
 */
package com.ab.view.roundimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose picture is clipped to the largest circle centred in the view. */
public class NBCircleImageView extends ImageView {

    private final Path mClip = new Path();

    public NBCircleImageView(Context context) {
        super(context);
    }

    public NBCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NBCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (getDrawable() == null || w == 0 || h == 0) {
            return;
        }
        mClip.reset();
        // For example, a 200×100 px view gets radius 50 centred at (100, 50), so the picture shows
        // as a circle, not an oval.
        mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        // Restoring to the saved count drops the clip before anything else draws on this canvas.
        canvas.restoreToCount(save);
    }
}
