/*
 * Renders a textured bag model loaded from an OBJ resource, with five invisible spheres around it
 * as tap areas, all registered with a color picker. getObjectAt records whether a gesture is a tap
 * or a drag and then asks the picker; onObjectPicked either hands a tapped sphere's BagObject to
 * the callback or passes the stored deltas to drag, which orbits the camera. pinch moves the
 * camera along z, and swipe, singleTap and doubleTap drive a looping rotation of the selected
 * object. initScene must run first, since it sets the camera, picker and selected object that the
 * other methods use.
 */
package com.gardebex.prtripsland_android.scene;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.gardebex.prtripsland_android.R;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.Object3D;
import org.rajawali3d.animation.Animation;
import org.rajawali3d.animation.Animation3D;
import org.rajawali3d.animation.RotateAnimation3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.loader.LoaderOBJ;
import org.rajawali3d.loader.ParsingException;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.util.ObjectColorPicker;
import org.rajawali3d.util.OnObjectPickedListener;

public class RajawaliUsingGeometryDataRenderer extends Renderer implements OnObjectPickedListener {
    /**
     * Starting length of one swipe rotation cycle, in milliseconds; minDuration is the floor when
     * repeated swipes halve it.
     */
    private static final int baseDuration = 4000;
    private static final int minDuration = 1000;
    DirectionalLight light;
    private Camera mCamera;
    private ObjectColorPicker mPicker;
    private Object3D mSelectedObject;
    private int[] mViewport;
    /**
     * Orientation saved by storeRotation, read by drag when choosing its axis.
     */
    private Quaternion mDragRotation = null;
    private Vector3 mDirection = new Vector3();
    private Animation3D mAnim;
    private int mAnimDuration = baseDuration;
    private boolean mAnimPaused = false;
    /**
     * isTap, posX and posY are written by getObjectAt before a pick and read by onObjectPicked
     * when the result arrives.
     */
    private boolean isTap = false;
    double mDegrees = 0.0d;
    private float posX = 0.0f;
    private float posY = 0.0f;
    private float iCamera = 0.0f;
    /**
     * Shared look-at target for the camera and every sphere.
     */
    private Vector3 centerPoint = new Vector3(0, 5.0, 0);
    private List<BagObject> listBagObjects = new ArrayList<>();
    /**
     * alpha is the orbit azimuth and theta the elevation, both in degrees; zoomScale is the orbit
     * radius, and its start value of 15 matches the camera's start distance from centerPoint.
     */
    float alpha = 0.0f;
    float theta = 0.0f;
    float zoomScale = 15.0f;
    public Context context;
    private OnTouchObjectArea onTouchObjectArea;

    public RajawaliUsingGeometryDataRenderer(Context context, OnTouchObjectArea onTouchCallBack) {
        super(context);
        this.context = context;
        this.onTouchObjectArea = onTouchCallBack;
        setFrameRate(60);
    }

