/*
 * Holds one record read from a binary stream: a version byte, one group of numeric labels with
 * values, lists of (byte, short) requirement and reward pairs, and a UTF name. read must be called
 * before the arrays are used, because the constructor leaves them null.
 */
package elements;

import java.io.DataInputStream;

public final class ElementData {
	public int version;
	public String[][] labels;
	public int[][] labelValues;
	public int[][] requirements;
	public int[][] rewards;
	public String name;

	public ElementData() {
		version = 0;
		labels = null;
		labelValues = null;
		requirements = null;
		rewards = null;
		name = "";
	}

	public final void read(DataInputStream in) throws Exception {
		version = in.readByte();
		labels = new String[4][];
		labelValues = new int[4][];

		// only group 2 is stored in the stream
		for(int group = 0; group < 3; ++group) {
			if (group == 2) {
				// Labels are stored as bytes and kept as their decimal strings; slots 0, 1 and 3
				// stay null.
				String[] groupLabels = new String[in.readByte()];
				int[] groupValues = new int[groupLabels.length];

				for(int i = 0; i < groupLabels.length; ++i) {
					groupLabels[i] = Integer.toString(in.readByte());
					groupValues[i] = in.readByte();
				}

				labels[2] = groupLabels;
				labelValues[2] = groupValues;
			}
		}

		byte count = in.readByte();
		requirements = new int[count][2];

		int i;
		for(i = 0; i < count; ++i) {
			requirements[i][0] = in.readByte();
			requirements[i][1] = in.readShort();
		}

		count = in.readByte();
		rewards = new int[count][2];

		for(i = 0; i < count; ++i) {
			rewards[i][0] = in.readByte();
			rewards[i][1] = in.readShort();
		}

		name = in.readUTF();
	}
}
