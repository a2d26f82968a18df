/*
 * Loads scene element records from a bundled resource into `entries`. It checks that a UTF header
 * starts with "MissionB", reads a one-byte record count, then reads that many UTF keys, each
 * followed by an `ElementData` record, and stores each record under its key.
 */
package elements;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class MissionLoader {
   public Hashtable entries = null;
   public int entryCount = 0;

   public MissionLoader() {
      this.entries = new Hashtable();
   }

   public final void loadEntries(String path) throws Exception {
      InputStream stream = (new Object()).getClass().getResourceAsStream(path);

      DataInputStream input;
      if (!(input = new DataInputStream(stream)).readUTF().startsWith("MissionB")) {
         throw new IllegalStateException("scene file error");
      } else {
         // `readByte` is signed, so a count byte above 127 gives a negative count and no records
         // are read.
         this.entryCount = input.readByte();

         for(int index = 0; index < this.entryCount; ++index) {
            String key = input.readUTF();
            ElementData data = new ElementData();
            data.read(input);
            // `Hashtable.put` replaces any earlier record that has the same key.
            this.entries.put(key, data);
         }

         input.close();
         System.gc();
      }
   }
}
