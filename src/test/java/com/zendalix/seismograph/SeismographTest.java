package com.zendalix.seismograph;

import static com.zendalix.seismograph.DayGraphTest.RED;
import static com.zendalix.seismograph.DayGraphTest.draw;
import static com.zendalix.seismograph.DayGraphTest.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.IOException;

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
		assertEquals(RED, pixel(draw(graph, folder), 914, 44));

		// Quarter-hour lines from 0:00: 10:00 into line 12
		click(bar, "Page back");
		assertEquals(RED, pixel(draw(graph, folder), 914, 260));

		// Half-hour lines from 0:00: 10:00 into line 6
		click(bar, "Zoom out");
		assertEquals(RED, pixel(draw(graph, folder), 497, 152));

		AbstractButton	x = click(bar, "X");

		assertNotEquals(RED, pixel(draw(graph, folder), 497, 152));

		click(bar, "Reset");
		assertTrue(x.isSelected());
		assertEquals(RED, pixel(draw(graph, folder), 497, 152));
	}
}