    private void createObjectForBag() {
        // One material with color 0 is shared by all five spheres; 0 has zero alpha as an ARGB
        // int, so together with setTransparent the spheres do not show, yet they are still
        // registered with the picker as hit areas.
        Material materialTransparente = new Material();
        materialTransparente.setColor(0);
        // Objetos    
        Sphere sphereCuaderno = new Sphere(new Float(0.5), 6, 6);
        sphereCuaderno.setMaterial(materialTransparente);
        sphereCuaderno.setTransparent(true);
        sphereCuaderno.setPosition(0, 7.2, 2.5);
        sphereCuaderno.setLookAt(centerPoint);
        sphereCuaderno.setName("Cuaderno");
        BagObject bagObjectCuaderno = new BagObject(1, sphereCuaderno.getName(), sphereCuaderno);

        Sphere sphereHerramientas = new Sphere(new Float(1.5), 6, 6);
        sphereHerramientas.setMaterial(materialTransparente);
        sphereHerramientas.setTransparent(true);
        sphereHerramientas.setPosition(0, 2.0, 2.5);
        sphereHerramientas.setLookAt(centerPoint);
        sphereHerramientas.setName("Herramientas");
        BagObject bagObjectHerramientas = new BagObject(2, sphereHerramientas.getName(), sphereHerramientas);

        Sphere sphereCalendario = new Sphere(new Float(0.8), 6, 6);
        sphereCalendario.setMaterial(materialTransparente);
        sphereCalendario.setTransparent(true);
        sphereCalendario.setPosition(3.5, 4.5, 0);
        sphereCalendario.setLookAt(centerPoint);
        sphereCalendario.setName("Calendario");
        BagObject bagObjectCalendario = new BagObject(3, sphereCalendario.getName(), sphereCalendario);


        Sphere sphereTicket = new Sphere(new Float(0.8), 6, 6);
        sphereTicket.setMaterial(materialTransparente);
        sphereTicket.setTransparent(true);
        sphereTicket.setPosition(-3.5, 4.5, 0);
        sphereTicket.setLookAt(centerPoint);
        sphereTicket.setName("Ticket");
        BagObject bagObjectTicket = new BagObject(4, sphereTicket.getName(), sphereTicket);

        Sphere sphereBandera = new Sphere(new Float(0.8), 6, 6);
        sphereBandera.setMaterial(materialTransparente);
        sphereBandera.setTransparent(true);
        sphereBandera.setPosition(3.5, 2.0, 0.0);
        sphereBandera.setLookAt(centerPoint);
        sphereBandera.setName("Bandera");
        BagObject bagObjectFlag = new BagObject(5, sphereBandera.getName(), sphereBandera);

        // Adiciona todos los objetos de la mochila
        listBagObjects.add(bagObjectCuaderno);
        listBagObjects.add(bagObjectHerramientas);
        listBagObjects.add(bagObjectCalendario);
        listBagObjects.add(bagObjectFlag);
        listBagObjects.add(bagObjectTicket);
    }


    /**
     * Registramos todos los Bag Object
     *
     * @param lstBagObjects
     */
    private void registerObjectsForBag(List<BagObject> lstBagObjects) {
        Sphere sphere;
        for (BagObject bagObject : lstBagObjects) {
            sphere = bagObject.getSphereObj();
            // Each sphere has to be both registered with the picker and added to the scene to be
            // pickable, so mPicker must exist before this runs.
            mPicker.registerObject(sphere);
            getCurrentScene().addChild(sphere);
        }
    }

