/*
 * Draws a round progress indicator with several layers: a background disc, a pie wedge sweeping
 * 3.6 degrees per value unit, a dot at the wedge's end, an inner disc, and an optional bitmap and
 * centred text. The wedge is a solid colour or a cached SweepGradient, and the end dot's colour is
 * interpolated along the same colour list by value. The chained setters only store values, so
 * their changes show on the next redraw. Only setValue invalidates and notifies the listener.
 */
package com.ixtetec.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

import com.ixtetec.framework.utils.DisplayUtil;

public class CircleProgress extends LongClickView {
    /**
     * This sets the ring thickness: the inner disc is drawn this much smaller, and the end dot's
     * size derives from it.
     */
    private int   socktwidth = DisplayUtil.dp2px(8);            //圆环的宽度
    private Paint paint      = new Paint();
    private Rect  rec        = new Rect();
    //文字相关
    private float value      = 0;
    private String text     = "";
    private int    textSize   = DisplayUtil.dp2px(15);//字体大小

    private Bitmap bitmap;
    private SweepGradient sweepGradient;

    private int width;
    private int height;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressColor = new int[1];
        // A one-element array makes onDraw use a solid colour rather than a gradient.
        progressColor[0] = Color.parseColor("#90ffffff");
    }

    public interface onProgressListener {
        void onProgress(float progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.width = getWidth();
        this.height = getHeight();
        int T = height;
        if (height > width)
            T = width;
        // The radius is half the shorter side scaled by paddingscale: a 200x300 view with
        // paddingscale 0.8 gives 80.
        radius = (int) (T * paddingscale / 2);


        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(preColor);
        canvas.drawCircle(width / 2, height / 2, radius, paint);            //外圆环

        paint.reset();
        paint.setAntiAlias(true);

        // rectf is reset each draw to the square around the outer circle, centred in the view.
        rectf.set((width - radius * 2) / 2.0f, (height - radius * 2) / 2.0f, (width - radius * 2) / 2.0f + 2 * radius, (height - radius * 2) / 2.0f + 2 * radius);
        if (progressColor.length > 1) { //多值
            // The gradient is cached; both colour setters clear it so it is rebuilt here.
            if (sweepGradient == null) {
                sweepGradient = new SweepGradient(width / 2, height / 2, progressColor, null);
            }
            paint.setShader(sweepGradient);
        } else {  //单值
            paint.setColor(progressColor[0]);
        }
        // Rotating 270 degrees moves angle 0 from three o'clock to twelve. The useCenter pie then
        // sweeps clockwise, so value 50 fills 180 degrees.
        canvas.rotate(270, width / 2, height / 2);
        canvas.drawArc(rectf, startAngle, value * 3.6f, true, paint);
        if (value != 0) {   //绘制前端小球
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(getCurColor());
            // The dot radius is (socktwidth + 4) / 2, so 24px gives 14. The dot sits that far
            // inside the outer edge, at the wedge's end angle in radians.
            int thickness = (socktwidth + 4) / 2;
            float radstartX = rectf.width() / 2 - thickness; //XY方向总半径
            double angle = (startAngle + value * 3.6) * Math.PI / 180;
            int y = (int) (Math.sin(angle) * (radstartX) + height / 2);
            int x = (int) (Math.cos(angle) * (radstartX) + width / 2);
            canvas.drawCircle(x, y, thickness, paint);
            if (showEndPoint) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                // The white centre point is a fifth of the dot, but at most 4px.
                canvas.drawCircle(x, y, Math.min(thickness / 5, 4), paint);
            }
        }

        // Undoing the rotation keeps the inner disc, bitmap and text upright.
        canvas.rotate(-270, width / 2, height / 2);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(CircleColor);
        // The inner disc hides the wedge's middle only when CircleColor is opaque. The default is
        // fully transparent, which leaves the whole pie visible.
        canvas.drawCircle(width / 2, height / 2, radius - socktwidth, paint);        //内圆环
        if (bitmap != null) {
            // The bitmap is scaled into the square inset by the ring width on each side.
            rectf.set(rectf.left + socktwidth, rectf.top + socktwidth, rectf.right - socktwidth, rectf.bottom - socktwidth);
            paint.reset();
            paint.setAntiAlias(true);//抗锯齿
            paint.setFilterBitmap(true); //位图过滤
            canvas.drawBitmap(bitmap, null, rectf, paint);
        }
        if (text != null && !text.equals("")) {
            String txt = text;
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            //测量文字边界
            paint.getTextBounds(txt, 0, txt.length(), rec);
            int length = rec.width();
            int height = rec.height();
            // The local height holds the text-bounds height, so the field is read as this.height.
            // A 200px view with 30px text puts the baseline at 115.
            canvas.drawText(txt, (width - length) / 2, (this.height + height) / 2, paint);

        }
        // The parent draws last, so anything it paints lands on top.
        super.onDraw(canvas);
    }

    /**
     * Degrees added to the wedge's start after the 270-degree rotation.
     */
    private int startAngle =0;

    float scale =1;

    private int[] progressColor;
    /**
     * This is the fraction of half the shorter side used as the radius; 1 fills the view.
     */
    private float paddingscale = 1;//padding值

    private boolean showEndPoint = true;

    public CircleProgress setShowEndPoint(boolean showEndPoint) {
        this.showEndPoint = showEndPoint;
        return this;
    }


    /**
     * With several colours, 0 to 100 is split into equal integer segments, and each channel is
     * interpolated within one segment. With 3 colours the size is 50: value 75 gives startIndex 1
     * and off 25, halfway to colour 2. Value 50 gives startIndex 0 and off 50, exactly colour 1.
     */
    private int getCurColor() {
        if (progressColor.length < 2) {
            return progressColor[0];
        } else {
            int size = 100 / (progressColor.length - 1);
            // 区间下标不超过最后一段
            int startIndex = Math.min((int) ((value - 1) / size), progressColor.length - 2);
            int endIndex = startIndex + 1;
            int off = Math.min((int) (value - startIndex * size), size);
            int a1 = Color.alpha(progressColor[startIndex]), r1 = Color.red(progressColor[startIndex]), g1 = Color.green(progressColor[startIndex]), b1 = Color.blue(progressColor[startIndex]);
            int a2 = Color.alpha(progressColor[endIndex]), r2 = Color.red(progressColor[endIndex]), g2 = Color.green(progressColor[endIndex]), b2 = Color.blue(progressColor[endIndex]);
            int pa = (int) (a1 + (float) (a2 - a1) * off / size);
            int pr = (int) (r1 + (float) (r2 - r1) * off / size);
            int pg = (int) (g1 + (float) (g2 - g1) * off / size);
            int pb = (int) (b1 + (float) (b2 - b1) * off / size);
            return Color.argb(pa, pr, pg, pb);
        }
    }

    /**
     * Only values above 100 are clamped. The listener receives the clamped value after the redraw
     * is requested.
     */
    public void setValue(float a) {
        if (a > 100) {
            a = 100;
        }
        this.value = a;
        invalidate();
        if (monProgress != null)
            monProgress.onProgress(a);
    }

    public float getValue() {
        return value;
    }

    public CircleProgress setProdressWidth(int socktwidth) {
        this.socktwidth = socktwidth;
        return this;
    }


    public CircleProgress setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public CircleProgress setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    private int preColor = Color.parseColor("#10ffffff");
    private int radius;//半径

    public CircleProgress setPreProgress(int preColor) {
        this.preColor = preColor;
        return this;
    }

    private int CircleColor = Color.parseColor("#00000000");

    /**
     * Resets to a single colour and drops the cached gradient.
     */
    public CircleProgress setProgressColor(int col) {
        this.progressColor = new int[1];
        progressColor[0] = col;
        this.sweepGradient = null;
        return this;
    }


    /**
     * 设置颜色,返回本身
     */
    public CircleProgress setProgressColor(int[] prgcolor) {
        // Arrays shorter than two are ignored, keeping the previous colours. A valid array is
        // stored by reference, not copied.
        if (prgcolor == null || prgcolor.length < 2)
            return this;
        this.progressColor = prgcolor;
        this.sweepGradient = null;
        return this;
    }

    public CircleProgress setCircleBackgroud(int col) {
        this.CircleColor = col;
        return this;
    }

    public CircleProgress setPaddingscale(float paddingscale) {
        this.paddingscale = paddingscale;
        return this;
    }

    public CircleProgress setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        return  this;
    }

    public CircleProgress setBitmap(int bitmapid) {
        // Decodes the resource on the calling thread at every call.
        this.bitmap = BitmapFactory.decodeResource(getContext().getResources(), bitmapid);
        return this;
    }


    private int textColor = Color.parseColor("#90ffffff");

    public CircleProgress setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Shared across draws; onDraw resets it and then insets it for the bitmap.
     */
    RectF rectf = new RectF();
    private onProgressListener monProgress;


}
