// Stand-in for JSR 184 (M3G, a renderer): a mesh reduced to its submesh appearances.
package javax.microedition.m3g;

public class Mesh extends Object3D {
    private final Appearance[] appearances;

    public Mesh(Appearance[] appearances) {
        this.appearances = appearances;
    }

    public int getSubmeshCount() {
        return appearances.length;
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }
}
