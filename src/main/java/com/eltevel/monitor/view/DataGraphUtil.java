/*
 * Renders monitoring data encoded in a single string as an 800 by 600 PNG chart written to the
 * given stream. genGraph reads the header part for the chart type and a start time in seconds,
 * then hands the remaining underscore-separated points to a builder that turns each point's offset
 * into an absolute timestamp. Type 4 draws count, average, max and min series together, type 3
 * writes nothing, and every other type draws one value series as a line chart.
 */
package com.eltevel.monitor.view;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleInsets;

/**
 * Generate Data Graph
 */
public class DataGraphUtil {
	private static Logger logger = Logger.getLogger(DataGraphUtil.class);

	private static void genGraphType1Or2T1(OutputStream os, String[] strParts)
			throws IOException {
		TimeSeries timeseries = new TimeSeries("Data", Millisecond.class);
		for (int i = 1; i < strParts.length; i++) {
			String dataStr = strParts[i];
			String[] dataParts = dataStr.split("a");
			long t = Long.parseLong(dataParts[0]);
			int v = Integer.parseInt(dataParts[1]);
			Date dt = new Date(t * 1000);
			Millisecond mSec = new Millisecond(dt);
			timeseries.addOrUpdate(mSec, v);
		}
		TimeSeriesCollection timeseriescollection = new TimeSeriesCollection(
				timeseries);
		XYDataset xydataset = timeseriescollection;
		JFreeChart jfreechart = ChartFactory.createXYAreaChart("", "Time",
				"Value", xydataset, PlotOrientation.VERTICAL, true, true, false);
		XYPlot xyplot = (XYPlot) jfreechart.getPlot();
		DateAxis dateaxis = new DateAxis("Time");
		dateaxis.setLowerMargin(0);
		dateaxis.setUpperMargin(0);
		xyplot.setDomainAxis(dateaxis);
		xyplot.setForegroundAlpha(0.5F);
		XYItemRenderer xyitemrenderer = xyplot.getRenderer();
		ChartUtilities.writeChartAsPNG(os, jfreechart, 800, 600);
	}

	/**
	 * Each point after the header is offset, a, value; the offset in seconds is scaled to
	 * milliseconds and added to startTime, so startTime 1000000 and point 60a5 plot value 5 at
	 * 1060000 ms.
	 */
	private static void genGraphType1Or2(OutputStream os, String[] strParts,
			long startTime) throws IOException {
		TimeSeries timeseries = new TimeSeries("Data", Millisecond.class);
		for (int i = 1; i < strParts.length; i++) {
			String dataStr = strParts[i];
			String[] dataParts = dataStr.split("a");
			long t = Long.parseLong(dataParts[0]);
			int v = Integer.parseInt(dataParts[1]);
			Date dt = new Date(t * 1000 + startTime);
			Millisecond mSec = new Millisecond(dt);
			// addOrUpdate keeps one value per millisecond, so a repeated offset replaces the
			// earlier value instead of adding a point.
			timeseries.addOrUpdate(mSec, v);
		}
		TimeSeriesCollection timeseriescollection = new TimeSeriesCollection(
				timeseries);
		XYDataset xydataset = timeseriescollection;
		JFreeChart jfreechart = ChartFactory.createTimeSeriesChart("", "Time",
				"Value", xydataset, true, true, false);
		jfreechart.setBackgroundPaint(Color.white);
		XYPlot xyplot = (XYPlot) jfreechart.getPlot();
		xyplot.setBackgroundPaint(Color.lightGray);
		xyplot.setDomainGridlinePaint(Color.white);
		xyplot.setRangeGridlinePaint(Color.white);
		xyplot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
		xyplot.setDomainCrosshairVisible(true);
		xyplot.setRangeCrosshairVisible(true);
		XYItemRenderer xyitemrenderer = xyplot.getRenderer();
		// Shapes and item labels are set only when the default renderer is a line-and-shape
		// renderer, so each data point is marked.
		if (xyitemrenderer instanceof XYLineAndShapeRenderer) {
			XYLineAndShapeRenderer xylineandshaperenderer = (XYLineAndShapeRenderer) xyitemrenderer;
			xylineandshaperenderer.setShapesVisible(true);
			xylineandshaperenderer.setShapesFilled(true);
			xylineandshaperenderer.setBaseItemLabelsVisible(true);
		}
		// Writes the PNG to os without closing it.
		ChartUtilities.writeChartAsPNG(os, jfreechart, 800, 600);
	}

