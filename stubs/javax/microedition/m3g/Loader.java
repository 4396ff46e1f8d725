// Stand-in for JSR 184 (M3G, a renderer): finds the resource as the real loader does, but decodes
// no M3G file, so a resource that is there gives no objects.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        in.close();
        return new Object3D[0];
    }
}
