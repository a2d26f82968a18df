package elements;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class MissionLoader {
   public Hashtable scenes = null;
   public int sceneCount = 0;

   public MissionLoader() {
      this.scenes = new Hashtable();
   }

   public final void loadScenes(String path) throws Exception {
      InputStream stream = (new Object()).getClass().getResourceAsStream(path);

      DataInputStream input;
      if (!(input = new DataInputStream(stream)).readUTF().startsWith("MissionB")) {
         throw new IllegalStateException("scene file error");
      } else {
         this.sceneCount = input.readByte();

         for(int index = 0; index < this.sceneCount; ++index) {
            String key = input.readUTF();
            ElementData data = new ElementData();
            data.read(input);
            this.scenes.put(key, data);
         }

         input.close();
         System.gc();
      }
   }
}
