// Stand-in for JSR 184 (M3G, a renderer): a material, with no properties the project reads.
package javax.microedition.m3g;

public class Material extends Object3D {
}
