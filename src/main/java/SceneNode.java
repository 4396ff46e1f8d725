/*
 * Wraps one M3G mesh with its own transform and draws it through SceneRenderer's shared
 * Graphics3D. translate and rotate post-multiply the transform, so calls compose in the order made
 * until resetTransform restores identity. The no-argument constructor sets neither field.
 */
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

public class SceneNode {
    private Transform transform;
    private Mesh mesh;

    public SceneNode() {
    }

    public SceneNode(Object obj) {
        transform = new Transform();
        transform.setIdentity();
        mesh = (Mesh) obj;
    }

    public void render() {
        SceneRenderer.getGraphics3D().render(mesh, transform);
    }

    public void resetAppearance() {
        for (int i = 0; i < mesh.getSubmeshCount(); i++) {
            mesh.getAppearance(i).setMaterial(null);
            Texture2D tex;
            if ((tex = mesh.getAppearance(i).getTexture(0)) != null) {
                tex.setBlending(228);
                tex.setWrapping(240, 240);
            }
        }
    }

    public void resetTransform() {
        transform.setIdentity();
    }

    public void translate(float x, float y, float z) {
        if (x < 0.0001F && x > -0.0001F) x = 0.0F;
        if (y < 0.0001F && y > -0.0001F) y = 0.0F;
        if (z < 0.0001F && z > -0.0001F) z = 0.0F;

        transform.postTranslate(x, y, z);
    }

    public void rotate(float angle, float x, float y, float z) {
        // angle is a fraction of a turn, so 0.25 becomes a 90 degree rotation about (x, y, z).
        transform.postRotate(angle * 360.0F, x, y, z);
    }
}
