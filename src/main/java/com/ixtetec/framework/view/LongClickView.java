/*
 * Base view of CircleProgress: a plain View built from layout attributes; its subclasses draw
 * themselves in onDraw.
 */
package com.ixtetec.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LongClickView extends View {

    public LongClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
