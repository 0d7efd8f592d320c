package com.ixtetec.framework.view;

import com.ixtetec.framework.view.listener.OnStandardClick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;

import com.ixtetec.device.R;

/** 支持多种手势的图片控件 */
public class MatrixImageView extends AppCompatImageView {

    public static final String TAG = MatrixImageView.class.getSimpleName();

    /**
     * This is the base matrix: a snapshot of the image matrix taken when the bitmap is set.
     * isZoomed, isScaledDown, limitScale, toggleZoom and resetIfScaledDown all compare against it
     * or restore it, and it is written only in setImageBitmap and, when the view's frame changes
     * before a touch switched to MATRIX, in onLayout.
     */
    public Matrix matrix = new Matrix();
    public float baseWidth;
    public float baseHeight;
    public GestureDetector gestureDetector;

    /** 获取触屏手势 */
    public static GestureDetector getGestureDetector(MatrixImageView activity) {
        return activity.gestureDetector;
    }

    /** 获取矩阵参数 */
    public static Matrix getMatrix(MatrixImageView activity) {
        return activity.matrix;
    }

    /** 获取基准高度 */
    public static float getBaseHeight(MatrixImageView activity) {
        return activity.baseHeight;
    }

    /** 获取基准宽度 */
    public static float getBaseWidth(MatrixImageView activity) {
        return activity.baseWidth;
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        MatrixTouchListener touchListener;
        setOnTouchListener(touchListener = new MatrixTouchListener());
        gestureDetector = new GestureDetector(getContext(),
                new MatrixGestureListener(touchListener));

        // 设置背景色
        setBackgroundColor(0xFF000000);
        // 设置缩略模式
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // After a touch the scale type is MATRIX and the image matrix holds the old zoom and pan,
        // so the new bitmap is fitted again and the base below is its fit-center matrix.
        if (getScaleType() == ScaleType.MATRIX) {
            setScaleType(ScaleType.FIT_CENTER);
        }
        super.setImageBitmap(bm);
        takeBase();
    }

    /** 计算出基准参数 */
    private void takeBase() {
        // 矩阵记录原始图片渲染到界面的缩放比例和位移
        Matrix matrix = getMatrix(this);
        matrix.set(getImageMatrix());
        float[] data = new float[9];
        matrix.getValues(data);
        // The bases are the view size in bitmap pixels at base scale, less the bands above and
        // below or at the sides of the image, so base times the current scale gives the image's
        // on-screen extent. For example, a 1080x1920 view with scale 0.5, MTRANS_X 0 and MTRANS_Y
        // 360 gives baseWidth 2160 and baseHeight (1920 - 720) / 0.5 = 2400.
        baseWidth = (getWidth() - data[Matrix.MTRANS_X] * 2) / data[Matrix.MSCALE_X];
        baseHeight = (getHeight() - data[Matrix.MTRANS_Y] * 2) / data[Matrix.MSCALE_Y];
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A bitmap set before layout has no fit-center matrix yet, so the base is taken again once
        // the frame is set. In MATRIX the image matrix holds the user's zoom, not a base.
        if (changed && getScaleType() != ScaleType.MATRIX) {
            takeBase();
        }
    }

    public class MatrixTouchListener implements OnTouchListener {
        public float maxScale = 6f;
        public float doubleTapScale = 2f;

        /**
         * touchState values: 0 idle, 1 one-finger drag, 2 two-finger zoom, 3 locked because the
         * scale type is CENTER.
         */
        public int touchState = 0;
        public Matrix tempMatrix = new Matrix();
        public PointF lastPoint = new PointF();
        public float lastSpacing;

        public MatrixTouchListener() {
            super();
        }

        /** 触屏事件处理 */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event, including those handled here, also goes to the gesture detector, and
            // its result is returned. onDown returning true keeps the event stream coming.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchState = 1;
                    lastPoint.set(event.getX(), event.getY());
                    // This must run after touchState = 1, so that a CENTER scale type can override
                    // it with 3 and block drag and zoom for the whole gesture.
                    enableMatrixScaleType();
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    if (touchState == 3) {
                        return true;
                    }

                    touchState = 2;
                    // This spacing is the baseline; each zoom step scales by new spacing divided
                    // by old. After one of the two fingers lifts, touchState stays 2, so the
                    // remaining finger does not drag until the next ACTION_DOWN.
                    lastSpacing = getSpacing(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchState == 2) {
                        // 双指操作时，缩放图片
                        zoomImage(event);
                    } else if (touchState == 1) {
                        // 单指操作时，拖动图片
                        dragImage(event);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // UP and CANCEL snap back to base only when the image is smaller than base.
                    resetIfScaledDown();
                    break;
            }

