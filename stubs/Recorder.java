/*
 * Stand-in for the seismometer's recorder: the device and its logger, which
 * wrote the recordings that DayGraph reads, are not here. It reads samples,
 * one "x y z" a line as whole numbers, from standard input and writes them as
 * a recording: one-second windows, the start time now.
 *
 * java stubs/Recorder.java OUT.zip SAMPLES_PER_SECOND [LATITUDE LONGITUDE] < samples
 */
package stubs;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Recorder
{
	public static void main(String[] args) throws IOException
	{
		int					samplesPerSecond = Integer.parseInt(args[1]);
		Scanner				in = new Scanner(System.in);
		ZipOutputStream		zos = new ZipOutputStream(new FileOutputStream(args[0]));

		zos.putNextEntry(new ZipEntry("recording"));

		DataOutputStream	out = new DataOutputStream(new BufferedOutputStream(zos));

		out.writeInt(1399155059);
		out.writeInt(40);
		out.writeLong(System.currentTimeMillis());
		out.writeDouble(args.length > 3 ? Double.parseDouble(args[2]) : Double.NaN);
		out.writeDouble(args.length > 3 ? Double.parseDouble(args[3]) : Double.NaN);
		out.writeInt(samplesPerSecond);
		out.writeInt(1);

		for(int	window = 0; in.hasNextInt(); window++)
		{
			ByteArrayOutputStream	samples = new ByteArrayOutputStream();
			DataOutputStream		sampleOut = new DataOutputStream(samples);

			for(int	value = 0; value < samplesPerSecond * 3 && in.hasNextInt(); value++)
			{
				sampleOut.writeShort(in.nextInt());
			}

			// Only whole windows
			if(samples.size() == samplesPerSecond * 6)
			{
				out.writeInt(window * 1000);
				samples.writeTo(out);
			}
		}
		out.close();
	}
}
