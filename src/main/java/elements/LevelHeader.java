/*
 * Reads a level header: skips four bytes, stores the fifth as flag, and skips two UTF strings when
 * flag is nonzero.
 */
package elements;

import java.io.DataInputStream;

public final class LevelHeader {
    public int flag = 0;

    public final void readHeader(DataInputStream data) throws Exception {
        data.readByte();
        data.readByte();
        data.readByte();
        data.readByte();
        this.flag = data.readByte();
        if (this.flag != 0) {
            data.readUTF();
            data.readUTF();
        }
    }
}
