/*
 * Sets three constant traces, hides the third and places the marker at 50. The test then compares
 * a direct paint with the image saved through writePNG. It also checks that saving straight after
 * a visibility change already shows that change.
 */
package com.zendalix.seismograph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WindowPlotTest
{
	@Rule
	public TemporaryFolder	folder = new TemporaryFolder();

	// 100 points between x = 12 and 112, the middle at y = 390
	@Test
	public void paintsTheVisibleTracesAndTheMarker() throws IOException
	{
		WindowPlot		plot = new WindowPlot(3, 100);
		// The image is the plot's size, so the saved PNG must match it pixel for pixel.
		BufferedImage	image = new BufferedImage(124, 792, BufferedImage.TYPE_INT_RGB);

		plot.setPlotColor(0, Color.RED);
		plot.setPlotColor(1, Color.GREEN);
		Arrays.fill(plot.plotValues[0], 100);
		Arrays.fill(plot.plotValues[1], -100);
		Arrays.fill(plot.plotValues[2], 200);
		plot.setPlotVisible(2, false);
		plot.setMarker(50);

		int[]			written = DayGraphTest.draw(plot, folder);

		plot.paint(image.getGraphics());

		// With the middle at y = 390, a value of 100 lands at 290 and −100 at 490. The hidden
		// trace's 200 would be at 190, which stays black.
		assertEquals(Color.RED.getRGB(), image.getRGB(30, 290));
		assertEquals(Color.GREEN.getRGB(), image.getRGB(30, 490));
		assertEquals(Color.BLACK.getRGB(), image.getRGB(30, 190));
		assertEquals(Color.GRAY.getRGB(), image.getRGB(63, 100));

		assertArrayEquals(image.getRGB(0, 0, 124, 792, null, 0, 124), written);

		// Saved right after a change, before the window repaints
		plot.setPlotVisible(0, false);
		// Indexed by hand with width 124, since pixel assumes 1411.
		assertEquals(Color.BLACK.getRGB(), DayGraphTest.draw(plot, folder)[(290 * 124) + 30]);
	}
}
