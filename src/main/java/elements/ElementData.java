package elements;

import java.io.DataInputStream;

public final class ElementData {
	public int version;
	public String[][] labels;
	public int[][] labelValues;
	public int[][] entriesA;
	public int[][] entriesB;
	public String name;

	public ElementData() {
		version = 0;
		labels = null;
		labelValues = null;
		entriesA = null;
		entriesB = null;
		name = "";
	}

	public final void read(DataInputStream in) throws Exception {
		version = in.readByte();
		labels = new String[4][];
		labelValues = new int[4][];

		// only group 2 is stored in the stream
		for(int group = 0; group < 3; ++group) {
			if (group == 2) {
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
		entriesA = new int[count][2];

		int i;
		for(i = 0; i < count; ++i) {
			entriesA[i][0] = in.readByte();
			entriesA[i][1] = in.readShort();
		}

		count = in.readByte();
		entriesB = new int[count][2];

		for(i = 0; i < count; ++i) {
			entriesB[i][0] = in.readByte();
			entriesB[i][1] = in.readShort();
		}

		name = in.readUTF();
	}
}
