// Stand-in for JSR 184 (M3G, a renderer): a scene root; it holds nothing, since Loader reads no files.
package javax.microedition.m3g;

public class World extends Object3D {
}
