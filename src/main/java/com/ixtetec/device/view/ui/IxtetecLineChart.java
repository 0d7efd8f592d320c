/*
 * This line chart does the same as IxtetecBarChart: init runs the base setup first, then replaces
 * the x-axis renderer with IxtetecXAxisRenderer, which needs the axis and transformer that setup
 * creates.
 */
package com.ixtetec.device.view.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

public class IxtetecLineChart extends LineChart {
	
	public IxtetecLineChart(Context context) {
		super(context);
	}

	public IxtetecLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void init() {
		super.init();
		mXAxisRenderer = new IxtetecXAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
	}

}
