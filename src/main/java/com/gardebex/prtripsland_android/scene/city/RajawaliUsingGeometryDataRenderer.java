/*
 * Renders a 3D city with Rajawali: a map model loaded asynchronously, one building per Category
 * placed on a fixed grid of 36 slots, and eight transparent street planes, all registered with an
 * ObjectColorPicker. initScene shows a progress dialog and starts the map load;
 * onModelLoadComplete sets up the camera and lights, takes the parsed map, and launches
 * TaskLoadObjectsToCity, which builds and textures the buildings in the background and then
 * dismisses the dialog. Touch input arrives through getObjectAt, pinch, swipe, singleTap and
 * doubleTap. Picks come back in onObjectPicked, which reports a building's Category to
 * OnTouchObjectArea, moves the camera to a tapped street, or pans the camera for any other object.
 * mSelectedObject is shared state: it starts as the map and is replaced by each picked object, and
 * drag, the spin animation and the stored rotation all act on it.
 */
package com.gardebex.prtripsland_android.scene.city;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.entity.base.Category;
import com.gardebex.prtripsland_android.entity.base.Tag;
import com.gardebex.prtripsland_android.scene.OnTouchObjectArea;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.Object3D;
import org.rajawali3d.animation.Animation;
import org.rajawali3d.animation.Animation3D;
import org.rajawali3d.animation.RotateAnimation3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.loader.ALoader;
import org.rajawali3d.loader.LoaderOBJ;
import org.rajawali3d.loader.ParsingException;
import org.rajawali3d.loader.async.IAsyncLoaderCallback;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.util.ObjectColorPicker;
import org.rajawali3d.util.OnObjectPickedListener;

/**
 * One instance serves as the scene renderer and as the callback for both the async map load and
 * color picking, so it receives onModelLoadComplete, onModelLoadFailed, onObjectPicked and
 * onNoObjectPicked.
 */
public class RajawaliUsingGeometryDataRenderer extends Renderer implements OnObjectPickedListener, IAsyncLoaderCallback {

    /**
     * Shared by every street plane and by createSphereForObjects; initObjectsForCity creates it
     * with color 0 and zero color influence, so it exists only once the background load has
     * started.
     */
    private Material materialSphere;
    /**
     * Built by getMaterialForTags in initObjectsForCity; buildings loaded from OBJ files keep
     * their own materials, and only their matching children are re-textured.
     */
    private Material materialBuilder;

    //TODO: Modificar el arreglo para que contenga al objeto y no al Tag para poder modificar atributos internos del objeto
    private List<Tag> listMyObject3D = new ArrayList<>();
    /**
     * Created in onModelLoadComplete; until then, getObjectAt and every register call would
     * dereference null.
     */
    private ObjectColorPicker mPicker;
    /**
     * Starts as the parsed map model named "Mapa" and is replaced by whatever onObjectPicked
     * receives, so modifyMapTexture and registerObjectsForCity rely on it still holding the map
     * when the background task runs.
     */
    private Object3D mSelectedObject;
    /**
     * Must be set through setListCategory before onModelLoadComplete starts the background task,
     * which reads it; findCategory also iterates it on every pick.
     */
    private List<Category> listCategory;


    /**
     * onModelLoadComplete removes the previous instance from the scene before creating a new one.
     */
    DirectionalLight light;
    /**
     * Shown from initScene on the UI thread, then dismissed by onModelLoadFailed or by the
     * background task's onPostExecute.
     */
    ProgressDialog mProgressDialog;

    /**
     * Null until storeRotation copies the selected object's orientation, which happens on a
     * single-tap pause or a double tap; once it is set, drag derives its axis from it.
     */
    private Quaternion mDragRotation = null;
    private float mRecentCameraDistance;
    private float mCameraDistance = 1;

    private int[] mViewport;
    /**
     * Direction of the last swipe that started or redirected the spin; swipe compares each new
     * swipe against it to decide whether to speed up or restart.
     */
    private Vector3 mDirection = new Vector3();
    /**
     * Current spin animation, or null when there is none; drag acts only while this is null or
     * paused.
     */
    private Animation3D mAnim;
    /**
     * Spin period in milliseconds. Each swipe in the same direction halves mAnimDuration but never
     * below minDuration, so it steps 4000, 2000, 1000.
     */
    private final static int baseDuration = 4000;
    private final static int minDuration = 1000;
    private int mAnimDuration = baseDuration;
    /**
     * True while singleTap has paused the spin; swipe and getObjectAt set it back to false.
     */
    private boolean mAnimPaused = false;
    private Camera mCamera;
    private boolean isTap = false;

    double mDegrees = 0;

    /**
     * The origin, used as the camera's look-at target after a pinch zoom and as the look-at target
     * of the street planes.
     */
    private Vector3 centerPoint =  new Vector3(0, 0, 0);
    /**
     * Camera start position, also used by setCameraLookAtStreet for an unknown street name. The
     * lights placed in onModelLoadComplete are derived from it; for example, the back light sits
     * at (-1.4, 1.4, 0.06).
     */
    private Vector3 initialPositionCamera =  new Vector3(1.4, 1.4, 0.06);
    private Vector3 initialLookAtCamera =  new Vector3(0, 0, 0.06);

    double scaleBuilders = 0.09;

    /**
     * Plane height in createSphereForObjects; half of it, 1.5, is the width.
     */
    float sphereRadious = new Float(3f);
    /**
     * Number of segments in each direction for the planes built by createSphereForObjects.
     */
    int segmentsSize = 6;

    /**
     * Fixed building slots indexed by category position: category i is placed at entry i, so at
     * most 36 categories can be laid out.
     */
    List<Vector3> listPositionBaseObject = createInitialListObjects();
    private TextureUtils textureUtils = new TextureUtils();
    /**
     * posX and posY hold the last drag point from getObjectAt. onObjectPicked passes them to drag,
     * and createSphereForStreets reads posY as the street height.
     */
    private float posX = 0;
    private float posY = 0;
    float alpha = 0;
    float theta = 0;
    /**
     * Camera X after the last pinch; setCameraDistance is the only writer.
     */
    float zoomScale = 3;
    private float posOriginX = 0;
    private float posOriginY = 0;
    private int type = -1;
    private final int MOVE_OBJECT = 0;
    private final int INFO_OBJECT = 1;

