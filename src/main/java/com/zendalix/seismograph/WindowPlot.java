/*
 * Draws a fixed number of float series as polylines about a horizontal axis on an off-screen
 * image, plus a vertical marker. Callers copy values in with setPlotValues and set the marker;
 * paint recomputes scales and x positions only when the size changes, but redraws every visible
 * series on each call. Paging, zoom and reset do nothing here.
 */
package com.zendalix.seismograph;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class WindowPlot
	extends Canvas
	implements GraphScaler
{
	private static final long serialVersionUID = 3447465721475534385L;

	private static final Color	AXIS_COLOR = Color.gray;
	private static final Color	BACKGROUND_COLOR = Color.black;
	private static final Color	DEFAULT_PLOT_COLOR = Color.yellow;

	private static final int	Y_MARGIN = 12;
	private static final int	X_MARGIN = 12;

	/**
	 * Value range mapped onto the plot height; a 792 px tall canvas gives yScale 1.
	 */
	static final float			Y_MAX = 768.0f;

	private int					marker = 0;
	private Color[]				plotColor;
	/**
	 * One row per plot, each holding pointCount values.
	 */
	float[][]					plotValues;
	private boolean[]			plotVisible;

	private int[]				xCoords;
	private int[]				yCoords;

	private int					width;
	private int					height;

	private int					bottom;
	private int					right;
	private int					midBottom;

	private float				xScale;
	private float				yScale;

	private Graphics			bufferGraphics;
	private BufferedImage		offScreen;

	/**
	 * Sized so each point gets one pixel and Y_MAX gets its full height, plus margins on both
	 * sides.
	 */
	public WindowPlot(int plotCount, int pointCount)
	{
		xCoords = new int[pointCount];
		yCoords = new int[pointCount];

		plotColor = new Color[plotCount];
		plotVisible = new boolean[plotCount];

		plotValues = new float[plotCount][pointCount];

		for(int	plot = 0; plot < plotCount; plot++)
		{
			plotColor[plot] = DEFAULT_PLOT_COLOR;
			plotVisible[plot] = true;
		}

		this.setBackground(BACKGROUND_COLOR);

		// Add for margins
		this.setSize(pointCount + (X_MARGIN * 2),
						(int)(Y_MAX) + (Y_MARGIN * 2));
	}

	public void setPlotColor(int plot, Color color)
	{
		if(color != null)
		{
			plotColor[plot] = color;
		}
	}

	public Color getPlotColor(int plot)
	{
		return(plotColor[plot]);
	}

	public void setPlotVisible(int plot, boolean visible)
	{
		plotVisible[plot] = visible;

		this.repaint();
	}

	public boolean isPlotVisible(int plot)
	{
		return(plotVisible[plot]);
	}

	/**
	 * Copies exactly as many values as the plot holds, so values must be at least that long.
	 */
	public void setPlotValues(int plot, float[] values)
	{
		for(int point = 0, length = plotValues[plot].length;
			point < length;
			point++)
		{
			plotValues[plot][point] = values[point];
		}
	}

	/**
	 * Marker is a point index, drawn at X_MARGIN + marker × xScale + 1.
	 */
	public void setMarker(int marker)
	{
		this.marker = marker;
	}

	@Override
	public void update(Graphics graphics)
	{
		this.paint(graphics);
	}

	@Override
	public void paint(Graphics graphics)
	{
		Dimension	size = this.getSize();

		if(size.width != width || size.height != height)
		{
			width = size.width;
			height = size.height;
			offScreen = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			bufferGraphics = offScreen.getGraphics();

			bottom = height - Y_MARGIN;
			right = width - X_MARGIN;
			midBottom = bottom / 2;

			// For 1000 points on a 1024 px wide canvas, right is 1012 and xScale is 1000 / 999.
			xScale = (float)(right - X_MARGIN) / (xCoords.length - 1);
			yScale = (float)(bottom - Y_MARGIN) / Y_MAX;

			for(int point = 0; point < xCoords.length; point++)
			{
				xCoords[point] = X_MARGIN + Math.round(point * xScale);
			}
		}

		bufferGraphics.clearRect(0, 0, width, height);

		int	markerX;

		bufferGraphics.setColor(AXIS_COLOR);

		markerX = X_MARGIN + (int)(marker * xScale) + 1;
		bufferGraphics.drawLine(markerX, Y_MARGIN, markerX, bottom);

		bufferGraphics.drawLine(X_MARGIN, Y_MARGIN, X_MARGIN, bottom);
		bufferGraphics.drawLine(X_MARGIN, midBottom, right, midBottom);

		for(int plot = 0; plot < plotVisible.length; plot++)
		{
			if(plotVisible[plot])
			{
				bufferGraphics.setColor(plotColor[plot]);

				float[]	values = plotValues[plot];

				for(int point = 0; point < values.length; point++)
				{
					// Plot from bottom of scale to top (max) as positive
					yCoords[point] = midBottom - Math.round(values[point] * yScale);
				}
				bufferGraphics.drawPolyline(xCoords, yCoords, yCoords.length);
			}
		}
		if(graphics != null)
		{
			graphics.drawImage(offScreen, 0, 0, this);
		}
	}

	@Override
	public void writePNG(File outputfile) throws IOException
	{
		// A null Graphics only refreshes offScreen, which is then written out.
		this.paint(null);

		ImageIO.write(offScreen, "png", outputfile);
	}

	@Override
	public void page(int amount)
	{
	}

	@Override
	public void zoom(double amount)
	{
	}

	@Override
	public void reset()
	{
	}
}
