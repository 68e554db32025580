/*
 * Renders a day of three-axis samples from a zip-packed file as stacked horizontal rows, like a
 * drum recorder, into an off-screen image. paint rebuilds that image whenever the component size
 * differs from the cached width and height, and every control method sets width to 0 to force the
 * rebuild. readFile validates the header, draws the labels, then repeatedly calls
 * readNextRecordWindow. That method decodes 6-byte records and folds them into shared min/max
 * fields, calling drawSegment each time the pixel column changes. drawSegment paints the finished
 * column and clears those fields for the next one.
 */
package com.zendalix.seismograph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public final class DayGraph
	extends	JComponent
	implements	GraphScaler
{
	private static final long serialVersionUID = 1815202682647981571L;

	/**
	 * The day is split into 48 rows, so at zoom 1 each row covers 86,400,000 / 48 = 1,800,000 ms.
	 */
	private static final int	LINES_PER_DAY = 48;

	private static final int	PIXELS_PER_LINE = 1250;
	private static final int	LINE_SPACING = 18;
	/**
	 * Converts sample counts to pixels: a peak 100 counts above the centre offset is drawn 50 px
	 * above the row's baseline.
	 */
	private static final float	Y_SCALE = 0.5f;

	private static final Color	TEXT_COLOR = Color.GRAY;
	private static final Color	DEFAULT_PLOT_COLOR = Color.yellow;
	private static final int	Y_MARGIN = 40;
	private static final int	X_MARGIN = 80;
	private static final int	BORDER_WIDTH = 1;

	private DataInputStream	seismoInFile;
	private String			file;
	private int				timeWindowSize;
	private long			startFileTime;
	/**
	 * Integer.MIN_VALUE means no timestamp has been read yet; the first window's timestamp
	 * replaces it.
	 */
	private int				startTime = Integer.MIN_VALUE;
	/**
	 * Timestamp read just after the current block, which starts the next window; a negative value
	 * means none has been read yet.
	 */
	private int				lastWindowTimeStart;
	private int				lastWindowTimeSize;
	private int				millisPerLine;
	private byte[]			byteCache;

	private boolean[]		plotVisible = { true, true, true };
	/**
	 * Centre offsets stay at Short.MIN_VALUE until drawSegment derives them from the first
	 * segment's midrange; they are not recomputed afterwards.
	 */
	private short			xOffset = Short.MIN_VALUE;
	private short			yOffset = Short.MIN_VALUE;
	private short			zOffset = Short.MIN_VALUE;

	private double			latitude;
	private double			longitude;

	/**
	 * Pixel column where the pending min/max span will be drawn.
	 */
	private int				lastXOffset;
	private int				lastYOffset;
	private int				startPixelTime;
	private int				width = 1411;
	private int				height = 944;
	private BufferedImage	offScreen;
	private Graphics2D		bufferGraphics;
	private double			zoomScale = 1;

	private static final SimpleDateFormat	UTC_FORMATTER = new SimpleDateFormat("HH:mm");

	private static final SimpleDateFormat	LOCAL_FORMATTER = new SimpleDateFormat("HH:mm");

	private static final Font	TEXT_FONT = new Font("Serif", Font.PLAIN, 12);


	/**
	 * width is zeroed after sizing so that the first paint sees a size mismatch and renders the
	 * file.
	 */
	public DayGraph(String file) throws IOException
	{

		this.file = file;

		UTC_FORMATTER.getCalendar().setTimeZone(SimpleTimeZone.getTimeZone("UTC"));

		this.setSize(width, height);
		this.setMinimumSize(new Dimension(320, 160));
		this.setPreferredSize(new Dimension(width, height));

		width = 0;
	}

	public String getFilename()
	{
		return(file);
	}

	/**
	 * Header layout is magic int, data offset int, start time long, latitude and longitude
	 * doubles, window size int and version int, 40 bytes in all, so any larger data offset is
	 * skipped to reach the first window.
	 */
	public void validateFile() throws IOException
	{
		if(seismoInFile != null)
		{
			seismoInFile.close();
		}

		ZipInputStream	zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));

		if(zis.getNextEntry() == null)
		{
			throw(new IOException("Invalid file format"));
		}

		seismoInFile = new DataInputStream(zis);

		if(seismoInFile.readInt() != 1399155059)
		{
			throw(new IOException("Invalid file format"));
		}

		int	startOfData = seismoInFile.readInt();
		startFileTime = seismoInFile.readLong();
		latitude = seismoInFile.readDouble();
		longitude = seismoInFile.readDouble();
		timeWindowSize = seismoInFile.readInt();

		// Only versions whose upper 16 bits are zero are accepted.
		if((seismoInFile.readInt() & 0xffff0000) != 0)
		{
			throw(new IOException("Incompatible version"));
		}

		if(40 < startOfData)
		{
			seismoInFile.skip(startOfData - 40);
		}
	}


	@Override
	public void writePNG(File outputfile) throws IOException
	{
		// Rendering with a null Graphics fills offScreen without drawing to the screen.
		paint(null);

		ImageIO.write(offScreen, "png", outputfile);
	}

	/**
	 * Resets the per-render cursors, clears the image, draws the frame, time-zone headers, date
	 * and coordinates, then reads windows until one reports no more data or the rows run off the
	 * bottom.
	 */
	private void readFile(String file, Graphics g) throws IOException
	{
		validateFile();

		byteCache = new byte[timeWindowSize * 6];

		lastWindowTimeStart = Integer.MIN_VALUE;
		lastWindowTimeSize = Integer.MIN_VALUE;
		lastXOffset = X_MARGIN + 1;
		lastYOffset = Integer.MIN_VALUE;
		startPixelTime = 0;
		// For example, after zoom(2) zoomScale is 0.5, so each row spans 900,000 ms and all 48
		// rows cover 12 hours.
		millisPerLine = (int)((86400000 / LINES_PER_DAY) * zoomScale);

		bufferGraphics.setColor(DEFAULT_PLOT_COLOR);
		bufferGraphics.clearRect(0, 0, width, height);
		bufferGraphics.drawRect(X_MARGIN, Y_MARGIN, width - (X_MARGIN * 2), height - (Y_MARGIN * 2));

		bufferGraphics.setColor(TEXT_COLOR);
		bufferGraphics.setFont(TEXT_FONT);

		Date	currTime = new Date(startFileTime);

		SimpleDateFormat	timeFormatter = new SimpleDateFormat("z");

		timeFormatter.setCalendar(UTC_FORMATTER.getCalendar());
		bufferGraphics.drawString(timeFormatter.format(currTime), X_MARGIN - 36, Y_MARGIN - 14);
		timeFormatter.setCalendar(LOCAL_FORMATTER.getCalendar());
		bufferGraphics.drawString(timeFormatter.format(currTime), X_MARGIN - 70, Y_MARGIN - 14);

		timeFormatter.applyPattern("yyyy-MM-dd  hh:mm:ss a");

		FontMetrics		fm = this.getFontMetrics(TEXT_FONT);

		String	dayStamp = timeFormatter.format(currTime);
		Rectangle2D	textBounds = fm.getStringBounds(dayStamp, 0, dayStamp.length(), g);
		bufferGraphics.drawString(dayStamp, 705 - (int)textBounds.getCenterX(), Y_MARGIN - 14);

		String	coordinateStr = "Approximate Coordinates: Unknown";

		// NaN coordinates leave the "Unknown" text in place.
		if(!Double.isNaN(latitude) && !Double.isNaN(longitude))
		{
			StringBuilder	sb = new StringBuilder();
			Formatter		formatter = new Formatter(sb, Locale.US);

			formatter.format("Approximate Coordinates %.2f\u00b0 %s, %.2f\u00b0 %s",
						Math.abs(latitude),
						(latitude < 0 ? "S" : "N"),
						Math.abs(longitude),
						(longitude < 0 ? "W" : "E"));
			coordinateStr = sb.toString();
		}

		textBounds = fm.getStringBounds(coordinateStr, 0, coordinateStr.length(), g);
		bufferGraphics.drawString(coordinateStr, 705 - (int)textBounds.getCenterX(), height - 16);

		// Draw the axis labels
		int		axisOffset = (int)textBounds.getMaxX();

		// Legend letters use the same colours as the X, Y and Z channels in drawSegment.
		bufferGraphics.setColor(Color.RED);
		bufferGraphics.drawString("X", 705 + axisOffset + 80, height - 16);

		bufferGraphics.setColor(Color.GREEN);
		bufferGraphics.drawString("Y", 705 + axisOffset + 160, height - 16);

		bufferGraphics.setColor(Color.BLUE);
		bufferGraphics.drawString("Z", 705 + axisOffset + 240, height - 16);

		while(readNextRecordWindow(g));
	}

	/**
	 * File body is a repeating timestamp int followed by timeWindowSize records of three
	 * big-endian shorts. Each window's duration is the gap to the next timestamp, and samples are
	 * spread evenly across it. Returns false at end of data or when drawSegment reports the page
	 * is full.
	 */
	private boolean readNextRecordWindow(Graphics g) throws IOException
	{
		boolean	moreAvailable = true;
		int		time;

		if(lastWindowTimeStart < 0)
		{
			try
			{
				time = seismoInFile.readInt();
			}
			catch(EOFException e)
			{
				return(false);
			}

			// The first timestamp becomes the origin of row 0.
			if(startTime < 0)
			{
				startTime = time;
				startPixelTime = time;
			}
		}
		else
		{
			time = lastWindowTimeStart;
		}

		int	recordCount = timeWindowSize;
		int	bytesRead = 0;
		int	currBytesRead;

		try
		{
			// Fills the whole block, because read may return fewer bytes than asked.
			while(bytesRead < byteCache.length)
			{
				currBytesRead = seismoInFile.read(byteCache, bytesRead, byteCache.length - bytesRead);

				if(currBytesRead < 0)
				{
					// EOF
					return(false);
				}
				bytesRead += currBytesRead;
			}
		}
		catch(EOFException eof)
		{
			moreAvailable = false;
		}

		if(bytesRead <= 0)
		{
			return(false);
		}

		// A short final block plots only its whole records.
		if((bytesRead / 6) < timeWindowSize)
		{
			recordCount = (bytesRead / 6);
		}

		try
		{
			lastWindowTimeStart = seismoInFile.readInt();
		}
		catch(EOFException e)
		{
			// With no following timestamp, the last window reuses the previous window's duration.
			lastWindowTimeStart = time + lastWindowTimeSize;
			moreAvailable = false;
		}
		lastWindowTimeSize = lastWindowTimeStart - time;

		// Windows ending before the visible start are skipped entirely.
		if((time + lastWindowTimeSize) < startTime)
		{
			return(true);
		}

		int		recordNum = 0;

		// For a window from 1000 to 2000 ms with 100 records and startTime 1250, percentWindow is
		// 0.25, so plotting starts at record 25 and time 1250.
		if(time < startTime)
		{
			float	percentWindow = (float)(startTime - time) / lastWindowTimeSize;

			recordNum = (int)(percentWindow * recordCount);

			if(recordNum < 0)
			{
				recordNum = 0;
			}

			startPixelTime = time + (int)(lastWindowTimeSize * percentWindow);
		}

		short	x;
		short	y;
		short	z;
		int		cacheOffset;
		int		currTime;
		int		xAxisOffset;

		for(; recordNum < recordCount; recordNum++)
		{
			cacheOffset = (recordNum * 6);

			x = (short)((byteCache[cacheOffset] << 8) | (byteCache[cacheOffset + 1] & 0xff));
			y = (short)((byteCache[cacheOffset + 2] << 8) | (byteCache[cacheOffset + 3] & 0xff));
			z = (short)((byteCache[cacheOffset + 4] << 8) | (byteCache[cacheOffset + 5] & 0xff));

			// Record 50 of 100 in a 1000 ms window is timed 500 ms after the window start.
			currTime = time + (int)((double)lastWindowTimeSize * recordNum / recordCount);

			// Wraps time within a row: 900,000 ms into a 1,800,000 ms row gives 0.5 × 1250 + 81 =
			// column 706.
			xAxisOffset = X_MARGIN
						+ 1
						+ (int)(((double)((currTime - startTime) % millisPerLine) / millisPerLine)
							* PIXELS_PER_LINE);

			// Samples sharing a column accumulate; a new column flushes the previous one.
			if(lastXOffset != xAxisOffset)
			{
				if(!drawSegment(g, startPixelTime, xAxisOffset))
				{
					return(false);
				}
				startPixelTime = currTime;
			}

			xMax = (xMax < x ? x : xMax);
			yMax = (yMax < y ? y : yMax);
			zMax = (zMax < z ? z : zMax);
			xMin = (xMin > x ? x : xMin);
			yMin = (yMin > y ? y : yMin);
			zMin = (zMin > z ? z : zMin);
		}

		return(moreAvailable);
	}

	/**
	 * Running extremes for the current pixel column, reset after each draw.
	 */
	private short	xMax = Short.MIN_VALUE;
	private short	yMax = Short.MIN_VALUE;
	private short	zMax = Short.MIN_VALUE;
	private short	xMin = Short.MAX_VALUE;
	private short	yMin = Short.MAX_VALUE;
	private short	zMin = Short.MAX_VALUE;

	/**
	 * Paints one vertical span per visible axis at lastXOffset, choosing the row from time.
	 * Returns false once that row falls below the bottom margin, which stops reading.
	 */
	private boolean drawSegment(Graphics g, int time, int xAxisOffset)
	{
		if(this.xOffset == Short.MIN_VALUE)
		{
			this.xOffset = (short)(((xMax - xMin) / 2) + xMin);
			this.yOffset = (short)(((yMax - yMin) / 2) + yMin);
			this.zOffset = (short)(((zMax - zMin) / 2) + zMin);
		}

		// Row baseline: 40 + 9 + row × 18, so row 2 sits at y = 85.
		int	yAxisOffset = (Y_MARGIN + (LINE_SPACING / 2)
							+ ((int)((double)(time - startTime) / millisPerLine) * LINE_SPACING));

		if(yAxisOffset > height - Y_MARGIN)
		{
			return(false);
		}

		// Screen y grows downward, so each maximum maps to the smaller pixel value.
		int		maxPixelX = yAxisOffset - (int)((xMax - xOffset) * Y_SCALE);
		int		minPixelX = yAxisOffset - (int)((xMin - xOffset) * Y_SCALE);
		int		maxPixelY = yAxisOffset - (int)((yMax - yOffset) * Y_SCALE);
		int		minPixelY = yAxisOffset - (int)((yMin - yOffset) * Y_SCALE);
		int		maxPixelZ = yAxisOffset - (int)((zMax - zOffset) * Y_SCALE);
		int		minPixelZ = yAxisOffset - (int)((zMin - zOffset) * Y_SCALE);

		int	start = Math.min(Math.min(maxPixelX, maxPixelY), maxPixelZ);
		int	end = Math.max(Math.max(minPixelX, minPixelY), minPixelZ);

		// Overlapping channel spans add their colours, for example X and Y together give 0xFFFF00.
		for(; start <= end; start++)
		{
			int		rgb = 0x000000;

			if(plotVisible[2] && ((maxPixelZ <= start) && (start <= minPixelZ)))
			{
				rgb = 0x0000FF;
			}
			if(plotVisible[1] && ((maxPixelY <= start) && (start <= minPixelY)))
			{
				rgb += 0x00FF00;
			}
			if(plotVisible[0] && ((maxPixelX <= start) && (start <= minPixelX)))
			{
				rgb += 0xFF0000;
			}

			// Pixels outside the image are skipped by the empty catch.
			try
			{
				if(rgb != 0)
				{
					offScreen.setRGB(lastXOffset,
										start,
										rgb);
				}
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
			}
		}

		// Time labels are drawn once per row, when the baseline first moves down.
		if(lastYOffset < yAxisOffset)
		{
			bufferGraphics.setColor(TEXT_COLOR);
			bufferGraphics.setFont(TEXT_FONT);

			Date	currTime = new Date(startFileTime + time);

			bufferGraphics.drawString(UTC_FORMATTER.format(currTime), X_MARGIN - 36, yAxisOffset + 4);
			bufferGraphics.drawString(LOCAL_FORMATTER.format(currTime), X_MARGIN - 72, yAxisOffset + 4);

			// Copies the partial image to the screen so rows appear while the file is read.
			if(g != null)
			{
				g.drawImage(offScreen, 0, 0, this);
				paintImmediately(0, 0, width, height);
			}
		}

		lastXOffset = xAxisOffset;
		lastYOffset = yAxisOffset;

		xMax = Short.MIN_VALUE;
		yMax = Short.MIN_VALUE;
		zMax = Short.MIN_VALUE;
		xMin = Short.MAX_VALUE;
		yMin = Short.MAX_VALUE;
		zMin = Short.MAX_VALUE;

		return(true);
	}

	@Override
	public void page(int amount)
	{
		// Moves by a quarter of the displayed span and clamps it to the day. At zoom 1 the span is
		// the full day, so the upper bound is 0 and startTime stays 0.
		startTime += ((millisPerLine * LINES_PER_DAY) * amount) / 4;

		if(startTime < 0)
		{
			startTime = 0;
		}
		else if(startTime > (86400000 - (millisPerLine * LINES_PER_DAY)))
		{
			startTime = 86400000 - (millisPerLine * LINES_PER_DAY);
		}

		width = 0;
		repaint();
	}

	/**
	 * Restores zoom 1, a start of 0 and all three plots.
	 */
	@Override
	public void reset()
	{
		zoomScale = 1.0;
		startTime = 0;

		for(int	idx = 0; idx < plotVisible.length; idx++)
		{
			plotVisible[idx] = true;
		}

		width = 0;
		repaint();
	}

	@Override
	public void zoom(double amount)
	{
		// amount 2 halves the time per row, which doubles the detail.
		zoomScale /= amount;

		width = 0;
		repaint();
	}

	/**
	 * Index 0 is X in red, 1 is Y in green, and 2 is Z in blue.
	 */
	@Override
	public void setPlotVisible(int plot, boolean visible)
	{
		plotVisible[plot] = visible;

		width = 0;
		repaint();
	}

	@Override
	public boolean isPlotVisible(int plot)
	{
		// Out-of-range indexes report false instead of throwing.
		try
		{
			return(plotVisible[plot]);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			return(false);
		}
	}

	@Override
	public void update(Graphics g)
	{
		paint(g);
	}

	@Override
	public void paint(Graphics g)
	{
		Dimension d = getSize();

		// Work is done only when the size changed or a control method zeroed width; otherwise the
		// cached image is redrawn.
		if(d.width != width || d.height != height)
		{
			width = d.width;
			height = d.height;

			offScreen = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			bufferGraphics = offScreen.createGraphics();

			try
			{
				readFile(file, g);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}

		if(g != null)
		{
			g.drawImage(offScreen, 0, 0, this);
		}
	}
}
