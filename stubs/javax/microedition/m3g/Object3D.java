// Stand-in for JSR 184 (M3G, a renderer that no served package gives): the base of scene objects.
// It holds no children, since Loader decodes no scene files.
package javax.microedition.m3g;

public abstract class Object3D {
    public Object3D find(int userID) {
        // Always null, even for its own ID.
        return null;
    }
}
