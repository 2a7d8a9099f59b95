/*
 * Reads a short count followed by that many shorts into values; a negative count makes
 * construction throw.
 */
package iptv.io;

import java.io.DataInputStream;
import java.io.IOException;

public class ShortTable
{
	public short[] values;

	public ShortTable(DataInputStream dataInputStream)
			throws IOException
	{
		this.values = new short[dataInputStream.readShort()];
		for (int i = 0; i < this.values.length; i++)
			this.values[i] = dataInputStream.readShort();
	}
}
