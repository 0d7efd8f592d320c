/*
 * A bar chart that, once the base chart has set up its axes, uses IxtetecXAxisRenderer so that the
 * x-axis edge labels are moved inward.
 */
package com.ixtetec.device.view.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;

public class IxtetecBarChart extends BarChart {
	
	public IxtetecBarChart(Context context) {
		super(context);
	}

	public IxtetecBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void init() {
		super.init();
		mXAxisRenderer = new IxtetecXAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
	}

}