    @Override
    public void initScene() {
        mViewport = new int[]{0, 0, getViewportWidth(), getViewportHeight()};
        mPicker = new ObjectColorPicker(this);
        mPicker.setOnObjectPickedListener(this);

        mCamera = getCurrentCamera();
        // Places the camera 15 units straight out along z from centerPoint (0, 5, 0).
        getCurrentCamera().setPosition(0, 5, 15);
        getCurrentCamera().setLookAt(centerPoint);
        LoaderOBJ objParser;
        try {
            Material bolsoMaterial = new Material();
            bolsoMaterial.enableLighting(true);
            bolsoMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
            bolsoMaterial.addTexture(new Texture("bag_texture", R.drawable.mochila_logo_textu));
            bolsoMaterial.setColorInfluence(0);
            objParser = new LoaderOBJ(mContext.getResources(), mTextureManager, R.raw.mochila_obj);
            objParser.parse();

            mSelectedObject = new Object3D();
            mSelectedObject = objParser.getParsedObject();
            mSelectedObject.setPosition(0, 0, 0);
            mSelectedObject.setName("RedBag");
            mSelectedObject.setMaterial(bolsoMaterial);
            // The picker that serves all later picks is this instance, created just before the bag
            // is registered.
            mPicker = new ObjectColorPicker(this);
            mPicker.setOnObjectPickedListener(this);
            // Placed after the bag is assigned, because the light aims at mSelectedObject and sits
            // at the camera position.
            setDirectionalLigth();
            mPicker.registerObject(mSelectedObject);
            getCurrentScene().addChild(mSelectedObject);

            // Pinto las esferas de los objetos 
            createObjectForBag();
            registerObjectsForBag(listBagObjects);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        } catch (ParsingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        try {
            // Any exception, including one from the superclass, is swallowed, leaving the viewport
            // bounds unchanged.
            super.onRenderSurfaceSizeChanged(gl, width, height);
            mViewport[2] = getViewportWidth();
            mViewport[3] = getViewportHeight();
        } catch (Exception e) {
        }
    }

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
        } catch (Exception e) {
        }
    }

    public void rotCamera(float xOff, float yOff) {
        Log.e("ROOT_CAMERA_ATPX", "Pos en X: " + xOff + " Pos en Y: " + yOff);
        iCamera += 45.0F;
        // The angles are wrapped before the new offsets are added, so a single call can leave them
        // just outside 0 to 360; a value below -360, such as -370, only wraps to -10.
        theta = theta > 360.0f ? (theta % 360.0f) : theta < 0.0f ? 360.0f + theta : theta;
        alpha = alpha > 360.0f ? (alpha % 360.0f) : alpha < 0.0f ? 360.0f + alpha : alpha;
        theta += yOff / 4;
        alpha += xOff / 4;

        // Spherical coordinates at radius zoomScale: with theta 0, alpha 0 and xOff 40, alpha
        // becomes 10, giving x about 14.77, y 0 and z about 2.60.
        float xSp = (float) (zoomScale * Math.cos(Math.toRadians(theta)) * Math.cos(Math.toRadians(alpha)));
        float ySp = (float) (zoomScale * Math.sin(Math.toRadians(theta)));
        float zSp = (float) (zoomScale * Math.cos(Math.toRadians(theta)) * Math.sin(Math.toRadians(alpha)));
        // Each component between -1 and 1 becomes 1, so y = 0 in the example above becomes 1 and
        // the camera stays off the coordinate planes.
        if (xSp < 1.0f && xSp > -1.0f) {
            xSp = 1.0f;
        }
        if (ySp < 1.0f && ySp > -1.0f) {
            ySp = 1.0f;
        }
        if (zSp < 1.0f && zSp > -1.0f) {
            zSp = 1.0f;
        }
        mCamera.setPosition(xSp, ySp, zSp);
        mCamera.setLookAt(centerPoint);
        Log.d("ANGULOS: ", "Theta " + theta + " Alpha: " + alpha);
        Log.d("CAMERA_POS", "Pos en X: " + mCamera.getX() + " Pos en Y: " + mCamera.getY() + " Pos en Z: " + mCamera.getZ());

        // The light is rebuilt so that it keeps shining from the new camera position.
        setDirectionalLigth();
    }

    public void setDirectionalLigth() {
        // Removes the previous light before creating its replacement, so only one of these lights
        // is in the scene after each call.
        getCurrentScene().removeLight(light);
        light = new DirectionalLight(1, 0, 1);
        light.setPower(1.5f);
        light.setPosition(mCamera.getX(), mCamera.getY(), mCamera.getZ());
        // Aims the light from the camera toward whichever object was picked last, not always
        // toward the bag.
        light.setLookAt(mSelectedObject.getX(), mSelectedObject.getY(), mSelectedObject.getZ());
        getCurrentScene().addLight(light);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

        float FROM_RADS_TO_DEGS = 50.0f;
        // xOffset 0 gives offset -25, so the camera x becomes 24.5 and z becomes -25; xOffset 1
        // gives x 25.5 and z 25; y is never changed.
        float offset = (xOffset * FROM_RADS_TO_DEGS) - (FROM_RADS_TO_DEGS / 2);

        mCamera.setX(+25.0f - (-(offset + 0) / 50.0f));
        mCamera.setZ(0.0f + (offset + 0));
    }


    @Override
    public void onObjectPicked(Object3D object) {
        Log.d("TAG", "TOCADO");
        // Any picked object becomes the selection, bag spheres included, which changes what the
        // light, drag and the animations act on.
        mSelectedObject = object;
        BagObject bagObject = containObjectBag(object, listBagObjects);
        if (bagObject != null && isTap) {
            onTouchObjectArea.onTouchArea(bagObject);
        } else {
            drag(posX, posY);
        }
    }

    @Override
    public void onNoObjectPicked() {}

    /**
     * Método que verifica si el objeto olocado par apintar es uno de ls objetos de la mochila
     *
     * @param object3D
     * @param lstBagObjects
     * @return
     */
    private BagObject containObjectBag(Object3D object3D, List<BagObject> lstBagObjects) {
        // Linear scan that returns the first entry whose name equals the picked object's name, or
        // null when none does.
        for (BagObject object : lstBagObjects) {
            if (object.getNameId().equals(object3D.getName()))
                return object;
        }
        return null;
    }

    /**
     * @param pointNewPos
     * @param pointOrigin
     * @param pointTourch
     * @param isOnlyTouch
     */
    public void getObjectAt(final Point pointNewPos, final Point pointOrigin, final Point pointTourch, boolean isOnlyTouch) {
        // A tap leaves posX and posY as they were; a drag stores pointNewPos as the deltas for
        // drag and clears mAnimPaused, so drag then runs only when no animation exists.
        if (isOnlyTouch) {
            isTap = true;
        } else {
            isTap = false;
            posX = pointNewPos.x;
            posY = pointNewPos.y;
            mAnimPaused = false;
        }

        // The pick result comes back asynchronously through onObjectPicked or onNoObjectPicked.
        mPicker.getObjectAt(pointOrigin.x, pointOrigin.y);
    }

    public void drag(float deltaX, float deltaY) {
        // Runs only with a selection and either no animation or a paused one.
        if (mSelectedObject != null && (mAnim == null || mAnimPaused)) {
            float rotSpeed = -0.09f;
            float rotAng = magnitudeOfRotation(deltaX, deltaY);
            // Deltas (30, 40) have length 50 and give an angle of 50 × -0.09 / 4 = -1.125.
            rotAng *= rotSpeed;
            rotAng /= 4;
            Vector3 axis = perpendicularAxis(deltaX, deltaY);
            Vector3 r1 = new Vector3(mSelectedObject.getRotX(), mSelectedObject.getRotY(), 0);
            Vector3 r2 = new Vector3(deltaX, deltaY, 0);
            double valorR1 = Math.abs((r1.x * r1.x + r1.y * r1.y));
            double valorR2 = Math.abs((r2.x * r2.x + r2.y * r2.y));
            double valNumerador = r1.x * r2.x * (r1.y * r2.y);
            double valDenominador = (valorR1 * valorR2);
            double valACOS = Math.acos(valNumerador / valDenominador);

            if (mDragRotation != null) {
                // With a stored orientation, the axis is taken from the translation part of that
                // rotation's inverse matrix instead of the screen-perpendicular axis.
                Matrix4 mat = mDragRotation.toRotationMatrix().inverse();
                axis = mat.getTranslation();
            }
            axis.normalize();
            Quaternion rot = new Quaternion();
            rot.fromAngleAxis(axis, rotAng);
            if (mDragRotation != null) {
                rot.multiply(mDragRotation);
            }
            double Ax = rot.y - 0;
            double Bx = rotAng;
            double valArcCoseno = Math.acos((Ax / Bx));
            mDegrees += valArcCoseno;
            // Zero deltas leave the camera where it is.
            if (!(deltaX == 0 && deltaY == 0)) {
                rotCamera(deltaX, deltaY);
            }

        }
    }

    private float magnitudeOfRotation(float x, float y) {

        Vector3 vect = new Vector3(x, y, 0);
        return (float) vect.length();
    }

    private Vector3 perpendicularAxis(float x, float y) {
        // get perpendicular 2D vector, convert to 3D "screen axes" by
        // setting Z coord to 0
        if (y == 0) {
            return new Vector3(y, -x, 0);
        }
        return new Vector3(-y, x, 0);
    }


    public void pinch(float scale) {
        setCameraDistance(scale);
    }

    private void setCameraDistance(float scale) {
        // Only the camera z changes; x and y are kept.
        double valF = mCamera.getZ();
        Log.d("ESCALA: ", "Actual escala: " + valF + " Escala: " + scale);
        // Zooming out works while z is below 25: z 10 with scale 2 gives 12. At 4 or below, valF
        // becomes 5, and the valF == 5 branch then sets z to 5 + scale, so z 3 with scale 2 gives
        // 7.
        if (valF < 25 && scale > 0) {
            if (valF > 4) {
                mCamera.setPosition(mCamera.getX(), mCamera.getY(), valF + scale);
                // The new z becomes the orbit radius that the next rotCamera call uses.
                zoomScale = (float) mCamera.getZ();
                mCamera.setLookAt(centerPoint);
                setDirectionalLigth();
                return;
            } else {
                valF = 5;
            }
        }
        // Zooming in works while z is between 4 and 26, so z 4.5 with scale -1 reaches 3.5; at
        // exactly 5 both branches set the same value.
        if (valF > 4) {
            if (scale < 0 && valF < 26) {
                mCamera.setPosition(mCamera.getX(), mCamera.getY(), valF + scale);
                zoomScale = (float) mCamera.getZ();
                mCamera.setLookAt(centerPoint);
                setDirectionalLigth();
            }
            if (valF == 5) {
                mCamera.setPosition(mCamera.getX(), mCamera.getY(), valF + scale);
                zoomScale = (float) mCamera.getZ();
                mCamera.setLookAt(centerPoint);
                setDirectionalLigth();
            }
        }

    }

    private void storeRotation() {
        // Saves the selected object's current orientation for drag; this needs a non-null
        // selection.
        mDragRotation = mSelectedObject.getOrientation();
    }

    public void swipe(float velocityX, float velocityY) {
        mAnimPaused = false;
        boolean needReset = false;
        boolean sameOrOpposite = false;
        // The first swipe sets the direction and starts an animation at the current duration.
        if (mAnim == null) {
            mDirection = new Vector3(velocityX, velocityY, 0);
            needReset = true;
        } else {
            sameDirection(velocityX, velocityY, velocityX, velocityY);
            // A swipe within 0.1 rad of the stored direction halves the duration (4000, then 2000,
            // then 1000) and restarts the animation only when it halves; once at 1000, further
            // swipes change nothing.
            if (sameDirection(velocityX, velocityY, (float) mDirection.x, (float) mDirection.y)) {
                sameOrOpposite = true;
                if (mAnimDuration / 2 >= minDuration) {
                    mAnimDuration /= 2;
                    needReset = true;
                }
            } else {
                // A new direction resets the duration to 4000 ms and always restarts.
                mDirection = new Vector3(velocityX, velocityY, 0);
                mAnimDuration = baseDuration;
                needReset = true;
                sameOrOpposite = sameDirection(-velocityX, -velocityY, (float) mDirection.x, (float) mDirection.y);
            }
        }
        if (needReset) {
            resetAnimation(sameOrOpposite);
        }
    }

    private boolean sameDirection(float x1, float y1, float x2, float y2) {
        // Compares the atan2 angles of the two vectors; a difference under 0.1 rad counts as the
        // same direction.
        double a1 = Math.atan2(y1, x1);
        double a2 = Math.atan2(y2, x2);
        return Math.abs(a1 - a2) < 0.1;
    }

    private void resetAnimation(boolean sameOrOpposite) {
        cancelAnimation();

        // The x component is negated before taking the perpendicular: a rightward swipe (vx > 0,
        // vy 0) gives axis (0, vx, 0), which normalizes to (0, 1, 0).
        Vector3 axis = perpendicularAxis((float) -mDirection.x, (float) mDirection.y);
        axis.normalize();

        Quaternion q = mSelectedObject.getOrientation();
        // Carries the screen axis into the object's local frame through its inverse orientation,
        // so the spin matches the swipe whatever the current orientation.
        Matrix4 mat = q.toRotationMatrix().inverse();
        mat.rotateVector(axis);
        axis.normalize();
        mAnim = new RotateAnimation3D(axis);

        mAnim.setDurationDelta(mAnimDuration);
        mAnim.setTransformable3D(mSelectedObject);
        // Repeats up to Integer.MAX_VALUE times, restarting each cycle with linear timing, so each
        // cycle lasts mAnimDuration.
        mAnim.setRepeatCount(Integer.MAX_VALUE);
        mAnim.setRepeatMode(Animation.RepeatMode.RESTART);
        mAnim.setInterpolator(new LinearInterpolator());
        mAnim.play();
    }

    private void cancelAnimation() {
        if (mAnim != null) {
            // Dropping the reference as well as pausing lets drag act again, since drag needs
            // mAnim to be null or paused.
            mAnim.pause();
            mAnim = null;
        }
    }

    public void singleTap() {
        // Does nothing without an animation; pausing also saves the orientation for drag.
        if (mAnim != null) {
            if (mAnimPaused) {
                mAnim.play();
            } else {
                mAnim.pause();
                storeRotation();
            }
            mAnimPaused = !mAnimPaused;
        }
    }

    public void doubleTap() {
        // Stops and discards the animation, restores the base duration and saves the current
        // orientation, which needs a non-null selection.
        cancelAnimation();
        mAnimPaused = false;
        mAnimDuration = baseDuration;
        storeRotation();
    }
}
