/*
 * Hands this view's image load state to VolleyHttp on detach and gives it back on the next attach,
 * with loadImageInfo carrying it between the two calls.
 */
package com.ixtetec.framework.view;

import com.ixtetec.framework.http.VolleyHttp;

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
     * Holds what VolleyHttp.removeImage returned on detach. On attach it is passed back to
     * VolleyHttp.putLoadErrImage once and then cleared.
     */
    public VolleyHttp.LoadImageInfo loadImageInfo = null;

    /**
     * A value set here is used at the next attach, or replaced by removeImage's result if a detach
     * comes first.
     */
    public void setLoadImageInfo(VolleyHttp.LoadImageInfo loadImageInfo) {
        this.loadImageInfo = loadImageInfo;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (loadImageInfo != null) {
            VolleyHttp.putLoadErrImage(this, loadImageInfo);
            loadImageInfo = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The result is stored even when null, replacing any earlier value.
        loadImageInfo = VolleyHttp.removeImage(this);
        super.onDetachedFromWindow();
    }
}