            // 其交由 GestureDetector 处理双击等其他手势事件
            return getGestureDetector(MatrixImageView.this).onTouchEvent(event);
        }

        /** 激活矩阵缩放模式 */
        public final void enableMatrixScaleType() {
            // Switching to MATRIX makes getImageMatrix the live matrix that the handlers below
            // change. CENTER is kept as is and locks gestures.
            if (getScaleType() != ScaleType.CENTER) {
                setScaleType(ScaleType.MATRIX);
            } else {
                touchState = 3;
            }
        }

        /** 计算两指的距离 */
        public final float getSpacing(MotionEvent event) {
            // Reads pointers 0 and 1, so callers need at least two pointers. For example,
            // (100,100) and (400,500) give 500.
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }

        /** 拖动图片 */
        public void dragImage(MotionEvent event) {
            if (!isZoomed()) {
                return;
            }

            float dx = event.getX() - lastPoint.x;
            float dy = event.getY() - lastPoint.y;
            double spacing = Math.sqrt(dx * dx + dy * dy);
            // Moves under 10 px are ignored and lastPoint is kept, so a slow movement builds up
            // and is applied in one step once it passes 10 px.
            if (spacing > 10.0) {
                lastPoint.set(event.getX(), event.getY());
                tempMatrix.set(getImageMatrix());

                // 获取参数，限制图片边框，不超过控件边框
                float[] values = new float[9];
                tempMatrix.getValues(values);
                dx = clampHorizontal(values, dx);
                dy = clampVertical(values, dy);
                tempMatrix.postTranslate(dx, dy);

                // 重新绘制
                setImageMatrix(tempMatrix);
            }
        }

        /** 双击切换缩放 */
        public void toggleZoom() {
            // Any non-base scale returns to base. Base scale goes to doubleTapScale times base,
            // pivoting on the view centre.
            float targetScale = isZoomed() ? 1f : doubleTapScale;
            tempMatrix.set(getMatrix(MatrixImageView.this));
            tempMatrix.postScale(targetScale, targetScale,
                    getWidth() / 2, getHeight() / 2);
            setImageMatrix(tempMatrix);
        }

        /** 判断图片是否被缩放过 */
        public final boolean isZoomed() {
            // 计算图片当前和基准的横向缩放值
            float[] values = new float[9];
            getImageMatrix().getValues(values);
            float scaleX = values[Matrix.MSCALE_X];

            getMatrix(MatrixImageView.this).getValues(values);
            // Exact float comparison, so any scale change that does not land exactly on base
            // counts as zoomed.
            return scaleX != values[Matrix.MSCALE_X];
        }

        /** 约束纵向位移，防止图片超出边框 */
        public final float clampVertical(float[] values, float dy) {
            int controlHeight = getHeight();
            // When the scaled image is shorter than the view, vertical movement is blocked.
            // Otherwise MTRANS_Y stays within [-(extent - height), 0]. For example, extent 2400 in
            // a 1920 view gives the range [-480, 0], and MTRANS_Y -400 with dy -200 is clamped to
            // dy -80.
            if (getBaseHeight(MatrixImageView.this) * values[Matrix.MSCALE_Y] < controlHeight) {
                dy = 0f;
            } else if (values[Matrix.MTRANS_Y] + dy > 0f) {
                dy = -values[Matrix.MTRANS_Y];
            } else if (values[Matrix.MTRANS_Y] + dy < -(getBaseHeight(MatrixImageView.this) * values[Matrix.MSCALE_Y] - controlHeight)) {
                dy = -(getBaseHeight(MatrixImageView.this) * values[Matrix.MSCALE_Y] - controlHeight) - values[Matrix.MTRANS_Y];
            }

            return dy;
        }

        /** 约束横向位移，防止图片超出边框 */
        public final float clampHorizontal(float[] values, float dx) {
            int controlWidth = getWidth();
            // The same rule applies horizontally. For example, extent 2160 in a 1080 view gives
            // [-1080, 0], and MTRANS_X -50 with dx 100 becomes dx 50.
            if (getBaseWidth(MatrixImageView.this) * values[Matrix.MSCALE_X] < controlWidth) {
                dx = 0f;
            } else if (values[Matrix.MTRANS_X] + dx > 0f) {
                dx = -values[Matrix.MTRANS_X];
            } else if (values[Matrix.MTRANS_X] + dx < -((getBaseWidth(MatrixImageView.this)) * values[Matrix.MSCALE_X] - controlWidth)) {
                dx = -(getBaseWidth(MatrixImageView.this) * values[Matrix.MSCALE_X] - controlWidth) - values[Matrix.MTRANS_X];
            }

            return dx;
        }

