/*
 * Shows the view's drawable cropped to a circle or rounded rectangle, over optional background and
 * fill colours and under an optional border stroke. Each image or radius setter converts the
 * current drawable to a bitmap in updateBitmap; updateDrawingState then rebuilds the paints, the
 * image and border rectangles, the corner paths and the shader matrix that onDraw reads. Updates
 * requested before initialize are deferred through ready and pendingUpdate. An update on a view
 * whose width and height are both zero returns early, so onSizeChanged does the first full build.
 * With disableCircularTransform set, the view draws as a plain ImageView.
 */
package com.ixtetec.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.ixtetec.device.R;

public class NetworkCircleImageView extends NetworkImageView {

    /**
     * The only scale type reported or accepted; updateShaderMatrix does the centre crop itself.
     */
    public static final ScaleType defaultScaleType = ScaleType.CENTER_CROP;
    public static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * Area the background, fill and image are drawn in: the content rectangle, inset by the full
     * border width unless the border overlays the image.
     */
    public final RectF bounds = new RectF();
    /**
     * Rectangle the border stroke is centred on, inset by half the border width so the stroke ends
     * at the content edge.
     */
    public final RectF borderRect = new RectF();

    public final Matrix shaderMatrix = new Matrix();
    public final Paint imagePaint = new Paint();
    public final Paint borderPaint = new Paint();
    public final Paint fillPaint = new Paint();
    public final Paint backgroundPaint = new Paint();
    public int borderColor = Color.BLACK;
    public int borderWidth = 0;
    public int fillColor = Color.TRANSPARENT;
    public int backgroundColor = Color.TRANSPARENT;

    public Bitmap bitmap;
    public BitmapShader bitmapShader;
    public int bitmapWidth;
    public int bitmapHeight;

    /**
     * A negative radius means unset; updateDrawingState replaces it with half the shorter side of
     * bounds, which gives a circle.
     */
    public float radiusLeftTop = -1;
    public float radiusLeftBottom = -1;
    public float radiusRightTop = -1;
    public float radiusRightBottom = -1;
    /**
     * Border corner radii, each the matching image radius plus half the border width, set in
     * updateDrawingState.
     */
    public float innerRadiusLeftTop = 0;
    public float innerRadiusLeftBottom = 0;
    public float innerRadiusRightTop = 0;
    public float innerRadiusRightBottom = 0;
    /**
     * Both paths stay empty while all four radii are equal, and onDraw then uses drawRoundRect
     * with radiusLeftTop instead.
     */
    public Path imagePath = new Path();
    public Path borderPath = new Path();

    /**
     * Put on imagePaint only and not passed to ImageView, so it tints the shader-drawn image.
     */
    public ColorFilter colorFilter;

    /**
     * Until initialize sets ready, updateDrawingState only records pendingUpdate, because the
     * superclass constructor can set an image before this class's field initializers have run.
     */
    public boolean ready;
    public boolean pendingUpdate;
    public boolean borderOverlay;
    public boolean disableCircularTransform;

    public NetworkCircleImageView(Context context) {
        super(context);

        // Without attributes every radius stays -1, so the image is drawn as a circle once the
        // view is sized.
        initialize();
    }

