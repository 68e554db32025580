/*
 * Shows seismometer data in a Swing window in one of two modes. With no arguments it opens a live
 * three-trace WindowPlot and fills it from standard input. Each accepted line is written at a
 * marker that wraps, and the plot is repainted after each one. With a file argument it builds a
 * DayGraph and validates it; on failure it prints the file name and message to standard error and
 * exits with status 1. Either view sits above a control bar whose buttons and check boxes call its
 * GraphScaler methods.
 */
package com.zendalix.seismograph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class Seismograph
{
	/**
	 * Labels for the check boxes in the control bar. Their count sets how many boxes there are,
	 * and box i toggles plot i.
	 */
	private static final String[]	PLOT_NAMES = { "X", "Y", "Z" };
	private static final Color[]	PLOT_COLORS = { Color.RED, Color.GREEN, Color.BLUE };
	/**
	 * Points per live trace, so the marker wraps back to 0 after 1000 accepted lines.
	 */
	private static final int		POINT_COUNT = 1000;

	public static void main(String[] args) throws IOException
	{
		if(args.length == 0)
		{
			WindowPlot	plot = new WindowPlot(PLOT_COLORS.length, POINT_COUNT);

			for(int	idx = 0; idx < PLOT_COLORS.length; idx++)
			{
				plot.setPlotColor(idx, PLOT_COLORS[idx]);
			}

			// The frame is shown first so samples appear as they stream in. Reading then blocks
			// until standard input ends, and the window stays open until it is closed.
			show("Seismograph", plot);
			readSamples(new BufferedReader(new InputStreamReader(System.in)), plot);

			return;
		}

		DayGraph	graph = new DayGraph(args[0]);

		try
		{
			// A bad recording fails here with messages such as "Invalid file format" or
			// "Incompatible version".
			graph.validateFile();
		}
		catch(IOException e)
		{
			System.err.println(args[0] + ": " + e.getMessage());
			System.exit(1);
		}

		show(graph.getFilename(), graph);
	}

	// One "x y z" of whole numbers a line into the plot at the marker, which moves on and wraps
	static void readSamples(BufferedReader in, WindowPlot plot) throws IOException
	{
		int		marker = 0;
		String	line;

		while((line = in.readLine()) != null)
		{
			// Trimming stops leading spaces from giving an empty first token, so " 7  8 9" splits
			// into three values.
			String[]	values = line.trim().split("\\s+");
			int[]		sample = new int[values.length];

			// Lines with a different count are skipped, such as "4 5" for three traces. A blank
			// line splits to one empty token and is skipped too.
			if(sample.length != plot.plotValues.length)
			{
				continue;
			}

			// Every token is parsed before any is stored, so a line such as "1.5 2 3" leaves the
			// plot unchanged.
			try
			{
				for(int	idx = 0; idx < sample.length; idx++)
				{
					sample[idx] = Integer.parseInt(values[idx]);
				}
			}
			catch(NumberFormatException e)
			{
				continue;
			}

			for(int	idx = 0; idx < sample.length; idx++)
			{
				plot.plotValues[idx][marker] = sample[idx];
			}

			// With 2 points, lines stored at 0 and 1 bring the marker back to 0, where the next
			// line overwrites the oldest point.
			marker = (marker + 1) % plot.plotValues[0].length;
			plot.setMarker(marker);
			plot.repaint();
		}
	}

	/**
	 * The two bounds let one argument be both the frame's content and the target of the control
	 * bar.
	 */
	private static <T extends Component & GraphScaler> void show(String title, T graph)
	{
		JFrame	frame = new JFrame(title);

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(graph, BorderLayout.CENTER);
		frame.add(controls(graph), BorderLayout.SOUTH);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Builds, in order, five buttons, one check box per plot name, and a Save PNG button. Every
	 * component is a button or a check box, which SeismographTest.click relies on when it casts
	 * them.
	 */
	static JPanel controls(final GraphScaler scaler)
	{
		final JPanel		bar = new JPanel();
		// Shared with the Reset action, which can only run after the loop below has filled every
		// slot.
		final JCheckBox[]	boxes = new JCheckBox[PLOT_NAMES.length];

		addButton(bar, "Page back", e -> scaler.page(-1));
		addButton(bar, "Page forward", e -> scaler.page(1));
		addButton(bar, "Zoom in", e -> scaler.zoom(2));
		addButton(bar, "Zoom out", e -> scaler.zoom(0.5));
		// Reset can change trace visibility, so each box is re-ticked from the view afterwards.
		addButton(bar, "Reset", e ->
		{
			scaler.reset();

			for(int	plot = 0; plot < boxes.length; plot++)
			{
				boxes[plot].setSelected(scaler.isPlotVisible(plot));
			}
		});

		for(int	idx = 0; idx < boxes.length; idx++)
		{
			// Each listener needs its own final copy of the index to capture.
			final int	plot = idx;

			boxes[plot] = new JCheckBox(PLOT_NAMES[plot], scaler.isPlotVisible(plot));
			boxes[plot].addActionListener(e -> scaler.setPlotVisible(plot, boxes[plot].isSelected()));
			bar.add(boxes[plot]);
		}

		addButton(bar, "Save PNG", e ->
		{
			JFileChooser	chooser = new JFileChooser();

			chooser.setSelectedFile(new File("seismograph.png"));

			if(chooser.showSaveDialog(bar) == JFileChooser.APPROVE_OPTION)
			{
				try
				{
					scaler.writePNG(chooser.getSelectedFile());
				}
				catch(IOException ex)
				{
					// A failed write is reported in a dialog instead of leaving the action with an
					// exception.
					JOptionPane.showMessageDialog(bar, ex.getMessage(), "Save PNG", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		return(bar);
	}

	private static void addButton(JPanel bar, String text, ActionListener action)
	{
		JButton	button = new JButton(text);

		button.addActionListener(action);
		bar.add(button);
	}
}
