/*
 * Saves and loads four groups of integers in an RMS record store named "000", each group in its
 * own record inside a per-slot block of five record ids. Callers open with a slot, call the save
 * or load methods, which use that slot, and then close. Each save writes ints with
 * DataOutputStream and replaces a whole record. Each load reads the ints back in the same order
 * with DataInputStream, so it only makes sense after the matching save for that slot. Exceptions
 * are printed and never rethrown.
 */
package control.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordManager {

	private RecordStore store;

	public int slot;

	/** 打开记录仓库，不存在时创建并添加10条空记录。 */
	public final void open(int slot) {
		this.slot = slot;
		try {
			// Opening without create first keeps an existing store's records; only a failure, such
			// as the store not existing, leads to creating it.
			this.store = RecordStore.openRecordStore("000",
					false);
		} catch (Exception e) {
			try {
				this.store = RecordStore.openRecordStore(
						"000", true);
				// A new store gives ids 1 to 10 to these ten empty records, so setRecord later has
				// ids to replace; slot 0 uses ids 1 to 4 and slot 1 uses ids 6 to 9.
				for (int i = 0; i < 10; i++) {
					this.store.addRecord(null, 0, 0);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/** 关闭RecordStore。 */
	public final void close() {
		try {
			this.store.closeRecordStore();
			this.store = null;
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/** 按数组顺序保存整数。 */
	public final void saveIntArray(int[] array) {
		try {
			ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					outputstream);
			// No length is written, so the record holds exactly array.length ints; loadIntArray
			// always reads 8, so only an 8-element array comes back in full.
			for (int i = 0; i < array.length; i++) {
				dataoutputstream.writeInt(array[i]);
			}
			byte[] abyte = outputstream.toByteArray();
			this.store.setRecord(1 + slot * 5, abyte, 0,
					abyte.length);
			dataoutputstream.close();
			outputstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 保存整数对（X，Y）。 */
	public final void saveIntPairs(int[][] array) {
		try {
			ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					outputstream);
			// A count prefix is followed by x and y for each pair, so three pairs take 4 + 3*8 =
			// 28 bytes.
			dataoutputstream.writeInt(array.length);
			for (int i = 0; i < array.length; i++) {
				dataoutputstream.writeInt(array[i][0]);
				dataoutputstream.writeInt(array[i][1]);
			}
			byte[] abyte = outputstream.toByteArray();
			this.store.setRecord(2 + slot * 5, abyte, 0,
					abyte.length);
			dataoutputstream.close();
			outputstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 保存每项6个整数的数组。 */
	public final void saveRects(int[][] array) {
		try {
			ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					outputstream);
			// A count prefix is followed by six ints per entry, so n entries take 4 + 24n bytes.
			dataoutputstream.writeInt(array.length);
			for (int i = 0; i < array.length; i++) {
				dataoutputstream.writeInt(array[i][0]);
				dataoutputstream.writeInt(array[i][1]);
				dataoutputstream.writeInt(array[i][2]);
				dataoutputstream.writeInt(array[i][3]);
				dataoutputstream.writeInt(array[i][4]);
				dataoutputstream.writeInt(array[i][5]);
			}
			byte[] abyte = outputstream.toByteArray();
			this.store.setRecord(3 + slot * 5, abyte, 0,
					abyte.length);
			dataoutputstream.close();
			outputstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 保存两个数组 */
	public final void saveTwoArrays(int array1[], int array2[]) {
		try {
			ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					outputstream);
			// Each array gets its own length prefix, so the two arrays may differ in size.
			dataoutputstream.writeInt(array1.length);
			for (int i = 0; i < array1.length; i++) {
				dataoutputstream.writeInt(array1[i]);
			}
			dataoutputstream.writeInt(array2.length);
			for (int i = 0; i < array2.length; i++) {
				dataoutputstream.writeInt(array2[i]);
			}
			byte[] abyte = outputstream.toByteArray();
			this.store.setRecord(4 + slot * 5, abyte, 0,
					abyte.length);
			dataoutputstream.close();
			outputstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 读取8个整数。 */
	public final int[] loadIntArray() {
		// On any read error the result stays length 8, with zeros past the last value read;
		// getRecord returns null for a record never saved, wrapping that fails, and the result is
		// eight zeros.
		int[] array = new int[8];
		try {
			byte[] abyte = this.store.getRecord(1 + slot * 5);
			DataInputStream dataInputStream = new DataInputStream(
					new ByteArrayInputStream(abyte));
			for (int i = 0; i < array.length; i++) {
				array[i] = dataInputStream.readInt();
			}
			dataInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/** 得到数组的数字对 */
	public final int[][] loadIntPairs() {
		// This 2x2 zero array is returned only if getRecord or the stream set-up fails, for
		// example on a record never written; once the count is read, a later failure returns the
		// partly filled new array.
		int array[][] = new int[2][2];
		try {
			byte[] abyte = this.store.getRecord(2 + slot * 5);
			DataInputStream dataInputStream = new DataInputStream(
					new ByteArrayInputStream(abyte));
			array = null;
			array = new int[dataInputStream.readInt()][2];
			for (int i = 0; i < array.length; i++) {
				array[i][0] = dataInputStream.readInt();
				array[i][1] = dataInputStream.readInt();
			}
			dataInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/** 读取每项6个整数的数组，记录为空时返回null */
	public final int[][] loadRects() {
		int[][] array = null;
		try {
			byte[] abyte = this.store.getRecord(3 + slot * 5);
			// getRecord returns an empty record as null, so a slot that was never saved gives null
			// here.
			if (abyte == null) {
				return array;
			}
			DataInputStream dataInputStream = new DataInputStream(
					new ByteArrayInputStream(abyte));
			array = null;
			array = new int[dataInputStream.readInt()][6];
			for (int i = 0; i < array.length; i++) {
				array[i][0] = dataInputStream.readInt();
				array[i][1] = dataInputStream.readInt();
				array[i][2] = dataInputStream.readInt();
				array[i][3] = dataInputStream.readInt();
				array[i][4] = dataInputStream.readInt();
				array[i][5] = dataInputStream.readInt();
			}
			dataInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/** 读取两个数组 */
	public final int[][] loadTwoArrays() {
		// Stays null when the record is empty or unreadable; if the stream ends early, the arrays
		// already allocated are returned with zeros from where reading stopped.
		int[][] array = null;
		try {
			byte[] abyte = this.store.getRecord(4 + slot * 5);
			DataInputStream dataInputStream = new DataInputStream(
					new ByteArrayInputStream(abyte));
			array = new int[2][];
			array[0] = new int[dataInputStream.readInt()];
			for (int i = 0; i < array[0].length; i++) {
				array[0][i] = dataInputStream.readInt();
			}
			array[1] = new int[dataInputStream.readInt()];
			for (int i = 0; i < array[1].length; i++) {
				array[1][i] = dataInputStream.readInt();
			}
			dataInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}
}