    public final Context context;
    /**
     * Receives the Category of a picked building.
     */
    private OnTouchObjectArea onTouchObjectArea;
    /**
     * Written onto the map's sign texture by modifyMapTexture.
     */
    private String nameTripTown;


    /**
     * The ProgressDialog is built from this context, and initScene later casts the same context to
     * Activity, so it must be an Activity. Rendering is capped at 20 frames per second.
     */
    public RajawaliUsingGeometryDataRenderer(final Context context, OnTouchObjectArea onTouchObjectArea, String nameTripTown) {
        super(context);
        this.context = context;
        this.onTouchObjectArea = onTouchObjectArea;
        this.nameTripTown = nameTripTown;
        mProgressDialog = new ProgressDialog(this.context);

        setFrameRate(20);
    }

    /**
     * Stores the reference to the caller's list. createFloorForBuilders replaces the tag lists on
     * these same Category objects.
     */
    public void setListCategory(List<Category> listCategory) {
        this.listCategory = listCategory;
    }

    /**
     * Builds the 36 building slots, two per numbered block, all at height 0 because the local posY
     * shadows the field. Order matters: index 0 is (-0.48, 0, 0.76), index 1 is (-0.48, 0, 0.61),
     * and so on, matching category order in initObjectsForCity.
     */
    private List<Vector3> createInitialListObjects() {
        List<Vector3> listPositions = new ArrayList<>();
        double posY = 0;
        /**************************
         * Objetos de izquierda a derecha por filas (1, 2, 3, 4, 5, etc...)
         **************************/
        /**************************
         * 				1
         **************************/
        Vector3 posObj1 = new Vector3(-0.48, posY, 0.76);
        listPositions.add(posObj1);
        Vector3 posObj2 = new Vector3(-0.48, posY, 0.61);
        listPositions.add(posObj2);
        /**************************
         * 				2
         **************************/
        Vector3 posObj3 = new Vector3(-0.55, posY, 0.45);
        listPositions.add(posObj3);
        Vector3 posObj4 = new Vector3(-0.69, posY, 0.45);
        listPositions.add(posObj4);
        /**************************
         * 				3
         **************************/
        Vector3 posObj5 = new Vector3(-0.69, posY, 0.17);
        listPositions.add(posObj5);
        Vector3 posObj6 = new Vector3(-0.55, posY, 0.17);
        listPositions.add(posObj6);
        /**************************
         * 				4
         **************************/
        Vector3 posObj7 = new Vector3(-0.69, posY, -0.07);
        listPositions.add(posObj7);
        Vector3 posObj8 = new Vector3(-0.55, posY, -0.07);
        listPositions.add(posObj8);
        /**************************
         * 				5
         **************************/
        Vector3 posObj9 = new Vector3(-0.69, posY, -0.33);
        listPositions.add(posObj9);
        Vector3 posObj10 = new Vector3(-0.55, posY, -0.33);
        listPositions.add(posObj10);
        /**************************
         * 				6
         **************************/
        Vector3 posObj11 = new Vector3(-0.48, posY, -0.47);
        listPositions.add(posObj11);
        Vector3 posObj12 = new Vector3(-0.48, posY, -0.62);
        listPositions.add(posObj12);
        /**************************
         * 				7
         **************************/
        Vector3 posObj13 = new Vector3(-0.23, posY, 0.76);
        listPositions.add(posObj13);
        Vector3 posObj14 = new Vector3(-0.23, posY, 0.61);
        listPositions.add(posObj14);
        /**************************
         * 				8
         **************************/
        Vector3 posObj15 = new Vector3(0.01, posY, 0.76);
        listPositions.add(posObj15);
        Vector3 posObj16 = new Vector3(0.01, posY, 0.61);
        listPositions.add(posObj16);
        /**************************
         * 				9
         **************************/
        Vector3 posObj17 = new Vector3(-0.21, posY, 0.18);
        listPositions.add(posObj17);
        Vector3 posObj18 = new Vector3(-0.21, posY, -0.07);
        listPositions.add(posObj18);
        /**************************
         * 				10
         **************************/
        Vector3 posObj19 = new Vector3(0.01, posY, 0.18);
        listPositions.add(posObj19);
        Vector3 posObj20 = new Vector3(0.01, posY, -0.07);
        listPositions.add(posObj20);
        /**************************
         * 				11
         **************************/
        Vector3 posObj21 = new Vector3(-0.23, posY, -0.47);
        listPositions.add(posObj21);
        Vector3 posObj22 = new Vector3(-0.23, posY, -0.62);
        listPositions.add(posObj22);
        /**************************
         * 				12
         **************************/
        Vector3 posObj23 = new Vector3(0.01, posY, -0.47);
        listPositions.add(posObj23);
        Vector3 posObj24 = new Vector3(0.01, posY, -0.62);
        listPositions.add(posObj24);
        /**************************
         * 				13
         **************************/
        Vector3 posObj25 = new Vector3(0.26, posY, 0.76);
        listPositions.add(posObj25);
        Vector3 posObj26 = new Vector3(0.26, posY, 0.61);
        listPositions.add(posObj26);
        /**************************
         * 				14
         **************************/
        Vector3 posObj27 = new Vector3(0.36, posY, 0.44);
        listPositions.add(posObj27);
        Vector3 posObj28 = new Vector3(0.5, posY, 0.44);
        listPositions.add(posObj28);
        /**************************
         * 				15
         **************************/
        Vector3 posObj29 = new Vector3(0.36, posY, 0.17);
        listPositions.add(posObj29);
        Vector3 posObj30 = new Vector3(0.5, posY, 0.17);
        listPositions.add(posObj30);
        /**************************
         * 				16
         **************************/
        Vector3 posObj31 = new Vector3(0.36, posY, -0.07);
        listPositions.add(posObj31);
        Vector3 posObj32 = new Vector3(0.5, posY, -0.07);
        listPositions.add(posObj32);
        /**************************
         * 				17
         **************************/
        Vector3 posObj33 = new Vector3(0.36, posY, -0.33);
        listPositions.add(posObj33);
        Vector3 posObj34 = new Vector3(0.5, posY, -0.33);
        listPositions.add(posObj34);
        /**************************
         * 				18
         **************************/
        Vector3 posObj35 = new Vector3(0.26, posY, -0.47);
        listPositions.add(posObj35);
        Vector3 posObj36 = new Vector3(0.26, posY, -0.62);
        listPositions.add(posObj36);

        return listPositions;
    }

