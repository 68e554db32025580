/*
 * Tests DayGraph by recording one sample a second through Recorder into a temporary file, then
 * rendering it with writePNG. Each test reads the PNG back and checks single pixels against the
 * trace colours or the black background. Handwritten zip files exercise the header checks. A spike
 * of 10 or −10 shows 5 pixels above or below its line's centre.
 */
package com.zendalix.seismograph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.Recorder;

public class DayGraphTest
{
	/**
	 * Plain 24-bit RGB values, compared after pixel masks off the alpha byte.
	 */
	static final int	RED = 0xFF0000;
	static final int	GREEN = 0x00FF00;
	static final int	BLUE = 0x0000FF;
	static final int	BLACK = 0;

	@Rule
	public TemporaryFolder	folder = new TemporaryFolder();

	// A recording through the stand-in recorder, one sample a second, all zero but the spikes { second, x, y, z }
	static DayGraph record(TemporaryFolder folder, int seconds, int[]... spikes) throws IOException
	{
		StringBuilder	samples = new StringBuilder();

		for(int	second = 0; second < seconds; second++)
		{
			int[]	sample = { second, 0, 0, 0 };

			for(int[] spike : spikes)
			{
				// When several spikes share a second, the last one listed wins. Indices 1 to 3 of
				// the chosen array become the printed x, y and z.
				sample = (spike[0] == second ? spike : sample);
			}
			samples.append(sample[1] + " " + sample[2] + " " + sample[3] + "\n");
		}

		File	file = folder.newFile();

		// Recorder reads System.in, so standard input is swapped for the generated text before its
		// main runs, at a rate of one sample a second.
		System.setIn(new ByteArrayInputStream(samples.toString().getBytes()));
		Recorder.main(new String[] { file.getPath(), "1" });

		return(new DayGraph(file.getPath()));
	}

	/**
	 * Returns the saved image's pixels as ARGB ints, row by row.
	 */
	static int[] draw(GraphScaler graph, TemporaryFolder folder) throws IOException
	{
		File			png = folder.newFile();

		graph.writePNG(png);

		BufferedImage	image = ImageIO.read(png);

		return(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()));
	}

	static int pixel(int[] image, int x, int y)
	{
		// Assumes a PNG 1411 pixels wide. WindowPlotTest indexes its narrower images by hand
		// instead.
		return(image[(y * 1411) + x] & 0xFFFFFF);
	}

	// Line n of the graph is centred on y = 49 + 18n, a sample s ms into a line of m ms stands at x = 81 + 1250s/m
	@Test
	public void drawsSamplesInTheirColoursOnTheirLineAndTime() throws IOException
	{
		// 10:00 on line 0 and 15:00 into line 1
		DayGraph	graph = record(folder, 3600, new int[] { 600, 10, -10, 0 }, new int[] { 2700, 0, 0, 10 });
		int[]		image = draw(graph, folder);

		assertEquals(RED, pixel(image, 497, 44));
		assertEquals(GREEN, pixel(image, 497, 54));
		assertEquals(BLUE, pixel(image, 706, 62));
		assertEquals(BLACK, pixel(image, 706, 44));
	}

	@Test
	public void hidesAndShowsTraces() throws IOException
	{
		DayGraph	graph = record(folder, 3600, new int[] { 600, 10, -10, 0 }, new int[] { 2700, 0, 0, 10 });

		// Only trace 0 is hidden, so the green spike at the same moment must still show.
		graph.setPlotVisible(0, false);

		int[]		image = draw(graph, folder);

		assertEquals(BLACK, pixel(image, 497, 44));
		assertEquals(GREEN, pixel(image, 497, 54));
		assertEquals(BLUE, pixel(image, 706, 62));
	}

	private String handWritten(int magic, int startOfData, int version) throws IOException
	{
		File				file = folder.newFile();
		ZipOutputStream		zos = new ZipOutputStream(new FileOutputStream(file));

		zos.putNextEntry(new ZipEntry("recording"));

		DataOutputStream	out = new DataOutputStream(zos);

		// Fields follow Recorder's order: magic, start of data, start time, two NaN doubles,
		// samples per second and version, 40 bytes in all.
		out.writeInt(magic);
		out.writeInt(startOfData);
		out.writeLong(0);
		out.writeDouble(Double.NaN);
		out.writeDouble(Double.NaN);
		out.writeInt(1);
		out.writeInt(version);

		// Padding runs from byte 40 up to startOfData. It is empty at 40, and at 48 it holds 8
		// bytes of 0x7f that would spoil the data if they were read as samples.
		byte[]	filler = new byte[startOfData - 40];

		Arrays.fill(filler, (byte)0x7f);
		out.write(filler);

		for(int	second = 0; second < 5; second++)
		{
			out.writeInt(second * 1000);
			// Each window is a millisecond time and then x as a short; the int 0 supplies y and z
			// as two zero shorts.
			out.writeShort(second == 2 ? 10 : 0);
			out.writeInt(0);
		}
		out.close();

		return(file.getPath());
	}

	@Test
	public void validatesTheHeader() throws IOException
	{
		// A zip with no entry at all must fail as an invalid format.
		File	empty = folder.newFile();

		new ZipOutputStream(new FileOutputStream(empty)).close();

		// The magic is one less than the one Recorder writes, and the last file has version
		// 0x10001 instead of 1.
		String	noMagic = handWritten(1399155058, 40, 1);
		String	newer = handWritten(1399155059, 40, 0x10001);

		assertEquals("Invalid file format", assertThrows(IOException.class, () -> new DayGraph(empty.getPath()).validateFile()).getMessage());
		assertEquals("Invalid file format", assertThrows(IOException.class, () -> new DayGraph(noMagic).validateFile()).getMessage());
		assertEquals("Incompatible version", assertThrows(IOException.class, () -> new DayGraph(newer).validateFile()).getMessage());

		// A longer header is skipped: the sample at 2 s is drawn
		assertEquals(RED, pixel(draw(new DayGraph(handWritten(1399155059, 48, 1)), folder), 82, 44));
	}

	@Test
	public void pagesZoomsAndResets() throws IOException
	{
		// The run lasts 12:10:00, with X spikes at 0:20:00, 3:10:00 and 12:05:00. In each check, x
		// = 81 + 1250·s/900 and y = 49 + 18n − 5.
		DayGraph	graph = record(folder, 43800, new int[] { 1200, 10, 0, 0 }, new int[] { 11400, 10, 0, 0 }, new int[] { 43500, 10, 0, 0 });
		int[]		first = draw(graph, folder);

		// A line holds a quarter hour: 20:00 is 5:00 into line 1
		graph.zoom(2);
		assertEquals(RED, pixel(draw(graph, folder), 497, 62));

		// A page is a quarter of the view: 3:10:00 is 10:00 into line 0
		graph.page(1);
		assertEquals(RED, pixel(draw(graph, folder), 914, 44));

		graph.page(-2);
		assertEquals(RED, pixel(draw(graph, folder), 497, 62));

		// The last page shows 12:00 to 24:00: 12:05:00 is 5:00 into line 0
		graph.page(5);
		assertEquals(RED, pixel(draw(graph, folder), 497, 44));

		graph.setPlotVisible(2, false);
		// Reset must restore zoom, position and visibility: the image matches the first one
		// exactly.
		graph.reset();
		assertTrue(graph.isPlotVisible(2));
		assertArrayEquals(first, draw(graph, folder));
	}
}
