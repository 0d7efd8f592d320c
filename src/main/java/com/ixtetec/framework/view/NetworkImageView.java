package com.ixtetec.framework.view;

import app.imageloader.ImageLoader;

import android.content.Context;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatImageView;

public class NetworkImageView extends AppCompatImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds what ImageLoader.takePendingInfo returned on detach. On attach it is passed back to
     * ImageLoader.setPendingInfo once and then cleared.
     */
    public ImageLoader.PendingImageInfo loadImageInfo = null;

    public void setLoadImageInfo(ImageLoader.PendingImageInfo loadImageInfo) {
        this.loadImageInfo = loadImageInfo;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (loadImageInfo != null) {
            ImageLoader.setPendingInfo(this, loadImageInfo);
            loadImageInfo = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        loadImageInfo = ImageLoader.takePendingInfo(this);
        super.onDetachedFromWindow();
    }
}
