/*
 * Draws x-axis labels like the library renderer, but when avoid-first-last-clipping is on it moves
 * edge labels by half their text width to keep them inside the chart. Entry values are packed into
 * an x,y float array and mapped to pixels in one transform call, then each in-bounds label is
 * formatted and drawn.
 */
package com.ixtetec.device.view.ui;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class IxtetecXAxisRenderer extends XAxisRenderer {

	public IxtetecXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis,
			Transformer trans) {
		super(viewPortHandler, xAxis, trans);
	}
	
	@Override
	protected void drawLabels(Canvas c, float pos, MPPointF anchor) {

        final float labelRotationAngleDegrees = mXAxis.getLabelRotationAngle();
        boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();

        // There are two slots per entry because the transformer works on x,y pairs; only the even
        // x slots are filled, and the y slots stay 0.
        float[] positions = new float[mXAxis.mEntryCount * 2];

        for (int i = 0; i < positions.length; i += 2) {

            // only fill x values
            if (centeringEnabled) {
                positions[i] = mXAxis.mCenteredEntries[i / 2];
            } else {
                positions[i] = mXAxis.mEntries[i / 2];
            }
        }

        // Converts all x values to screen pixels in place, so after this positions[i] holds a
        // pixel x.
        mTrans.pointValuesToPixel(positions);

        for (int i = 0; i < positions.length; i += 2) {

            float x = positions[i];

            if (mViewPortHandler.isInBoundsX(x)) {

                String label = mXAxis.getValueFormatter().getFormattedValue(mXAxis.mEntries[i / 2], mXAxis);

                if (mXAxis.isAvoidFirstLastClippingEnabled()) {

                    // avoid clipping of the last
                    if (i == mXAxis.mEntryCount - 1 && mXAxis.mEntryCount > 1) {
                        float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                        
                        if(width > mViewPortHandler.offsetRight() * 2
                                && x + width > mViewPortHandler.getChartWidth())
                            x -= width / 2;
                        
                        // avoid clipping of the first
                    } else if (i == 0) {
                    	// i of 0 is the first label; moving it right by half its width keeps the
                    	// centered text from spilling past the left edge, so a 40 px label moves
                    	// 20 px.
                    	x += Utils.calcTextWidth(mAxisLabelPaint, label)/2f;
                        
                    } else if (i == mXAxis.mEntryCount * 2 - 2) {
                    	// mEntryCount*2-2 is the last entry's x slot; with 5 entries that is 8,
                    	// and that label moves left by half its width.
                    	x -= Utils.calcTextWidth(mAxisLabelPaint, label)/2f;
                    }
                }
                drawLabel(c, label, x, pos, anchor, labelRotationAngleDegrees);
            }
        }
    }

}
