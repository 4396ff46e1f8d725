/*
 * Projects points through a camera 100 units up the z axis, looking toward the origin. It also
 * checks that a mesh load returns null when its resource is absent.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SceneRendererTest {
    @Test
    public void projectPointGivesThePixelOfAViewPoint() {
        SceneRenderer.init(0, 240, 320);
        SceneRenderer.setViewMatrix(0, 0, 100, 0, 0, -1, 0, 1, 0);
        float[] centre = { 0, 0, 0, 1 };
        SceneRenderer.projectPoint(centre);
        assertEquals(120, centre[0], 0.01);
        assertEquals(160, centre[1], 0.01);
        // 74 degrees vertically (60 * 1.233) with aspect 0.825, 100 units in front of the camera.
        float[] right = { 10, 10, 0, 1 };
        SceneRenderer.projectPoint(right);
        assertEquals(139.30, right[0], 0.05);
        assertEquals(138.77, right[1], 0.05);
        // A 30 degree field of view puts the same x offset further from the centre: 163.47 against
        // 139.30.
        SceneRenderer.setFieldOfView(30);
        float[] narrower = { 10, 0, 0, 1 };
        SceneRenderer.projectPoint(narrower);
        assertEquals(163.47, narrower[0], 0.05);
    }

    @Test
    public void meshesAreSkippedWhenTheWorldResourceIsAbsent() {
        SceneRenderer.init(0, 240, 320);
        SceneRenderer.preloadMeshes(new int[] { 1, 2 }, 0);
        assertNull(SceneRenderer.loadMesh(1, 0, true));
    }
}