    /**
     * Runs on the background task. It creates the materials, writes the town name onto the map
     * sign, and builds one building per category at the slot with the same index. It then adds
     * everything to the scene and picker, followed by the street planes. A list longer than 36
     * fails at listPositionBaseObject.get with IndexOutOfBoundsException; an empty list still
     * yields the map and the streets.
     */
    private void initObjectsForCity(List<Category> lstCategory) throws ParsingException, ATexture.TextureException {
        this.materialBuilder = this.getMaterialForTags();
        this.materialSphere = new Material();
        // Color 0 with zero color influence; this material is used for the transparent street
        // planes that serve as touch targets.
        materialSphere.setColor(0x0);
        materialSphere.setColorInfluence(0.0f);
        // Works on mSelectedObject, which at this point still holds the map parsed in
        // onModelLoadComplete.
        modifyMapTexture();

        for (int i = 0; i < lstCategory.size(); i++) {
            Category category = lstCategory.get(i);
            Vector3 posObj = listPositionBaseObject.get(i);
            Tag tag = createTagForObjects(category, posObj, false);
            listMyObject3D.add(tag);
        }
        // Nothing is added to the scene until every tag is built, so a ParsingException midway
        // leaves none of the buildings in the scene.
        registerObjectsForCity();
        createSphereForStreets();
    }

    /**
     * Re-textures every direct child of the map whose first texture name contains "letrero", using
     * a bitmap from drawTextToBitmap that holds nameTripTown at size 30. If no child matches,
     * nothing changes.
     */
    private void modifyMapTexture() {
        //modificar plano
        List<Integer> lstPosPlacard = getPosChildsToModifyTexture(mSelectedObject, "letrero");
        Bitmap mapPlacardTexture = textureUtils.drawTextToBitmap(
                context, R.drawable.letrero, nameTripTown, R.color.white, 30);
        modifyTextureToObject(lstPosPlacard, mSelectedObject, mapPlacardTexture);
    }

    /**
     * Loads a fresh OBJ model synchronously on each call, chosen by the category's tag count (a
     * null list counts as 0; 3 tags give edificio4_obj). It then re-textures the model and wraps
     * it in a Tag scaled to 0.07 at posObj.
     */
    private Tag createTagForObjects(Category category, Vector3 posObj, Boolean containsSphere) throws ParsingException {
        //Asignando el edificio por la cantidad de objetos que posee
        int builderResource = selectBuilder((category.getListTag() == null) ? 0 : category.getListTag().size());
        LoaderOBJ loaderObj = new LoaderOBJ(mContext.getResources(), mTextureManager, builderResource);
        loaderObj.parse();
        //Modificar Textura de la pared al objecto LLAVE: pared, nombre y techo
        Object3D objectBuilder = modifyObjectToTag(category, loaderObj.getParsedObject());
        //Crear Tag con id, nombre y el objeto modificado
        Tag tag = new Tag();
        tag.setId(category.getId());
        tag.setName(category.getName());
        tag.setObject3D(objectBuilder);
        // findCategory finds the category of a picked building by comparing object names with
        // category names, so this name must stay equal to category.getName().
        tag.getObject3D().setName(category.getName());
        tag.getObject3D().setScale(0.07);
        tag.getObject3D().setPosition(posObj);
        tag.setName(category.getName());
        return tag;
    }

    /**
     * This method return the modify object to tag.
     * This method iterate previously obtained from the texture name.
     *
     * @param category the categoty to obtain the tags
     * @param object3D the object to modify texture
     */
    private Object3D modifyObjectToTag(Category category, Object3D object3D) {
        //Generando imagen
        List<Integer> lstPosWall = getPosChildsToModifyTexture(object3D, "pared");
        List<Integer> lstPosRoofText = getPosChildsToModifyTexture(object3D, "nombre");
        List<Integer> lstPosRoof = getPosChildsToModifyTexture(object3D, "techo");
        // The wall bitmap is drawn from the category's tags and the roof bitmaps from its name and
        // order. Each bitmap goes to every child matching its key, so a model without a matching
        // child simply leaves that bitmap unused.
        Bitmap newWallTexture = textureUtils.drawWall(context, category.getListTag(), category.getListTag().size(), 60);
        Bitmap newRoofTextTexture = textureUtils.drawRoofText(context, category.getName(), category.getOrder(), 40);
        Bitmap newRoofTexture = textureUtils.drawRoof(context, category.getOrder());

        //Se aplica la imagen
        modifyTextureToObject(lstPosWall, object3D, newWallTexture);
        modifyTextureToObject(lstPosRoofText, object3D, newRoofTextTexture);
        modifyTextureToObject(lstPosRoof, object3D, newRoofTexture);
        return object3D;
    }

