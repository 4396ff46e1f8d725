/*
 * Static helper around the M3G renderer; init must run first, as it creates the Graphics3D handle,
 * the depth-only Background, the camera and the work transforms every other method uses. Frames
 * are bracketed by beginFrame, which binds a Graphics target and clears depth, and endFrame, which
 * releases it. Meshes are looked up by user id in the World stored in resource "/90", wrapped in
 * SceneNode and cached by id. setViewMatrix places the camera and projectPoint reuses that
 * transform to map world points to pixels.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class SceneRenderer
{
	public static float[] scratch = new float[4];
	
	
	private static Graphics3D graphics3D;
	
	/**
	 * Maps Integer user ids to SceneNode wrappers so each mesh is extracted and prepared once.
	 */
	private static Hashtable meshCache;

	private static Background background;
	private static float fieldOfView;
	private static float viewScaleX;
	private static float viewScaleY;

	private static int clipY;
	private static int viewWidth;
	private static int viewHeight;

	private static Camera camera;
	private static Transform cameraTransform;
	private static Transform inverseTransform;

	/* local array that keeps the matrix of the scene. 4x4 */
	private static float[ ] matrix;

	private SceneRenderer()
	{
	}

	public static final void init(int reserved, int width, int height)
	{
		// Cache table of the meshes.
		meshCache = new Hashtable();

		graphics3D = Graphics3D.getInstance();
		background = new Background();
		// Only depth is cleared, so colour already drawn into the target stays under the 3D scene.
		background.setColorClearEnable(false);
		background.setDepthClearEnable(true);
		
		
		clipY = 0;
		viewWidth = width;
		viewHeight = height;

		// Blends the aspect ratio 70/30 with 1: for 176x208, viewScaleX = 0.846 * 0.7 + 0.3 ≈ 0.89
		// and viewScaleY ≈ 1.13.
		viewScaleX = ((float) viewWidth / viewHeight) * 0.7f + 0.3f;
		viewScaleY = ((float) viewHeight / viewWidth) * 0.7f + 0.3f;

		camera = new Camera();
		setFieldOfView(60.0f);

		cameraTransform = new Transform();
		inverseTransform = new Transform();

		matrix = new float[ 16 ];
	}

	public static final Graphics3D getGraphics3D()
	{
		return graphics3D;
	}

	public static final void beginFrame(Object target)
	{
		((Graphics) target).setClip(0, clipY, viewWidth, viewHeight - clipY);

		// Binds with depth buffering and no hints; endFrame must release it before the Graphics is
		// used for 2D drawing again.
		graphics3D.bindTarget(target, true, 0);
		graphics3D.clear(background);
		graphics3D.resetLights();
	}

	public static final void endFrame()
	{
		graphics3D.releaseTarget();
	}

	/**
	 * Loads the World once and caches each listed id not yet present; ids with no object are
	 * skipped and a failed load leaves the cache unchanged.
	 */
	public static final void preloadMeshes(int[ ] resourceIds, int currState)
	{
		World world = null;
		try
		{
			Object3D[ ] objects = Loader.load("/" + 90);
			int k;
			for (k = 0; k < objects.length; k++)
			{
				if (objects[k] instanceof World)
				{
					world = (World) objects[k];
					break;
				}
			}
		}
		catch (IOException e)
		{
		}
		if (world == null)
		{
			return;
		}
		for (int k = 0; k < resourceIds.length; k++)
		{
			if (meshCache.get(new Integer(resourceIds[k])) == null)
			{
				// Each id must name a Mesh, or the cast throws.
				Mesh mesh = (Mesh) world.find(resourceIds[k]);
				if (mesh != null)
				{
					SceneNode node = new SceneNode(mesh);
					node.resetAppearance();
					meshCache.put(new Integer(resourceIds[k]), node);
				}
			}
		}
	}

	/**
	 * On a cache miss the whole World is reloaded; null is returned when the World or id is
	 * absent, and such a miss is retried on every call.
	 */
	public static final SceneNode loadMesh(int resourceId, int currState, boolean isStart)
	{
		World world = null;
		SceneNode mesh;

		if ((mesh = (SceneNode) meshCache.get(new Integer(resourceId))) == null)
		{
			try
			{
				Object3D[ ] objects = Loader.load("/" + 90);
				int k;
				for (k = 0; k < objects.length; k++)
				{
					if (objects[k] instanceof World)
					{
						world = (World) objects[k];
						break;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (world == null)
			{
				System.out.println("NO world");
			}

			if (world == null)
			{
				return null;
			}
			Mesh meshObj;
			if ((meshObj = (Mesh) world.find(resourceId)) == null)
			{
				return null;
			}
			mesh = new SceneNode(meshObj);
			mesh.resetAppearance();
			meshCache.put(new Integer(resourceId), mesh);
		}
		return mesh;
	}

	/**
	 * coords holds x, y, z, w with w = 1 for a point; it goes to eye space through the inverted
	 * camera transform, then to clip space through the projection that getProjection writes into
	 * the same work transform. After dividing by w, x in [-1, 1] maps to 0..viewWidth and y is
	 * flipped, so (0, 0) lands at the view centre; coords[2] and coords[3] keep clip-space values.
	 */
	public static final void projectPoint(float[] coords)
	{
		inverseTransform.set(cameraTransform);
		inverseTransform.invert();
		inverseTransform.transform(coords);
		camera.getProjection(inverseTransform);
		inverseTransform.transform(coords);
		coords[0] = 0.5f * viewWidth * coords[0] / coords[3] + (viewWidth >> 1);
		coords[1] = -0.5f * viewHeight * coords[1] / coords[3] + (viewHeight >> 1);
	}

	public static final void setFieldOfView(float fov)
	{
		fieldOfView = fov;
		// The vertical angle is widened by viewScaleY, e.g. 60 * 1.13 ≈ 68 degrees on 176x208,
		// viewScaleX is the aspect ratio, and near and far planes are 10 and 10000.
		camera.setPerspective(fov * viewScaleY, viewScaleX, 10.0f, 10000.0f);
	}

	public static final void setViewMatrix(float posX, float posY, float posZ, float lookX, float lookY, float lookZ, float upX, float upY, float upZ)
	{
		// Only the position and lookZ contribute; the other arguments are ignored.
		float invLength = 1.0f / (float) Math.sqrt(1.0);

		float sideX = invLength * 1.0f;
		float sideY = invLength * 0.0f;

		float upSideX = sideY * lookZ - sideY * 0.0f;
		float upSideY = sideY * 0.0f - sideX * lookZ;
		float upSideZ = sideX * 0.0f - sideY * 0.0f;

		// Row-major: the result is the translation (posX, posY, posZ) with its Y column scaled by
		// -lookZ, so lookZ = -1 gives a pure translation.
		matrix[ 0] = sideX;
		matrix[ 1] = upSideX;
		matrix[ 2] = 0.0f;
		matrix[ 3] = posX;

		matrix[ 4] = sideY;
		matrix[ 5] = upSideY;
		matrix[ 6] = 0.0f;
		matrix[ 7] = posY;

		matrix[ 8] = sideY;
		matrix[ 9] = upSideZ;
		matrix[10] = 1.0f;
		matrix[11] = posZ;

		matrix[12] = 0.0f;
		matrix[13] = 0.0f;
		matrix[14] = 0.0f;
		matrix[15] = 1.0f;
		cameraTransform.set(matrix);

		// projectPoint reads cameraTransform, so it follows the last call here.
		graphics3D.setCamera(camera, cameraTransform);
	}
}