    public NetworkCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.NetworkCircleImageView, defStyle, 0);

        borderWidth = array.getDimensionPixelSize(
                R.styleable.NetworkCircleImageView_civ_border_width, 0);

        borderColor = array.getColor(
                R.styleable.NetworkCircleImageView_civ_border_color, Color.BLACK);

        borderOverlay = array.getBoolean(
                R.styleable.NetworkCircleImageView_civ_border_overlay, false);

        fillColor = array.getColor(
                R.styleable.NetworkCircleImageView_civ_fill_color, Color.TRANSPARENT);

        backgroundColor = array.getColor(
                R.styleable.NetworkCircleImageView_civ_background_color, Color.TRANSPARENT);

        radiusLeftTop = array.getDimension(
                R.styleable.NetworkCircleImageView_civ_corner_radius_left_top, -1);
        radiusLeftBottom = array.getDimension(
                R.styleable.NetworkCircleImageView_civ_corner_radius_left_bottom, -1);
        radiusRightTop = array.getDimension(
                R.styleable.NetworkCircleImageView_civ_corner_radius_right_top, -1);
        radiusRightBottom = array.getDimension(
                R.styleable.NetworkCircleImageView_civ_corner_radius_right_bottom, -1);

        // The shared radius fills any corner whose own attribute is absent; if it is absent too,
        // the corner stays -1 and later becomes the circle radius. For example, a shared 8 with
        // only right_top set to 0 leaves three corners at 8, so the paths are used.
        float radius = array.getDimension(
                R.styleable.NetworkCircleImageView_civ_corner_radius, -1);
        radiusLeftTop = radiusLeftTop < 0 ? radius : radiusLeftTop;
        radiusLeftBottom = radiusLeftBottom < 0 ? radius : radiusLeftBottom;
        radiusRightTop = radiusRightTop < 0 ? radius : radiusRightTop;
        radiusRightBottom = radiusRightBottom < 0 ? radius : radiusRightBottom;

        array.recycle();

        initialize();
    }

    /**
     * Must run after field initialization: it sets the scale type through super, past the
     * override, then replays any update requested while ready was false.
     */
    public final void initialize() {
        super.setScaleType(defaultScaleType);

        ready = true;

        if (pendingUpdate) {
            updateDrawingState();
            pendingUpdate = false;
        }
    }

    public final void applyColorFilter() {
        // imagePaint is null only if this runs before field initializers have run.
        if (imagePaint != null) {
            imagePaint.setColorFilter(colorFilter);
        }
    }

    /**
     * A BitmapDrawable's own bitmap is returned; any other drawable is drawn into a new ARGB_8888
     * bitmap, a ColorDrawable at 2 by 2 since it has no intrinsic size. Null comes back for a null
     * drawable or when creation fails, for example an intrinsic width of -1, which
     * Bitmap.createBitmap rejects.
     */
    public final Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void updateBitmap() {
        // With the transform disabled no bitmap is kept, so the shader is cleared and onDraw uses
        // the ImageView drawing.
        if (disableCircularTransform) {
            bitmap = null;
        } else {
            bitmap = toBitmap(getDrawable());
        }

        updateDrawingState();
    }

    public final void updateDrawingState() {
        if (!ready) {
            pendingUpdate = true;
            return;
        }

        // Returns only when both sides are zero; onSizeChanged calls again once the view has a
        // size.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);

        borderRect.set(getContentRect());

// Bound is the same as borderRect that will be disturbed below
        bounds.set(borderRect);

        // For example, a 100 by 100 content area with border 4 gives bounds 4 to 96 and borderRect
        // 2 to 98; the stroke, centred on borderRect, covers 0 to 4. With borderOverlay the stroke
        // lies over the image edge instead.
        if (!borderOverlay && borderWidth > 0) {
            bounds.inset(borderWidth, borderWidth);
            borderRect.inset(borderWidth / 2f, borderWidth / 2f);
        }

        // For bounds 92 by 60 this is 30. The resolved value is written back into the field, so
        // later calls treat that corner as set.
        float minSize = Math.min(bounds.height() / 2f, bounds.width() / 2f);

        radiusLeftTop = radiusLeftTop < 0 ? minSize : radiusLeftTop;
        radiusLeftBottom = radiusLeftBottom < 0 ? minSize : radiusLeftBottom;
        radiusRightTop = radiusRightTop < 0 ? minSize : radiusRightTop;
        radiusRightBottom = radiusRightBottom < 0 ? minSize : radiusRightBottom;

        // borderRect lies half a border width outside bounds, so each border radius grows by the
        // same amount to stay concentric; radius 10 with border 4 gives 12.
        innerRadiusLeftTop = radiusLeftTop + borderWidth / 2f;
        innerRadiusLeftBottom = radiusLeftBottom + borderWidth / 2f;
        innerRadiusRightTop = radiusRightTop + borderWidth / 2f;
        innerRadiusRightBottom = radiusRightBottom + borderWidth / 2f;

        imagePath.reset();
        borderPath.reset();

        // Paths are built only when the corners differ. The radius array runs top-left, top-right,
        // bottom-right, bottom-left, each as an x and y pair.
        if (Float.compare(radiusLeftTop, radiusLeftBottom) != 0 ||
                Float.compare(radiusLeftTop, radiusRightTop) != 0 ||
                Float.compare(radiusLeftTop, radiusRightBottom) != 0) {
            imagePath.addRoundRect(
                    bounds,
                    new float[]{
                            radiusLeftTop, radiusLeftTop, radiusRightTop, radiusRightTop,
                            radiusRightBottom, radiusRightBottom, radiusLeftBottom, radiusLeftBottom},
                    Path.Direction.CW);

            borderPath.addRoundRect(
                    borderRect,
                    new float[]{
                            innerRadiusLeftTop, innerRadiusLeftTop,
                            innerRadiusRightTop, innerRadiusRightTop,
                            innerRadiusRightBottom, innerRadiusRightBottom,
                            innerRadiusLeftBottom, innerRadiusLeftBottom},
                    Path.Direction.CW);
        }

        // A new shader wraps the current bitmap on every update; the cached sizes feed
        // updateShaderMatrix.
        if (bitmap != null) {
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            imagePaint.setAntiAlias(true);
            imagePaint.setShader(bitmapShader);

            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();

            updateShaderMatrix();
        } else {
            bitmapShader = null;
            imagePaint.setShader(null);
            bitmapHeight = 0;
            bitmapWidth = 0;
        }

        applyColorFilter();

        invalidate();
    }

    /**
     * The view's box minus its padding, from the current width, height and padding.
     */
    public final RectF getContentRect() {
        int availableWidth  = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return new RectF(
                getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + availableWidth,
                getPaddingTop() + availableHeight);
    }

    /**
     * Centre-crops the bitmap into bounds: the larger of the two fit scales is used, so the bitmap
     * covers bounds, and the overflowing side is centred with a negative offset. For a 400 by 200
     * bitmap in 100 by 100 bounds, 400×100 exceeds 100×200, so scale is 100/200 = 0.5, the scaled
     * width is 200 and the horizontal offset is (100 - 200)/2 = -50. Offsets are cast to whole
     * pixels, then shifted by bounds' top-left corner. Called only when bitmap is non-null, so
     * bitmapShader is set.
     */
    public final void updateShaderMatrix() {
        float width = 0;
        float height = 0;
        float scale;

        shaderMatrix.set(null);

        if ((float) bitmapWidth * bounds.height() > bounds.width() * (float) bitmapHeight) {
            scale = bounds.height() / (float) bitmapHeight;
            width = (bounds.width() - (float) bitmapWidth * scale) * 0.5f;
        } else {
            scale = bounds.width() / (float) bitmapWidth;
            height = (bounds.height() - (float) bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(
                (int) (width + 0.5f) + bounds.left,
                (int) (height + 0.5f) + bounds.top);

        bitmapShader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public ScaleType getScaleType() {
        return defaultScaleType;
    }

    /**
     * CENTER_CROP returns quietly; any other type, null included, throws.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == defaultScaleType) {
            return;
        }

        throw new IllegalArgumentException(
                String.format("ScaleType %s not supported.", scaleType));
    }

    /**
     * False is ignored and not passed on to ImageView.
     */
    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    /**
     * Layers go back to front: background, fill, image, border. Each uses drawRoundRect with
     * radiusLeftTop or innerRadiusLeftTop when its path is empty, that is when all corners match.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (disableCircularTransform) {
            super.onDraw(canvas);
            return;
        }

        if (backgroundColor != Color.TRANSPARENT) {
            if (imagePath.isEmpty()) {
                canvas.drawRoundRect(bounds, radiusLeftTop, radiusLeftTop, backgroundPaint);
            } else {
                canvas.drawPath(imagePath, backgroundPaint);
            }
        }

        // Drawn over the background in the same shape, so an opaque fill hides it.
        if (fillColor != Color.TRANSPARENT) {
            if (imagePath.isEmpty()) {
                canvas.drawRoundRect(bounds, radiusLeftTop, radiusLeftTop, fillPaint);
            } else {
                canvas.drawPath(imagePath, fillPaint);
            }
        }

        if (bitmap != null) {
            if (imagePath.isEmpty()) {
                canvas.drawRoundRect(bounds, radiusLeftTop, radiusLeftTop, imagePaint);
            } else {
                canvas.drawPath(imagePath, imagePaint);
            }
        }

        if (borderWidth > 0) {
            if (borderPath.isEmpty()) {
                canvas.drawRoundRect(borderRect, innerRadiusLeftTop, innerRadiusLeftTop, borderPaint);
            } else {
                canvas.drawPath(borderPath, borderPaint);
            }
        }
    }

    /**
     * Geometry depends on size, so each size change rebuilds it; an image set before layout gets
     * its first full build here.
     */
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateDrawingState();
    }

    /**
     * Padding moves the content rectangle, so bounds, paths and shader are rebuilt.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateDrawingState();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        updateDrawingState();
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * A colour change alters no geometry, so only the paint is updated and the view redrawn.
     */
    public void setBorderColor(@ColorInt int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    @Deprecated
    public void setBorderColorResource(@ColorRes int borderColorRes) {
        setBorderColor(getResources().getColor(borderColorRes));
    }

    @Deprecated
    public int getFillColor() {
        return fillColor;
    }

    @Deprecated
    public void setFillColor(@ColorInt int fillColor) {
        if (fillColor == this.fillColor) {
            return;
        }

        this.fillColor = fillColor;
        fillPaint.setColor(this.fillColor);
        invalidate();
    }

    @Deprecated
    public void setFillColorResource(@ColorRes int fillColorRes) {
        setFillColor(getResources().getColor(fillColorRes));
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * Width changes the insets and border radii, so the full update runs.
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateDrawingState();
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }

        this.borderOverlay = borderOverlay;
        updateDrawingState();
    }

    /**
     * Goes through updateBitmap because disabling drops the bitmap and enabling converts the
     * drawable again.
     */
    public void setDisableCircularTransformation(boolean disableCircularTransform) {
        if (this.disableCircularTransform == disableCircularTransform) {
            return;
        }

        this.disableCircularTransform = disableCircularTransform;
        updateBitmap();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // super runs first so getDrawable returns the new image when updateBitmap converts it; the
        // other image setters keep the same order.
        super.setImageBitmap(bm);
        updateBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBitmap();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        updateBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBitmap();
    }

    /**
     * Sets all four corners; a negative value lets updateDrawingState fit a circle again.
     * updateBitmap converts the drawable anew before the paths are rebuilt.
     */
    public void setRadius(float radius) {
        radiusLeftTop = radiusLeftBottom = radiusRightTop = radiusRightBottom = radius;
        updateBitmap();
    }

    /**
     * Each of these four setters writes one corner field: this one radiusLeftTop, setRadiusTop
     * radiusLeftBottom, setRadiusRight radiusRightTop and setRadiusBottom radiusRightBottom.
     */
    public void setRadiusLeft(float radius) {
        radiusLeftTop = radius;
        updateBitmap();
    }

    public void setRadiusTop(float radius) {
        radiusLeftBottom = radius;
        updateBitmap();
    }

    public void setRadiusRight(float radius) {
        radiusRightTop = radius;
        updateBitmap();
    }

    public void setRadiusBottom(float radius) {
        radiusRightBottom = radius;
        updateBitmap();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Compared by reference, so an equal but distinct filter object is applied again.
        if (cf == colorFilter) {
            return;
        }

        colorFilter = cf;
        applyColorFilter();
        invalidate();
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }
}