    /**
     * This method applies the 'newTexture' param to the children of the object at the given positions.
     *
     * @param lstPositions all child those had coincident the name.
     * @param object3D     the object modify texture.
     * @param newTexture   the new texture to place into object.
     */
    private void modifyTextureToObject(List<Integer> lstPositions, Object3D object3D, Bitmap newTexture) {
        // One Material with one Texture is created per call and shared by all listed children, so
        // editing that material later affects all of them together. Zero color influence lets the
        // texture alone set the color.
        Material materialMutable = new Material();
        Texture mMutableTexture = new Texture("mutable", newTexture);
        materialMutable.setColorInfluence(0);

        // If adding the texture fails, the error is printed and the children still receive the
        // material, just without this texture.
        try {
            materialMutable.addTexture(mMutableTexture);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }

        // The positions come from getPosChildsToModifyTexture on the same object, so they are
        // direct-child indices; an empty list leaves the object unchanged.
        for (Integer position : lstPositions) {
            Object3D child = object3D.getChildAt(position);
            child.setMaterial(null);
            child.setMaterial(materialMutable);
        }
    }

    /**
     * This method returns the positions of the children whose first texture name contains the word.
     *
     * @param objectParent the object to iterate.
     * @param word         the word to compare.
     */
    private List<Integer> getPosChildsToModifyTexture(Object3D objectParent, String word) {
        List<Integer> lstPositionObjects = new ArrayList<>();

        // Only direct children are checked, and only the first texture of each. A child without
        // textures, or whose first texture name lacks the word, is skipped. Matching is a
        // case-sensitive substring test, so "pared" matches "pared_2.jpg" but not "Pared.jpg".
        for (int i = 0; i < objectParent.getNumChildren(); i++) {
            Object3D objectChild = objectParent.getChildAt(i);
            Material materialChild = objectChild.getMaterial();
            //Si hay una textura en el objeto, encontrar el que tiene la palabra en el nombre de la imagen
            //y almacenar la posicion correspondiente
            if (materialChild.getTextureList() != null
                    && materialChild.getTextureList().size() > 0
                    && materialChild.getTextureList().get(0).getTextureName().contains(word)) {
                lstPositionObjects.add(i);
            }
        }
        return lstPositionObjects;
    }

    /**
     * Loads the category's roof model and places it 0.03 above the last tag's building, or above
     * the base slot when the category has no tags. For example, after createFloorForBuilders
     * stacked floors at y 0.03, 0.06 and 0.09, the roof goes to y 0.12. The tag is only appended
     * to listMyObject3D, so it reaches the scene and picker only if registerObjectsForCity runs
     * afterwards. Naming it after the category lets findCategory resolve a pick on the roof.
     */
    private void createRoofForBuilders(Category category, int posCategory) throws ParsingException {
        LoaderOBJ loaderObj = new LoaderOBJ(mContext.getResources(), mTextureManager, category.getResourceRoof());
        loaderObj.parse();
        Object3D objectRoof = loaderObj.getParsedObject();
        Vector3 posObj;
        if (category.getListTag() == null || category.getListTag().size() == 0) {
            posObj = listPositionBaseObject.get(posCategory);
        } else {
            // Reads the position of the last tag's Object3D, which tags made by
            // createFloorForBuilders always carry.
            posObj = category.getListTag().get(category.getListTag().size() - 1).getObject3D().getPosition();
        }
        objectRoof.setPosition(posObj.x, posObj.y + 0.03, posObj.z);
        objectRoof.setScale(1.35);
        objectRoof.setName(category.getName());
        Tag tag = new Tag();
        tag.setId(category.getId());
        tag.setName(category.getName());
        tag.setObject3D(objectRoof);
        tag.setName(category.getName());
        listMyObject3D.add(tag);
    }

    /**
     * Replaces the category's tag list with one new building per existing tag, stacked 0.03 apart
     * above the base slot: for three tags at slot height 0, the buildings sit at 0.03, 0.06 and
     * 0.09. Each new building picks its model and wall texture from the original tags, because the
     * list is swapped only after the loop. A null or empty list becomes an empty list.
     */
    private void createFloorForBuilders(Category category, int posCategory) throws ParsingException {
        List<Tag> lstTagsForCategory = new ArrayList<>();
        if (category.getListTag() != null && category.getListTag().size() > 0) {
            for (int i = 0; i < category.getListTag().size(); i++) {
                Vector3 posObj = listPositionBaseObject.get(posCategory);
                Tag newTag = createTagForObjects(
                        category,
                        new Vector3(posObj.x, posObj.y + 0.03 * (i + 1), posObj.z),
                        false);
                listMyObject3D.add(newTag);
                lstTagsForCategory.add(newTag);
            }
        }
        category.setListTag(lstTagsForCategory);
    }

    /**
     * Builds a transparent Plane 1.5 wide and 3 high with 6 by 6 segments, scaled to 0.1, using
     * materialSphere, and gives it the given name.
     */
    private Plane createSphereForObjects(Vector3 posObj, String name) {
        Plane plane =
                new Plane(sphereRadious - sphereRadious  / 2, sphereRadious, segmentsSize, segmentsSize);
        plane.setMaterial(materialSphere);
        plane.setPosition(posObj);
        plane.setRotation(new Quaternion(6.0, 0, 0, 90));
        plane.setScale(0.1);
        plane.setLookAt(centerPoint);
        plane.setName(name);
        plane.setTransparent(true);
        return plane;
    }

