/*
 * Draws a thin gold downward arrow centred in the view: a vertical line from top to bottom, with
 * two short strokes meeting at the bottom centre as the arrowhead. The paint is built once by
 * every constructor, and each onDraw stores the canvas it receives before drawArrow uses it.
 */
package dranora.cn.taiji.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import dranora.cn.taiji.utils.MyUtils;

public class BottomArrowView extends View {

    private Canvas mCanvas;
    private Paint mPaint;
    /**
     * The arrowhead sizes are raw pixels, not dp, unlike the stroke width. Each head stroke starts
     * arrowWidth/2 = 10 px to one side of the centre and arrowHeight = 20 px above the bottom.
     */
    private int arrowHeight = 20;
    private int arrowWidth = 20;

    public BottomArrowView(Context context) {
        super(context);
        init();
    }

    public BottomArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#A98825"));
        mPaint.setStrokeWidth(MyUtils.dip2px(getContext(), 1));
        mPaint.setStyle(Paint.Style.STROKE);//画笔为空心的
        mPaint.setPathEffect(new CornerPathEffect(3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawArrow draws on mCanvas, so it only works when called from here, after the current
        // frame's canvas has been stored.
        mCanvas = canvas;
        drawArrow();
    }

    private void drawArrow() {
        // Worked case for a 100x60 view: the stem runs from (50,0) to (50,60), the left stroke
        // from (40,40) to (50,60), and the right stroke from (50,60) to (60,40).
        int viewHeight = getMeasuredHeight();
        int viewWidth = getMeasuredWidth();
        //竖线
        mCanvas.drawLine(viewWidth / 2,
                0,
                viewWidth / 2,
                viewHeight,
                mPaint);
        //左边箭头线
        mCanvas.drawLine(viewWidth / 2 - arrowWidth / 2,
                viewHeight - arrowHeight,
                viewWidth / 2,
                viewHeight,
                mPaint);
        //右边箭头线
        mCanvas.drawLine(viewWidth / 2,
                viewHeight,
                viewWidth / 2 + arrowWidth / 2,
                viewHeight - arrowHeight,
                mPaint);
    }
}
