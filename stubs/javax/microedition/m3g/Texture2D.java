// Stand-in for JSR 184 (M3G, a renderer): keeps the blending and wrapping modes it is given.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
    private int blending;
    private int wrappingS;
    private int wrappingT;

    public void setBlending(int func) {
        // Stores any value; M3G rejects invalid modes.
        blending = func;
    }

    public void setWrapping(int wrapS, int wrapT) {
        wrappingS = wrapS;
        wrappingT = wrapT;
    }
}