    /**
     * Adds eight transparent planes, one per street, to both the scene and the picker. Each is
     * named "calle: i" with i from 0 to 7, which setCameraLookAtStreet matches exactly, so
     * renaming them here means changing its cases too. The rotation flag picks the shape: true
     * gives a 4 by 1 plane, false a 1 by 5 plane.
     */
    private void createSphereForStreets() {
        List<Vector3> lstPositionStreets = new ArrayList<>();
        List<Boolean> lstRotationStreets = new ArrayList<>();
        /**************************
         * 				1
         **************************/
        Vector3 posObjCalle1 = new Vector3(-0.35, posY, 0.6);
        lstPositionStreets.add(posObjCalle1);
        lstRotationStreets.add(false);
        /**************************
         * 				2
         **************************/
        Vector3 posObjCalle2 = new Vector3(-0.56, posY, 0.32);
        lstPositionStreets.add(posObjCalle2);
        lstRotationStreets.add(true);
        /**************************
         * 				3
         **************************/
        Vector3 posObjCalle3 = new Vector3(-0.56, posY, -0.19);
        lstPositionStreets.add(posObjCalle3);
        lstRotationStreets.add(true);
        /**************************
         * 				4
         **************************/
        Vector3 posObjCalle4 = new Vector3(-0.35, posY, -0.47);
        lstPositionStreets.add(posObjCalle4);
        lstRotationStreets.add(false);
        /**************************
         * 				5
         **************************/
        Vector3 posObjCalle5 = new Vector3(0.13, posY, 0.6);
        lstPositionStreets.add(posObjCalle5);
        lstRotationStreets.add(false);
        /**************************
         * 				6
         **************************/
        Vector3 posObjCalle6 = new Vector3(0.38, posY, 0.32);
        lstPositionStreets.add(posObjCalle6);
        lstRotationStreets.add(true);
        /**************************
         * 				7
         **************************/
        Vector3 posObjCalle7 = new Vector3(0.38, posY, -0.19);
        lstPositionStreets.add(posObjCalle7);
        lstRotationStreets.add(true);
        /**************************
         * 				8
         **************************/
        Vector3 posObjCalle8 = new Vector3(0.13, posY, -0.47);
        lstPositionStreets.add(posObjCalle8);
        lstRotationStreets.add(false);

        // Both lists are filled in step, so index i in one belongs with index i in the other.
        for (int i = 0; i < lstPositionStreets.size(); i++) {
            Plane plane;
            if (lstRotationStreets.get(i)) {
                plane = new Plane(4, 1, 6, 6);
            } else {
                plane = new Plane(1, 5, 5, 4);
            }
            plane.setMaterial(materialSphere);
            plane.setPosition(lstPositionStreets.get(i));
            plane.setScale(0.1);
            plane.setLookAt(centerPoint);
            plane.setName("calle: " + i);
            plane.setTransparent(true);
            plane.setRotation(2.0, 0.0, 0.0, 90);

            getCurrentScene().addChild(plane);
            mPicker.registerObject(plane);
        }

    }

    /**
     * Maps a floor count to a model: counts 1 to 9 choose edificio2_obj to edificio10_obj (count
     * plus one), while 0, negative values and counts above 9 fall back to edificio1_obj.
     */
    private int selectBuilder(int numberOfFloor){
        int i = R.raw.edificio1_obj;
        switch(numberOfFloor){
            case 1:
                i = R.raw.edificio2_obj;
                break;
            case 2:
                i = R.raw.edificio3_obj;
                break;
            case 3:
                i = R.raw.edificio4_obj;
                break;
            case 4:
                i = R.raw.edificio5_obj;
                break;
            case 5:
                i = R.raw.edificio6_obj;
                break;
            case 6:
                i = R.raw.edificio7_obj;
                break;
            case 7:
                i = R.raw.edificio8_obj;
                break;
            case 8:
                i = R.raw.edificio9_obj;
                break;
            case 9:
                i = R.raw.edificio10_obj;
                break;
            default:
                i =  R.raw.edificio1_obj;
                break;
        }
        return i;
    }


    /**
     * Adds the map first, then each tag's building and each tag's sphere, to both the scene and
     * the picker; a tag missing either part simply skips that part.
     */
    private void registerObjectsForCity() {
        getCurrentScene().addChild(mSelectedObject);

        mPicker.registerObject(mSelectedObject);

        for (Tag tag : listMyObject3D) {
            Object3D object3D = tag.getObject3D();
            Sphere sphere = tag.getSphere();
            if (object3D != null) {
                mPicker.registerObject(object3D);
                getCurrentScene().addChild(object3D);
            }
            if (sphere != null) {
                mPicker.registerObject(sphere);
                getCurrentScene().addChild(sphere);
            }
        }
    }

    /**
     * Lambert-lit material with one texture from R.drawable.pared1. A TextureException here
     * propagates and stops initObjectsForCity before any building is built.
     */
    private Material getMaterialForTags() throws ATexture.TextureException {
        Material materialBuilder = new Material();
        materialBuilder.enableLighting(true);
        materialBuilder.setDiffuseMethod(new DiffuseMethod.Lambert());
        materialBuilder.addTexture(new Texture("PARED4.jpg", R.drawable.pared1));
        materialBuilder.setColorInfluence(0);

        return materialBuilder;
    }

