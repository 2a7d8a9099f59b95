/*
 * Reads one animation group: a ShortTable header, a short entry count, then the entries. An entry
 * with a positive repeat becomes that many copies, and a zero or negative repeat keeps one, so an
 * entry with repeat 3 followed by one with repeat 0 gives count 4.
 */
package iptv.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class FrameSet
{
	public FrameEntry[] entries;
	public int count;
	public ShortTable header;

	public FrameSet(DataInputStream dataInputStream)
			throws IOException
	{
		this.header = new ShortTable(dataInputStream);
		int i = dataInputStream.readShort();
		FrameEntry[] rawEntries = new FrameEntry[i];
		int j = 0;
		while (j < i) {
			rawEntries[j] = new FrameEntry(dataInputStream);
			j++;
		}
		// Entries with a repeat count are expanded into that many copies.
		Vector expanded = new Vector();
		for (int k = 0; k < rawEntries.length; k++) {
			if (rawEntries[k].repeat > 0) {
				for (int m = 0; m < rawEntries[k].repeat; m++)
					expanded.addElement(
							new FrameEntry(rawEntries[k]));
			} else {
				expanded.addElement(rawEntries[k]);
			}
		}
		this.count = expanded.size();
		this.entries = new FrameEntry[this.count];
		for (int n = 0; n < this.count; n++) {
			this.entries[n] = ((FrameEntry) expanded.elementAt(n));
		}
	}
}
