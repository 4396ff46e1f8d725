// Stand-in for JSR 184 (M3G, a renderer): holds a material and texture slots.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    private Material material;
    private final Texture2D[] textures = new Texture2D[2];

    public void setMaterial(Material material) {
        this.material = material;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }
}
