/*
 * Drives the control bar from Seismograph.controls against a recorded DayGraph with simulated
 * clicks, checking where the X spike lands after each one. It also feeds readSamples a mix of good
 * and bad lines for a two-point WindowPlot, then checks which values were kept and where the
 * marker ended up.
 */
package com.zendalix.seismograph;

import static com.zendalix.seismograph.DayGraphTest.RED;
import static com.zendalix.seismograph.DayGraphTest.draw;
import static com.zendalix.seismograph.DayGraphTest.pixel;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SeismographTest
{
	@Rule
	public TemporaryFolder	folder = new TemporaryFolder();

	private static AbstractButton click(JPanel bar, String text)
	{
		for(Component component : bar.getComponents())
		{
			// Casts every component, relying on the bar holding only buttons and check boxes. The
			// first match by text is clicked; if none matches, an AssertionError names the text.
			if(((AbstractButton)component).getText().equals(text))
			{
				((AbstractButton)component).doClick(0);

				return((AbstractButton)component);
			}
		}
		throw(new AssertionError(text));
	}

	@Test
	public void controlBarDrivesTheGraph() throws IOException
	{
		// X at 3:10:00
		DayGraph	graph = DayGraphTest.record(folder, 12000, new int[] { 11400, 10, 0, 0 });
		JPanel		bar = Seismograph.controls(graph);

		draw(graph, folder);

		// Quarter-hour lines from 3:00: 10:00 into line 0 (drawn between clicks, as the window repaints)
		click(bar, "Zoom in");
		draw(graph, folder);
		click(bar, "Page forward");
		// 10:00 into a 15-minute line gives x = 81 + 1250·600/900 ≈ 914.
		assertEquals(RED, pixel(draw(graph, folder), 914, 44));

		// Quarter-hour lines from 0:00: 10:00 into line 12
		click(bar, "Page back");
		// 3:10:00 is 12 quarter hours plus 10 minutes, so y = 49 + 18·12 − 5 = 260.
		assertEquals(RED, pixel(draw(graph, folder), 914, 260));

		// Half-hour lines from 0:00: 10:00 into line 6
		click(bar, "Zoom out");
		// 3:10:00 is 6 half hours plus 10 minutes: y = 49 + 108 − 5 = 152 and x = 81 +
		// 1250·600/1800 ≈ 497.
		assertEquals(RED, pixel(draw(graph, folder), 497, 152));

		// Clicking the X box unticks it, and its listener hides trace 0.
		AbstractButton	x = click(bar, "X");

		assertNotEquals(RED, pixel(draw(graph, folder), 497, 152));

		click(bar, "Reset");
		// Reset ticks X again from the view's visibility.
		assertTrue(x.isSelected());
		assertEquals(RED, pixel(draw(graph, folder), 497, 152));
	}

	@Test
	public void readsSamplesIntoThePlotAtTheMarker() throws IOException
	{
		WindowPlot	plot = new WindowPlot(3, 2);

		// Kept lines are "1 2 3" at point 0, " 7  8 9" at point 1 and "10 11 12" back at point 0.
		// "bad", "4 5", "4 5 6 7" and "1.5 2 3" are all skipped.
		Seismograph.readSamples(new BufferedReader(new StringReader("1 2 3\nbad\n4 5\n4 5 6 7\n1.5 2 3\n 7  8 9\n10 11 12\n")), plot);

		assertArrayEquals(new float[] { 10, 7 }, plot.plotValues[0], 0);
		assertArrayEquals(new float[] { 11, 8 }, plot.plotValues[1], 0);
		assertArrayEquals(new float[] { 12, 9 }, plot.plotValues[2], 0);

		// The marker moved on to point 1, drawn at x = 15
		BufferedImage	image = new BufferedImage(26, 792, BufferedImage.TYPE_INT_RGB);

		plot.paint(image.getGraphics());
		assertEquals(Color.GRAY.getRGB(), image.getRGB(15, 100));
	}
}