    /**
     * Dialog calls must run on the UI thread, hence runOnUiThread. The method then starts the
     * asynchronous map load with this renderer as callback, and setup continues in
     * onModelLoadComplete or onModelLoadFailed.
     */
    @Override
    public void initScene() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setProgress(10);
                mProgressDialog.setMessage("Loading TripTown...");
                mProgressDialog.show();
            }
        });
        LoaderOBJ engine = new LoaderOBJ(mContext.getResources(), mTextureManager, R.raw.mapa_obj);
        loadModel(engine, this, R.raw.mapa_obj);
    }

    /**
     * Runs after the map model loads. The camera is placed before the lights because two of them
     * copy its position. The map is then taken from the loader, and the background task is started
     * last because initObjectsForCity reads mSelectedObject and mPicker, both set here.
     */
    @Override
    public void onModelLoadComplete(ALoader loader) {
        //Instanciar pickeador de objetos
        mPicker = new ObjectColorPicker(this);
        mPicker.setOnObjectPickedListener(this);

        //Obtener instancia de camara y establecer posicion y punto de vista
        mCamera = getCurrentCamera();
        mCamera.setPosition(initialPositionCamera);
        mCamera.setLookAt(initialLookAtCamera);

        //Camera lights
        getCurrentScene().removeLight(light);
        light = new DirectionalLight(1, 0, 1); //x,y,z
        light.setPower(.6f);
        LoaderOBJ engine = null;
        light.setPosition(0, .6, 0);
        light.setLookAt(0, 0 , 0);

        DirectionalLight secondaryLight = new DirectionalLight(1, 0, 1); //x,y,z
        secondaryLight.setPower(.6f);
        secondaryLight.setPosition(mCamera.getPosition());
        secondaryLight.setLookAt(mCamera.getLookAt());

        DirectionalLight backLight = new DirectionalLight(1, 0, 1); //x,y,z
        backLight.setPower(.6f);
        // Mirrors the camera across x: with the start position (1.4, 1.4, 0.06), the back light
        // sits at (-1.4, 1.4, 0.06).
        backLight.setPosition(mCamera.getX() * -1, mCamera.getY(), mCamera.getZ());
        backLight.setLookAt(mCamera.getLookAt());

        getCurrentScene().addLight(light);
        getCurrentScene().addLight(secondaryLight);
        getCurrentScene().addLight(backLight);

        //Cargar parsing del mapa y la escena
        engine = (LoaderOBJ) loader;
        // A parse error is only printed; getParsedObject is read regardless.
        try {
            loader.parse(); //Crear el objeto en memoria desde el archivo
        } catch (ParsingException e) {
            e.printStackTrace();
        }
        mSelectedObject = engine.getParsedObject();
        mSelectedObject.setName("Mapa");
        mSelectedObject.setScale(.27);
        mSelectedObject.setPosition(-0.36, -.1, -0.23);

        //Instanciar pickeador de objetos
        mPicker = new ObjectColorPicker(this);
        mPicker.setOnObjectPickedListener(this);

        //Agregar todos los edificios a la escena (Crea,Modifica,Agrega a Escena)
        new TaskLoadObjectsToCity().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only hides the dialog, so after a failed load mPicker, mCamera and the buildings stay unset.
     */
    @Override
    public void onModelLoadFailed(ALoader loader) {
        mProgressDialog.setProgress(0);
        mProgressDialog.dismiss();
    }

    @Override
    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        super.onRenderSurfaceSizeChanged(gl, width, height);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                                 float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    /**
     * Only logs down, move and up events, then sleeps 15 ms on the calling thread. Picking and
     * camera movement go through getObjectAt, pinch and swipe instead.
     */
    @Override
    public void onTouchEvent(MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            System.out.println(me.getAction() + "  --  " + me.getX() + ", " + me.getY());
        }
        if (me.getAction() == MotionEvent.ACTION_MOVE) {
            System.out.println(me.getAction() + "  --  " + me.getX() + ", " + me.getY());
        }
        if (me.getAction() == MotionEvent.ACTION_UP) {
            System.out.println(me.getAction() + "  --  " + me.getX() + ", " + me.getY());
        }
        try {
            Thread.sleep(15);
        } catch (Exception ex) {
        }
    }

    /**
     * Pans the camera in the ground plane: vertical velocity moves X by -veloY/10000 and
     * horizontal velocity moves Z by veloX/10000, so veloY = 2000 lowers X by 0.2. X is kept
     * between -0.075 (the test is newPosX*4 > -0.30) and 2.5, and Z between -0.48 and 0.60. Each
     * axis is checked on its own, so one can move while the other is refused. The look-at target
     * is not changed.
     */
    public void rotCamera(float veloX, float veloY) {
        if (mCamera != null) {
            Log.e("ROOT_CAMERA_ATPX", "Pos en X: " + veloX+ " Pos en Y: " + veloY);
            double newPosX = mCamera.getX() + ((-1 * veloY)/10000);
            double newPosZ = mCamera.getZ() + (veloX/10000);
            if(newPosX *4 > -0.30 && newPosX < 2.5) {
                mCamera.setPosition(newPosX, mCamera.getY(), mCamera.getZ());
            }
            if(newPosZ > -0.48 && newPosZ < 0.60 ){
                mCamera.setPosition(mCamera.getX(), mCamera.getY(), newPosZ);
            }
            Log.d("ANGULOS: ", "Theta " + theta + " Alpha: " + alpha);
            Log.d("CAMERA_POS", "Pos en X: " + mCamera.getX() + " Pos en Y: " + mCamera.getY() + " Pos en Z: " + mCamera.getZ());
        }
    }

    /**
     * The picked object becomes mSelectedObject, so later drags, spins and storeRotation act on
     * it. A building or roof named after a category reports that category; a Plane such as a
     * street moves the camera; anything else, such as the map, pans the camera using the last drag
     * point from getObjectAt.
     */
    @Override
    public void onObjectPicked(Object3D object) {
        Log.d("TAG", "TOCADO: " + object.getName());
        mSelectedObject = object;
        Category category = findCategory(object, listCategory);
        if (category != null) {
            onTouchObjectArea.onTouchArea(category);
        } else if (Plane.class.isAssignableFrom(object.getClass())){
            if(object != null){
                Plane plane = (Plane) object;
                Log.e("Sphere","Soy: " + plane.getName());
                setCameraLookAtStreet(plane);
            }
        }
        else {
            drag(posX, posY);
        }
    }

    @Override
    public void onNoObjectPicked() {}

    /**
     * Linear search by exact name. When names repeat, the first match wins; null is returned when
     * no category has the name, as for the map named "Mapa" unless a category shares that name.
     */
    private Category findCategory(Object3D object3D, List<Category> lstCategory) {
        Category category = null;
        for (Category objCategory : lstCategory) {
            if (objCategory.getName().equals(object3D.getName())) {
                category = objCategory;
                break;
            }
        }
        return category;
    }

    /**
     * Chooses a fixed camera position for each street name produced by createSphereForStreets and
     * always looks at the plane's own position. An unknown name resets the camera to the start
     * position, looking at the origin.
     */
    private void setCameraLookAtStreet(Plane sphere){
        Vector3 newPosCamera;
        Vector3 newLookAt;

        switch (sphere.getName()){
            case "calle: 0":
                newPosCamera = new Vector3(0.4, 1.2, 0.6);
                newLookAt = new Vector3(sphere.getX(), sphere.getY(), sphere.getZ());
                break;
            case "calle: 1":
                newPosCamera = new Vector3(0.2, 1.2, 0.3);
                newLookAt = new Vector3(sphere.getX(), sphere.getY(), sphere.getZ());
                break;
            case "calle: 2":
                newPosCamera = new Vector3(0.2, 1.2, -0.2);
                newLookAt = new Vector3(sphere.getX(), sphere.getY(), sphere.getZ());
                break;
            case "calle: 3":
                newPosCamera = new Vector3(0.4, 1.2, -0.5);
                newLookAt = new Vector3(sphere.getX(), sphere.getY(), sphere.getZ());
                break;
            case "calle: 4":
                newPosCamera = new Vector3(1.1, 1.1, 0.6);
                newLookAt = new Vector3(sphere.getX(), sphere.getY(), sphere.getZ());
                break;
            case "calle: 5":
                newPosCamera = new Vector3(-0.4, 1.1, 0.3);
                newLookAt = new Vector3(sphere.getX(), sphere.getY(), sphere.getZ());
                break;
            case "calle: 6":
                newPosCamera = new Vector3(-0.4, 1.1, -0.2);
                newLookAt = new Vector3(sphere.getX(), sphere.getY(), sphere.getZ());
                break;
            case "calle: 7":
                newPosCamera = new Vector3(0.8, 1.2, -0.5);
                newLookAt = new Vector3(sphere.getX(), sphere.getY(), sphere.getZ());
                break;
            default:
                newPosCamera = initialPositionCamera;
                newLookAt = Vector3.ZERO;
                break;
        }
        normalizeScene(newPosCamera, newLookAt);
    }
    /**
     * mCamera must already have been set by onModelLoadComplete.
     */
    public void normalizeScene(Vector3 posCamera, Vector3 lookAtCamera) {
        //Primero establece la nueva posicion de la camara
        mCamera.setPosition(posCamera);
        //Despues hacia donde apunta
        mCamera.setLookAt(lookAtCamera);
        Log.e("POS CAMERA: ", posCamera.x + " " + posCamera.y + " " + posCamera.z);
        Log.d("LOOK AT: ", mCamera.getLookAt().x + " " + mCamera.getLookAt().y + " " + mCamera.getLookAt().z);
    }

    /**
     * Entry point for touches. A tap sets only isTap. A move stores the new point in posX and posY
     * and unpauses the spin before the pick is requested, so that onObjectPicked, which calls
     * drag(posX, posY), sees the current point. The pick is requested only when pointOrigin is
     * given, and it needs mPicker from onModelLoadComplete.
     */
    public void getObjectAt(Point pointNewPos, Point pointOrigin, boolean isOnlyTouch) {
        if (isOnlyTouch) {
            isTap = true;
        } else if (pointNewPos != null) {
            isTap = false;
            posX = pointNewPos.x;
            posY = pointNewPos.y;
            mAnimPaused =false;
        }
        if (pointOrigin != null) {
            mPicker.getObjectAt(pointOrigin.x, pointOrigin.y);
        }
    }

    /**
     * Acts only when an object is selected and no spin is running, meaning there is none or it is
     * paused. The scene changes through rotCamera(x, y) at the end; the quaternion math before it
     * feeds mDegrees. For x = 3 and y = 4, the magnitude is 5 and rotAng is -0.09 * 5 / 4 =
     * -0.1125.
     */
    public void drag(float x, float y) {
        if (mSelectedObject != null && (mAnim == null || mAnimPaused)) {

            float rotAng = (float)-0.09 * magnitudeOfRotation(x, y) / 4;

            Vector3 axis = perpendicularAxis(x, y);

            Vector3 r1 = new Vector3(mSelectedObject.getRotX(), mSelectedObject.getRotY(), 0);
            Vector3 r2 = new Vector3(x, y, 0);

            double magR1 = Math.abs((r1.x * r1.x) + (r1.y  * r1.y));
            double magR2 = Math.abs((r2.x * r2.x) + (r2.y  * r2.y));

            double valNumerador = r1.x * r2.x * (r1.y * r2.y);
            double valDenominador = magR1 * magR2;
            double angle = Math.acos(valNumerador / valDenominador);

            if(mDragRotation != null) {
                Matrix4 mat = mDragRotation.toRotationMatrix().inverse();
                // When a stored rotation exists, the axis is taken from the translation part of
                // the inverse rotation matrix instead of from perpendicularAxis.
                axis = mat.getTranslation();
            }

            axis.normalize();

            Quaternion rot = new Quaternion();
            rot.fromAngleAxis(axis, rotAng);
            if(mDragRotation != null) rot.multiply(mDragRotation);
            Quaternion tempRot = rot;
            double valItPoss = (tempRot.y - 0);
            double t_length = rotAng;
            double angle2 = Math.acos(valItPoss / t_length);
            mDegrees = mDegrees + angle2;
            rotCamera(x,y);
        }

    }

    /**
     * Euclidean length of (x, y); (3, 4) gives 5.
     */
    private float magnitudeOfRotation(float x, float y) {
        Vector3 v = new Vector3(x, y, 0);
        return (float)v.length();
    }
    /**
     * Returns a vector perpendicular to (x, y) in the xy plane: (-y, x, 0) normally, or (0, -x, 0)
     * when y is 0. So (1, 3) gives (-3, 1, 0), (2, 0) gives (0, -2, 0), and (0, 0) gives a zero
     * vector.
     */
    private Vector3 perpendicularAxis(float x, float y) {
        return y == 0 ? new Vector3(y, -x, 0) : new Vector3(-y, x, 0);
    }

    /**
     * Passes the pinch scale on to setCameraDistance; mCamera must already exist.
     */
    public void pinch(float scale) {
        setCameraDistance(scale);
    }

    /**
     * Zooms by moving only the camera's X by scale/4 and re-aiming at the origin. The outer test
     * reduces to X < 4 or scale < 0, and the inner one to X > 0.5 or scale > 0. So positive scales
     * stop once X reaches 4 and negative ones once X falls to 0.5, though a single step can
     * overshoot: X = 3.9 with scale 2 gives 4.4.
     */
    private void setCameraDistance(float scale) {
        double valF = mCamera.getX();
        Log.d("ESCALA: ", "Actual escala: " + valF + " Escala: " + scale);
            if (valF < 0.5 || valF < 4 || scale < 0) { //Evita acercarse/alejarse mas de lo permitido
                if (valF > .5 || scale > 0) { //Evita alejarse mas de lo permitido (zoom out)
                    mCamera.setPosition((scale / 4) + valF, mCamera.getY(), mCamera.getZ());
                    zoomScale = (float)mCamera.getX();
                    mCamera.setLookAt(centerPoint);
                }
            }
            Log.d("POSITION: ", "Actual " + mCamera.getX() + " - " + mCamera.getZ() + " - " + mCamera.getZ()) ;
    }

    /**
     * Snapshot used by drag. It is taken when a spin is paused or cleared, and requires
     * mSelectedObject to be non-null.
     */
    private void storeRotation() {
        mDragRotation = mSelectedObject.getOrientation();
    }

    /**
     * Starts or adjusts the continuous spin. With no animation, the swipe sets the direction and
     * starts one. A swipe within 0.1 radians of the stored direction halves the duration if the
     * result stays at or above 1000 ms (4000, 2000, 1000); otherwise nothing restarts. A different
     * direction resets the duration to 4000 and restarts the spin around the new axis.
     */
    public void swipe(float x, float y) {
        mAnimPaused = false;

        boolean needReset = false;
        boolean sameOrOpposite = false;
        if (mAnim == null) {
            mDirection = new Vector3(x, y, 0);

            needReset = true;
        } else {
            boolean opposite = sameDirection(x, y, x, y );
            if (sameDirection(x, y, (float) mDirection.x, (float) mDirection.y)) {
                sameOrOpposite = true;
                if (mAnimDuration / 2 >= minDuration) {
                    mAnimDuration /= 2;
                    needReset = true;
                }
            } else {
                mDirection = new Vector3(x, y, 0);
                mAnimDuration = baseDuration;
                needReset = true;
                sameOrOpposite = sameDirection(-x, -y, (float) mDirection.x, (float) mDirection.y);
            }
        }

        if (needReset) resetAnimation(sameOrOpposite);
    }

    /**
     * Compares the angles that atan2 gives for the two vectors. (1, 0) and (1, 0.05) differ by
     * about 0.05 radians and count as the same direction, while (1, 0) and (0, 1) differ by about
     * 1.57 and do not.
     */
    private boolean sameDirection(float x1, float y1, float x2, float y2) {
      return Math.abs(Math.atan2(y1, x1) - Math.atan2(y2, x2)) < .1;
    }

    /**
     * Replaces any running spin with a new endless linear rotation of mSelectedObject. The axis is
     * perpendicular to (-dx, dy) of the swipe: a swipe of (3, 0) gives (0, 3, 0), normalized to
     * (0, 1, 0). It is then turned by the inverse of the object's orientation into the object's
     * local frame and normalized again.
     */
    private void resetAnimation(boolean sameOrOpposite) {
        cancelAnimation();
        Vector3 axis = perpendicularAxis(-(float)mDirection.x, (float)mDirection.y);

        axis.normalize();

        Quaternion q = mSelectedObject.getOrientation(); //TODOchange this to another cam
        Matrix4 vMatrix = q.toRotationMatrix();
        Matrix4 mat = vMatrix.inverse();
        mat.rotateVector(axis);

        axis.normalize();

        mAnim = new RotateAnimation3D(axis);
        mAnim.setDurationDelta(mAnimDuration);
        mAnim.setTransformable3D(mSelectedObject);
        // Integer.MAX_VALUE repeats with RESTART keep the spin going until cancelAnimation drops
        // it or singleTap pauses it.
        mAnim.setRepeatCount(Integer.MAX_VALUE);
        mAnim.setRepeatMode(Animation.RepeatMode.RESTART);
        mAnim.setInterpolator(new LinearInterpolator());
        mAnim.play();
    }

    /**
     * Pauses the animation and drops the reference, so drag and swipe then see no animation.
     */
    private void cancelAnimation() {
        if (mAnim != null) {
            mAnim.pause();
            mAnim = null;
        }
    }

    /**
     * Toggles the spin: it resumes a paused spin, or pauses a running one and stores the
     * orientation for drag. Without an animation it does nothing.
     */
    public void singleTap() {
        if (mAnim != null) {
            if (mAnimPaused) {
                mAnim.play();
            } else {
                mAnim.pause();
                storeRotation(); //for rotate first and next spin
            }
            mAnimPaused = !mAnimPaused;
        }
    }

    /**
     * Stops the spin for good, resets the speed to the base duration and stores the current
     * orientation, so the next swipe starts a fresh animation at 4000 ms.
     */
    public void doubleTap() {
        cancelAnimation();
        mAnimPaused = false;
        mAnimDuration = baseDuration;
        storeRotation();
    }

    /**
     * Inner class that shares the renderer's fields. doInBackground builds the city and returns
     * false only on a ParsingException; a TextureException is printed and it still returns true.
     * onPostExecute ignores the result and always dismisses the dialog.
     */
    class TaskLoadObjectsToCity extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                initObjectsForCity(listCategory);
            } catch (ParsingException e) {
                e.printStackTrace();
                return false;
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mProgressDialog.setProgress(0);
            mProgressDialog.dismiss();
            super.onPostExecute(aBoolean);
        }
    }
}
