/*
 * Controls common to the graph views: rescaling and paging the view, toggling plots by index, and
 * exporting the current image as a PNG.
 */
package com.zendalix.seismograph;

import java.io.File;
import java.io.IOException;

public interface GraphScaler
{
	public void reset();

	public void zoom(double amount);

	public void page(int amount);

	public void setPlotVisible(int plot,
								boolean visible);

	public boolean isPlotVisible(int plot);

	public void writePNG(File outputfile) throws IOException;
}