        /** 双指缩放操作图片 */
        public final void zoomImage(MotionEvent event) {
            if (event.getPointerCount() < 2) {
                return;
            }

            float spacing = getSpacing(event);
            // Pinches below 10 px are ignored, and lastSpacing is not updated for them.
            if (spacing > 10f) {
                // The ratio compounds per event; spacing 300 to 330 gives 1.1.
                float scale = spacing / lastSpacing;
                lastSpacing = spacing;
                tempMatrix.set(getImageMatrix());

                // 获取当前缩放参数，限制图片范围
                float[] values = new float[9];
                tempMatrix.getValues(values);
                // limitScale also posts the scale onto tempMatrix, so the matrix is already scaled
                // when it is set below.
                scale = limitScale(scale, values);

                // 重新绘制
                setImageMatrix(tempMatrix);
            }
        }

        /** 约束缩放倍率，防止过大 */
        public final float limitScale(float scale, float[] values) {
            // 限制缩放上限
            float[] base = new float[9];
            getMatrix(MatrixImageView.this).getValues(base);
            if (scale * values[Matrix.MSCALE_X] > maxScale * base[Matrix.MSCALE_X]) {
                // This caps MSCALE_X at maxScale times the base scale, as doubleTapScale is also
                // relative to base. For example, base 1 and current 5 with step 1.5 gives 7.5, so
                // the step becomes 1.2. There is no lower cap here; release handles shrinking. The
                // pivot is the view centre.
                scale = maxScale * base[Matrix.MSCALE_X] / values[Matrix.MSCALE_X];
            }

            // 矩阵进行缩放
            tempMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);

            return scale;
        }

        /** 松开时，如果图片缩放倍率小于基准倍率，则复位 */
        public final void resetIfScaledDown() {
            if (isScaledDown()) {
                // Restores the base matrix exactly, discarding any pan.
                tempMatrix.set(getMatrix(MatrixImageView.this));
                setImageMatrix(tempMatrix);
            }
        }

        /** 判断图片是否小于基准倍率 */
        public final boolean isScaledDown() {
            // 计算图片当前和基准的横向缩放值
            float[] values = new float[9];
            getImageMatrix().getValues(values);
            float scaleX = values[Matrix.MSCALE_X];

            // 计算基准的横向缩放值
            getMatrix(MatrixImageView.this).getValues(values);
            // Only X is compared, because scaling here is always uniform.
            return scaleX < values[Matrix.MSCALE_X];
        }
    }

    public class MatrixGestureListener extends GestureDetector.SimpleOnGestureListener {
        public final MatrixTouchListener touchHandler;

        public MatrixGestureListener(MatrixTouchListener touchHandler) {
            super();
            this.touchHandler = touchHandler;
        }

        /** 单击 */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        /** 单击确认 */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        /** 双击 */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            touchHandler.toggleZoom();
            return true;
        }

        /** 双击事件 */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        /** 按下 */
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes ACTION_DOWN consumed. Otherwise the view would get no further
            // events of this gesture, and drag, pinch and double tap would stop.
            return true;
        }

        /** 显示按压状态 */
        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        /** 滚动 */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /** 长按 */
        @Override
        public void onLongPress(MotionEvent e) {
            // 触发保存图片菜单
            triggerSaveDialog(MatrixImageView.this);
            super.onLongPress(e);
        }

        /** 滑动 */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /** 触发保存菜单 */
    public static void triggerSaveDialog(MatrixImageView activity) {
        activity.showSaveDialog();
    }

    /** 显示保存图片菜单 */
    public final void showSaveDialog() {
        // 初始化弹出菜单
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_img_save, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(rootView);
        // The window exists once create() returns, so gravity and background can be set before
        // show().
        AlertDialog dialog = dialogBuilder.create();

        // 修改窗口位置
        dialog.getWindow().setGravity(Gravity.CENTER);
        // 修改窗口背景
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

        // 设置事件回调（取消）
        TextView tvCancel = rootView.findViewById(R.id.dialog_cancel);
        tvCancel.setOnClickListener(new OnStandardClick() {
            @Override
            public void click(View v) {
                dialog.dismiss();
            }
        });

        // 设置事件回调（保存）
        TextView tvSave = rootView.findViewById(R.id.dialog_save);
        tvSave.setOnClickListener(new OnStandardClick() {
            @Override
            public void click(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