	/**
	 * Each point is offset, total, count, max and min joined by a; all four series share the
	 * point's timestamp, derived as in the single-series chart.
	 */
	private static void genGraphType4(OutputStream os, String[] strParts,
			long startTime) throws IOException {
		TimeSeries timeseriesCount = new TimeSeries("Count", Millisecond.class);
		TimeSeries timeseriesAvg = new TimeSeries("Avg", Millisecond.class);
		TimeSeries timeseriesMax = new TimeSeries("Max", Millisecond.class);
		TimeSeries timeseriesMin = new TimeSeries("Min", Millisecond.class);

		for (int i = 1; i < strParts.length; i++) {
			String dataStr = strParts[i];
			String[] dataParts = dataStr.split("a");
			long t = Long.parseLong(dataParts[0]);
			int total = Integer.parseInt(dataParts[1]);
			int count = Integer.parseInt(dataParts[2]);
			int max = Integer.parseInt(dataParts[3]);
			int min = Integer.parseInt(dataParts[4]);
			Date dt = new Date(t * 1000 + startTime);
			Millisecond mSec = new Millisecond(dt);
			timeseriesCount.addOrUpdate(mSec, count);
			// Average is float division, so total 30 and count 4 plot 7.5; a count of 0 gives
			// Infinity or NaN rather than an exception.
			timeseriesAvg.addOrUpdate(mSec, (float) total / (float) count);
			timeseriesMax.addOrUpdate(mSec, max);
			timeseriesMin.addOrUpdate(mSec, min);
		}
		// All four series go into one collection, so they share the time axis and appear as
		// separate lines in the legend.
		TimeSeriesCollection timeseriescollection = new TimeSeriesCollection();
		timeseriescollection.addSeries(timeseriesCount);
		timeseriescollection.addSeries(timeseriesAvg);
		timeseriescollection.addSeries(timeseriesMax);
		timeseriescollection.addSeries(timeseriesMin);
		XYDataset xydataset = timeseriescollection;
		JFreeChart jfreechart = ChartFactory.createTimeSeriesChart("", "Time",
				"Value", xydataset, true, true, false);
		jfreechart.setBackgroundPaint(Color.white);
		XYPlot xyplot = (XYPlot) jfreechart.getPlot();
		xyplot.setBackgroundPaint(Color.lightGray);
		xyplot.setDomainGridlinePaint(Color.white);
		xyplot.setRangeGridlinePaint(Color.white);
		xyplot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
		xyplot.setDomainCrosshairVisible(true);
		xyplot.setRangeCrosshairVisible(true);
		XYItemRenderer xyitemrenderer = xyplot.getRenderer();
		if (xyitemrenderer instanceof XYLineAndShapeRenderer) {
			XYLineAndShapeRenderer xylineandshaperenderer = (XYLineAndShapeRenderer) xyitemrenderer;
			xylineandshaperenderer.setShapesVisible(true);
			xylineandshaperenderer.setShapesFilled(true);
			xylineandshaperenderer.setBaseItemLabelsVisible(true);
		}
		ChartUtilities.writeChartAsPNG(os, jfreechart, 800, 600);
	}

	// 图形显示,
	// 3 暂无
	// 4 y轴为: avg/count/max/min
	// 其余为折线图
	public static void genGraph(OutputStream os, String param)
			throws IOException {
		// Parts are separated by _, fields by a; for 4a1000_0a30a4a9a5 the header gives type 4 and
		// startTime 1000000 ms, and the one point plots count 4, average 7.5, max 9 and min 5 at
		// that instant.
		String[] strParts = param.split("_");
		String[] oneData = strParts[0].split("a");
		int type = Integer.parseInt(oneData[0]);
		long startTime = Long.parseLong(oneData[1]) * 1000;
		// Type 3 leaves the stream empty; a malformed param throws NumberFormatException or
		// ArrayIndexOutOfBoundsException before anything is written.
		if (type == 4) {
			genGraphType4(os, strParts, startTime);
		} else if (type == 3) {
			// 暂无
		} else {
			genGraphType1Or2(os, strParts, startTime);
		}
	}
}
