/*
 * Shows a trip town as a touch-driven 3D scene and opens a category's screen when its object is
 * picked. onCreate reads the journey and town from the intent, loads the town's categories, gives
 * each a roof model resource and hands them to the renderer before attaching it to the surface. A
 * single touch listener keeps the DRAG/ZOOM mode, the start point and the scale factor, which it
 * shares with two inner gesture listeners. Drags rotate the camera, pinches zoom, flings and taps
 * go to the renderer, and short touches ask the renderer for the object under the finger. The
 * renderer calls back through onTouchArea with the picked Category.
 */
package com.gardebex.prtripsland_android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.data.base.DCategory;
import com.gardebex.prtripsland_android.entity.base.Category;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.scene.OnTouchObjectArea;
import com.gardebex.prtripsland_android.scene.city.RajawaliUsingGeometryDataRenderer;
import com.gardebex.prtripsland_android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.view.ISurface;
import org.rajawali3d.view.SurfaceView;

public class TripTownActivity extends AppCompatActivity implements View.OnClickListener, OnTouchObjectArea {
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mGestureScaleDetector;
    /**
     * A fling counts only when it covers more than this many pixels, measured straight from start
     * to end point.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * Lower bound for the sum of the absolute X and Y fling velocities.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 1000;
    /**
     * Touch position the current drag is measured from; set on ACTION_DOWN.
     */
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger spacing recorded when a second pointer goes down; it is only checked against 10 px.
     */
    float oldDist = 1;
    /**
     * Latest value from ScaleGestureListener, passed to renderer.pinch while in ZOOM mode.
     */
    private float scale = 0.5f;
    /**
     * mode holds one of the NONE/DRAG/ZOOM values; it is written by the touch listener and by
     * ScaleGestureListener.
     */
    private int mode = 0,
            NONE = 0,
            DRAG = 1,
            ZOOM = 2;
    private SurfaceView surface;
    private RajawaliUsingGeometryDataRenderer renderer;
    private List<Category> lstCategory = new ArrayList<>();
    private TripTown tripTown;
    private Journey journey;
    private ProgressDialog progressDialog;
    /**
     * Down position kept so ACTION_UP can decide whether the touch was a click.
     */
    private float startX;
    private float startY;
    /**
     * Largest movement in pixels on either axis that still counts as a click.
     */
    private int CLICK_ACTION_THRESHHOLD = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_town);

        // Both extras are required: getExtras() is dereferenced directly, and tripTown's id and
        // name are used before the null check further down.
        journey = (Journey) getIntent().getExtras().getSerializable("journey");
        tripTown = (TripTown) getIntent().getExtras().getSerializable("triptown");
        // Categories are loaded here and mapped to roof models in createListForCity, which needs
        // the renderer, so it runs only after the renderer is built.
        lstCategory = new DCategory(this).listChargeTag(tripTown.getIdTriptown());

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(tripTown.getName());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        new Utils(this).setStatusColorBar(R.color.tag_color);

        //Surface Rendering
        surface = (SurfaceView) findViewById(R.id.svRajawali);
        surface.setBackgroundResource(R.color.green);
        surface.setTransparent(true);
        surface.setFrameRate(15.0);
        // With RENDERMODE_WHEN_DIRTY the surface redraws on request rather than continuously,
        // capped at 15 frames per second.
        surface.setRenderMode(ISurface.RENDERMODE_WHEN_DIRTY);

        //Event Touch
        mGestureDetector = new GestureDetector(this, new MyGestureDetector());
        mGestureScaleDetector = new ScaleGestureDetector(this, new ScaleGestureListener());

        if (tripTown != null) {
            // The activity is passed as both context and OnTouchObjectArea, so the renderer
            // reports picked objects back through onTouchArea.
            renderer = new RajawaliUsingGeometryDataRenderer(this, this, tripTown.getName());
        } else {
            renderer = new RajawaliUsingGeometryDataRenderer(this, this, "");
        }

        // Must run after the renderer exists, because it ends by calling renderer.setListCategory.
        createListForCity(lstCategory);
        surface.setSurfaceRenderer(renderer);
        surface.setOnTouchListener(onTouchObject);
        surface.setOnClickListener(this);
    }

    /**
     * Turns the detector's per-event factor into the sign used by renderer.pinch: spreading
     * fingers (factor above 1) gives a negative value, pinching in gives a positive one, e.g. 1.2
     * becomes -1.2 while 0.8 stays 0.8. A factor of exactly 1 leaves the mode unchanged.
     */
    class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scale = detector.getScaleFactor();
            if (scale != 1) {
                if (scale > 1) {
                    scale = -1 * scale;
                } else {
                    scale = 1 * scale;
                }
                mode = ZOOM;
            }
            return true;
        }
    }

    /**
     * Routes flings and taps to the renderer; it receives every event the touch listener sees.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float x1 = e1.getX();
                float y1 = e1.getY();
                float x2 = e2.getX();
                float y2 = e2.getY();

                if (distance(x1, x2, y1, y2) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) + Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    renderer.swipe((x2 - x1), (y1 - y2));
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            renderer.singleTap();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            renderer.doubleTap();
            return true;
        }
    }

    /**
     * Assigns each category a roof model resource by its numeric id. Ids 5, 13, 20 and 28 share
     * the general-info model, and an id outside 1 to 36 leaves the category's roof unchanged. The
     * whole list, changed in place, then goes to the renderer.
     */
    private void createListForCity(List<Category> lstCategory) {
        for (Category category : lstCategory) {
            switch (category.getIdCategory().intValue()) {
                case 1:
                    category.setResourceRoof(R.raw.techo_security_obj);
                    break;
                case 2:
                    category.setResourceRoof(R.raw.techo_health_obj);
                    break;
                case 3:
                    category.setResourceRoof(R.raw.techo_history_obj);
                    break;
                case 4:
                    category.setResourceRoof(R.raw.techo_economy_obj);
                    break;
                case 5:
                    category.setResourceRoof(R.raw.techo_general_info_obj);
                    break;
                case 6:
                    category.setResourceRoof(R.raw.techo_media_obj);
                    break;
                case 7:
                    category.setResourceRoof(R.raw.techo_projects_obj);
                    break;
                case 8:
                    category.setResourceRoof(R.raw.techo_companies_obj);
                    break;
                case 9:
                    category.setResourceRoof(R.raw.techo_meetings_obj);
                    break;
                case 10:
                    category.setResourceRoof(R.raw.techo_deals_obj);
                    break;
                case 11:
                    category.setResourceRoof(R.raw.techo_beaches_obj);
                    break;
                case 12:
                    category.setResourceRoof(R.raw.techo_sports_obj);
                    break;
                case 13:
                    category.setResourceRoof(R.raw.techo_general_info_obj);
                    break;
                case 14:
                    category.setResourceRoof(R.raw.techo_community_obj);
                    break;
                case 15:
                    category.setResourceRoof(R.raw.techo_education_obj);
                    break;
                case 16:
                    category.setResourceRoof(R.raw.techo_justice_obj);
                    break;
                case 17:
                    category.setResourceRoof(R.raw.techo_parks_obj);
                    break;
                case 18:
                    category.setResourceRoof(R.raw.techo_events_obj);
                    break;
                case 19:
                    category.setResourceRoof(R.raw.techo_points_of_obj);
                    break;
                case 20:
                    category.setResourceRoof(R.raw.techo_general_info_obj);
                    break;
                case 21:
                    category.setResourceRoof(R.raw.techo_culture_obj);
                    break;
                case 22:
                    category.setResourceRoof(R.raw.techo_arts_obj);
                    break;
                case 23:
                    category.setResourceRoof(R.raw.techo_shows_obj);
                    break;
                case 24:
                    category.setResourceRoof(R.raw.techo_entertainment_obj);
                    break;
                case 25:
                    category.setResourceRoof(R.raw.techo_consul_obj);
                    break;
                case 26:
                    category.setResourceRoof(R.raw.techo_local_gov_obj);
                    break;
                case 27:
                    category.setResourceRoof(R.raw.techo_shopping_obj);
                    break;
                case 28:
                    category.setResourceRoof(R.raw.techo_general_info_obj);
                    break;
                case 29:
                    category.setResourceRoof(R.raw.techo_banks_obj);
                    break;
                case 30:
                    category.setResourceRoof(R.raw.techo_stores_obj);
                    break;
                case 31:
                    category.setResourceRoof(R.raw.techo_local_trans_obj);
                    break;
                case 32:
                    category.setResourceRoof(R.raw.techo_car_rentals_obj);
                    break;
                case 33:
                    category.setResourceRoof(R.raw.techo_airport_obj);
                    break;
                case 34:
                    category.setResourceRoof(R.raw.techo_sin_letra_obj);
                    break;
                case 35:
                    category.setResourceRoof(R.raw.techo_drinks_obj);
                    break;
                case 36:
                    category.setResourceRoof(R.raw.techo_foods_obj);
                    break;
            }
        }
        renderer.setListCategory(lstCategory);
    }

    /**
     * The switch keeps mode and positions current; afterwards every event also goes to both
     * detectors.
     */
    private View.OnTouchListener onTouchObject = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                // First finger down starts a drag from this point and records it for the click
                // test on ACTION_UP.
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    mode = DRAG;
                    start.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // In DRAG mode the camera turns by the offset from the down point, e.g. down
                    // at (100,100) and now at (130,90) gives rotCamera(30, -10). Movement along
                    // only one axis is ignored, since both offsets must be non-zero.
                    if (mode == DRAG) {
                        float x = event.getX() - start.x;
                        float y = event.getY() - start.y;
                        Point pointOrigin = new Point(Math.round(event.getX()), Math.round(event.getY()));
                        Point pointNew = new Point(Math.round(x), Math.round(y));
                        if (!(Math.abs(x) == 0 || Math.abs(y) == 0)) {
                            renderer.rotCamera(pointNew.x, pointNew.y);
                        }
                    } else if (mode == ZOOM) {
                        // While zooming, the latest factor from ScaleGestureListener is applied on
                        // every move.
                        spacing(event);
                        renderer.pinch(scale);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float endX = event.getX();
                    float endY = event.getY();
                    // Example: down at (100,100), up at (150,120) moves 50 and 20 px, both within
                    // 200, so it is a click.
                    if (isAClick(startX, endX, startY, endY)) {
                        // start is reset to the release point, so the offset handed to getObjectAt
                        // is always (0,0) and the pick uses the release position carried in
                        // pointOrigin.
                        start.set(event.getX(), event.getY());
                        mode = DRAG;
                        float x = event.getX() - start.x;
                        float y = event.getY() - start.y;
                        Point pointOrigin = new Point(Math.round(event.getX()), Math.round(event.getY()));
                        Point pointNew = new Point(Math.round(x), Math.round(y));
                        renderer.getObjectAt(pointNew, pointOrigin, true);
                    }
                    break;
                // A second finger switches to ZOOM only when the two fingers are more than 10 px
                // apart; the midpoint between them is stored in mid.
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    if (oldDist > 10f) {
                        midPoint(mid, event);
                        mode = ZOOM;
                    }
                    break;
            }
            // Every event also feeds the gesture detector (fling, single and double tap) and the
            // scale detector, which is the only place scale and the ZOOM-from-factor change are
            // updated.
            mGestureDetector.onTouchEvent(event);
            return mGestureScaleDetector.onTouchEvent(event);
        }
    };

    /**
     * True when the finger moved no more than CLICK_ACTION_THRESHHOLD pixels on each axis
     * separately, so a move of exactly 200 still counts as a click.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        if (differenceX > CLICK_ACTION_THRESHHOLD || differenceY > CLICK_ACTION_THRESHHOLD) {
            return false;
        }
        return true;
    }

    /**
     * Distance between the first two pointers, or 1 when fewer than two are down.
     */
    private float spacing(MotionEvent event) {
        return (event.getPointerCount() >= 2) ? distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1)) : 1f;
    }

    /**
     * Straight-line distance, e.g. (0,0) to (3,4) gives 5.
     */
    private float distance(float x1, float x2, float y1, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt((x * x + y * y));
    }

    /**
     * Writes the average of pointers 0 and 1 into point; the event must carry at least two
     * pointers.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTouchArea(final Object object) {
        final Category category = (Category) object;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(TripTownActivity.this, CategoryActivity.class);
                i.putExtra("idCategory", category.getIdCategory());
                i.putExtra("triptown", tripTown);
                i.putExtra("journey", journey);
                startActivity(i);
                finish();
            }
        });
    }
}
