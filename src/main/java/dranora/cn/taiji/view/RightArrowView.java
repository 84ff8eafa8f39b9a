/*
 * Draws a right-pointing arrow with a 1 dp stroke in a fixed colour with slightly rounded joins.
 * The arrow is a line across the vertical middle of the view plus two head strokes meeting at its
 * right edge.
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

public class RightArrowView extends View{
    private Paint mPaint;
    private Canvas mCanvas;
    /**
     * arrowHeight is the horizontal reach of the head strokes and arrowWidth is their vertical
     * reach. In a 100 x 40 view the head runs from (80, 0) to (100, 20) and back to (80, 40).
     */
    private int arrowHeight =20;
    private int arrowWidth = 20;

    public RightArrowView(Context context) {
        super(context);
        init();
    }

    public RightArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public RightArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        mPaint.setStrokeWidth(MyUtils.dip2px(getContext(),1.0F));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(new CornerPathEffect(3));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is kept only so that drawArrow can draw on it during this onDraw call.
        this.mCanvas = canvas;
        drawArrow();
    }

    private void drawArrow() {
        int viewHeight = getMeasuredHeight();
        int viewWidth = getMeasuredWidth();
        mCanvas.drawLine(0, viewHeight/2, viewWidth, viewHeight/2, mPaint);
        mCanvas.drawLine(viewWidth - arrowHeight,viewHeight/2-arrowWidth,viewWidth,viewHeight/2,mPaint);
        mCanvas.drawLine(viewWidth,viewHeight/2,viewWidth-arrowHeight,viewHeight/2+arrowWidth,mPaint);
    }
}
