// Stand-in for JSR 184 (M3G, a renderer): a row-major 4x4 matrix that does the real arithmetic.
package javax.microedition.m3g;

public class Transform {
    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = i % 5 == 0 ? 1 : 0;
        }
    }

    public void set(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    public void set(float[] matrix) {
        // An array shorter than 16 throws ArrayIndexOutOfBoundsException here, where M3G throws
        // IllegalArgumentException.
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    private void postMultiply(float[] other) {
        float[] r = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += m[row * 4 + k] * other[k * 4 + col];
                }
                r[row * 4 + col] = sum;
            }
        }
        set(r);
    }

    public void postTranslate(float tx, float ty, float tz) {
        postMultiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
    }

    /** Rotates by angle degrees about the axis (ax, ay, az). */
    public void postRotate(float angle, float ax, float ay, float az) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        // A zero axis with a nonzero angle returns here with the matrix unchanged, unlike M3G,
        // which throws IllegalArgumentException.
        if (angle == 0 || length == 0) {
            return;
        }
        float x = ax / length, y = ay / length, z = az / length;
        float c = (float) Math.cos(Math.toRadians(angle));
        float s = (float) Math.sin(Math.toRadians(angle));
        float t = 1 - c;
        postMultiply(new float[] {
                t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
                t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
                t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
                0, 0, 0, 1 });
    }

    /** Gauss-Jordan elimination with partial pivoting; a singular matrix throws. */
    public void invert() {
        float[] a = new float[16];
        System.arraycopy(m, 0, a, 0, 16);
        float[] inv = new float[16];
        for (int i = 0; i < 16; i++) {
            inv[i] = i % 5 == 0 ? 1 : 0;
        }
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int row = col + 1; row < 4; row++) {
                if (Math.abs(a[row * 4 + col]) > Math.abs(a[pivot * 4 + col])) {
                    pivot = row;
                }
            }
            if (a[pivot * 4 + col] == 0) {
                throw new ArithmeticException("singular matrix");
            }
            for (int k = 0; k < 4; k++) {
                float tmp = a[col * 4 + k];
                a[col * 4 + k] = a[pivot * 4 + k];
                a[pivot * 4 + k] = tmp;
                tmp = inv[col * 4 + k];
                inv[col * 4 + k] = inv[pivot * 4 + k];
                inv[pivot * 4 + k] = tmp;
            }
            float p = a[col * 4 + col];
            for (int k = 0; k < 4; k++) {
                a[col * 4 + k] /= p;
                inv[col * 4 + k] /= p;
            }
            for (int row = 0; row < 4; row++) {
                if (row != col) {
                    float f = a[row * 4 + col];
                    for (int k = 0; k < 4; k++) {
                        a[row * 4 + k] -= f * a[col * 4 + k];
                        inv[row * 4 + k] -= f * inv[col * 4 + k];
                    }
                }
            }
        }
        set(inv);
    }

    /** Multiplies each 4-element column vector in the array by this matrix, in place. */
    public void transform(float[] vectors) {
        // A length that is not a multiple of four leaves the trailing elements untouched here,
        // unlike M3G, which throws IllegalArgumentException.
        for (int v = 0; v + 3 < vectors.length; v += 4) {
            float[] r = new float[4];
            for (int row = 0; row < 4; row++) {
                for (int k = 0; k < 4; k++) {
                    r[row] += m[row * 4 + k] * vectors[v + k];
                }
            }
            System.arraycopy(r, 0, vectors, v, 4);
        }
    }
}
