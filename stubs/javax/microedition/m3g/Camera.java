// Stand-in for JSR 184 (M3G, a renderer): a perspective camera that builds its projection matrix.
package javax.microedition.m3g;

public class Camera extends Object3D {
    private final float[] projection = new float[16];

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        float h = (float) Math.tan(Math.toRadians(fovy) / 2);
        for (int i = 0; i < 16; i++) {
            projection[i] = 0;
        }
        projection[0] = 1 / (aspectRatio * h);
        projection[5] = 1 / h;
        projection[10] = -(near + far) / (far - near);
        projection[11] = -2 * near * far / (far - near);
        projection[14] = -1;
    }

    public int getProjection(Transform transform) {
        transform.set(projection);
        // Returns a fixed 1, unlike M3G, which returns the projection type.
        return 1;
    }
}
