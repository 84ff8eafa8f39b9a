/*
 * Draws a row of five five-pointed stars, filling the first level of them amber and the rest light
 * grey. Each star fills a square cell whose side is the smaller of a fifth of the width and the
 * full height, and the row starts at the top-left corner.
 */
package dranora.cn.taiji.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import dranora.cn.taiji.utils.MyUtils;

/**
 * 星级评分（5颗星，点亮level颗）
 */
public class StarView extends View {

    private static final int STAR_COUNT = 5;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();
    private int level;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(int level) {
        // Only a redraw is requested: the measured size does not depend on level.
        this.level = level;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MyUtils.dip2px(getContext(), 14);
        // The default is 14 dp per star, so wrap_content asks for 70 by 14 dp; resolveSize still
        // honours exact or limiting specs.
        setMeasuredDimension(resolveSize(size * STAR_COUNT, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() / (float) STAR_COUNT, getHeight());
        float r = size / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            mPath.reset();
            // Ten vertices alternate between outer radius r and inner radius 0.4r, 36 degrees
            // apart, starting straight up at -90 degrees; p = 1 lies at -54 degrees on the inner
            // ring.
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float len = p % 2 == 0 ? r : r * 0.4f;
                float x = (float) (size * i + r + len * Math.cos(angle));
                float y = (float) (r + len * Math.sin(angle));
                if (p == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPath.close();
            // A level above 5 fills every star, and zero or a negative level fills none.
            mPaint.setColor(i < level ? Color.parseColor("#FFB400") : Color.LTGRAY);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
