/*
 * Shows a 3D bag scene drawn by a Rajawali renderer and turns touch input into renderer calls. A
 * short press and release picks an object, a one-finger drag rotates and picks, a fling swipes,
 * taps call singleTap and doubleTap, and a pinch scales. The raw touch listener tracks the mode
 * (NONE, DRAG, ZOOM) and the last touch point in fields it shares with the two gesture listeners,
 * then passes each event on to both detectors. When the renderer reports a touched object through
 * onTouchArea, the object's id selects which screen to open.
 */
package com.gardebex.prtripsland_android.activity;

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
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.scene.BagObject;
import com.gardebex.prtripsland_android.scene.OnTouchObjectArea;
import com.gardebex.prtripsland_android.scene.RajawaliUsingGeometryDataRenderer;
import com.gardebex.prtripsland_android.utils.Utils;

import org.rajawali3d.view.ISurface;
import org.rajawali3d.view.SurfaceView;

public class BagActivity extends AppCompatActivity implements View.OnClickListener, OnTouchObjectArea {

	private RajawaliUsingGeometryDataRenderer renderer;
	private GestureDetector mGestureDetector;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 1000;
	/**
	 * Last touch position, used to compute drag deltas. Each down event and each drag move
	 * overwrite it, and a secondary finger lifting resets it to -1,-1.
	 */
	PointF start = new PointF(-1, -1);
	/**
	 * Rotation amounts from the last drag step: the pixel delta divided by -200, so a 40 px move
	 * to the right gives -0.2.
	 */
	float touchTurn = 0;
	float touchTurnUp = 0;
	PointF mid = new PointF();
	float oldDist = 1f;
	/**
	 * Latest scale factor from the pinch listener, passed to renderer.pinch on zoom moves.
	 */
	private float scale = 0.5f;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private int mode = NONE;

	/**
	 * Down position, compared with the up position to decide whether the touch counts as a click.
	 */
	private float startX;
	private float startY;

	private Journey journey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bag);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("Bag");

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		new Utils(this).setStatusColorBar(R.color.bag_color);

		// The intent must carry a journey extra. It is forwarded to every screen opened from the
		// bag except the tools screen.
		journey = (Journey) getIntent().getExtras().getSerializable("journey");

		final SurfaceView surface = (SurfaceView) findViewById(R.id.svRajawali);
		surface.setBackgroundResource(R.color.white);
		surface.setTransparent(true);
		surface.setFrameRate(60.0);
		// Frames are drawn only when the renderer requests it, not continuously.
		surface.setRenderMode(ISurface.RENDERMODE_WHEN_DIRTY);
		mGestureDetector = new GestureDetector(this,new MyGestureDetector());
		// Both detectors must exist before the touch listener is attached, because the listener
		// calls them on every event.
		mGestureScaleDetector = new ScaleGestureDetector(BagActivity.this, new ScaleGestureListener());

		// The activity is passed as OnTouchObjectArea so the renderer can call onTouchArea when an
		// object is picked.
		renderer = new RajawaliUsingGeometryDataRenderer(this, this);
		surface.setSurfaceRenderer(renderer);
		surface.setOnTouchListener(onTouchObject);
		surface.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	/********************* Interface ****************************************/

	@Override
	public void onTouchArea(Object object) {
		final BagObject bagObject = (BagObject) object;
		// runOnUiThread runs the block at once when already on the UI thread and posts it
		// otherwise, so the activities always start from the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Ids 1 to 5 open the notes, tools, calendar, triptix and mapping screens. Any
				// other id is ignored.
				switch ((int)bagObject.getId()) {
					case 1:
						Intent intent = new Intent(BagActivity.this, NotesListActivity.class);
						intent.putExtra("journey", journey);
						startActivity(intent);
						break;

					case 2:
						startActivity(new Intent(BagActivity.this, ToolsActivity.class));
						break;

					case 3:
						Intent intentCalendar = new Intent(BagActivity.this, CalendarActivity.class);
						intentCalendar.putExtra("journey", journey);
						startActivity(intentCalendar);
						break;

					case 4:
						Intent intentTriptix = new Intent(BagActivity.this, TriptixActivity.class);
						intentTriptix.putExtra("journey", journey);
						startActivity(intentTriptix);
						break;

					case 5:
						Intent intentMapping = new Intent(BagActivity.this, MappingActivity.class);
						intentMapping.putExtra("journey", journey);
						startActivity(intentMapping);
						break;

					default:
						break;
				}
			}
		});
	}

	private View.OnTouchListener onTouchObject = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:

					startX = event.getX();
					startY = event.getY();
					mode = DRAG;
					float xGesti=event.getX()-start.x;
					float yGesti=event.getY()-start.y;
					start.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_UP:

					float endX = event.getX();
					float endY = event.getY();
					// Only a release within 200 px of the down point on both axes counts as a
					// click. It then asks the renderer to pick with the final flag set to true.
					if (isAClick(startX, endX, startY, endY)) {
						mode = DRAG;
						float x=event.getX()-start.x;
						float y=event.getY()-start.y;
						Point src=new Point(Math.round(event.getX()), Math.round(event.getY()));
						Point cor=new Point(Math.round(x), Math.round(y));
						Point qtr=new Point(Math.round(touchTurn), Math.round(touchTurnUp));
						renderer.getObjectAt(cor,src,qtr,true);
					}
					break;

				case MotionEvent.ACTION_POINTER_UP:
					start.set(-1, -1);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger switches to ZOOM only when the two pointers are more than 10
					// px apart. In that case mid records their midpoint.
					oldDist = spacing(event);
					if (oldDist > 10f) {
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;

				case MotionEvent.ACTION_MOVE:
					// Each move rotates by the delta since the previous move and asks the renderer
					// to pick with the flag set to false. A move with a zero delta on either axis
					// skips the pick.
					if (mode == DRAG) {
						float xGes=event.getX()-start.x;
						float yGes=event.getY()-start.y;
						touchTurn = xGes / -200f;
						touchTurnUp = yGes / -200f;
						start.set(event.getX(), event.getY());

						Point src=new Point(Math.round(event.getX()), Math.round(event.getY()));
						Point cors=new Point(Math.round(xGes), Math.round(yGes));
						Point qtrn=new Point(Math.round(touchTurn), Math.round(touchTurnUp));
						if(Math.abs(xGes)!=0&&Math.abs(yGes)!=0){
							renderer.getObjectAt(cors,src,qtrn,false);
						}
						break;
					} else if (mode == ZOOM) {
						spacing(event);
						renderer.pinch(scale);
						break;
					}

			}

			// Every touch event pauses this thread for 15 ms before the gesture detector (fling,
			// single and double tap) and the scale detector see it. The scale detector's result
			// decides whether the event is consumed.
			try {
				Thread.sleep(15);
			} catch (Exception e) {
			}
			;
			mGestureDetector.onTouchEvent(event);
			return mGestureScaleDetector.onTouchEvent(event);
		}
	};
	private ScaleGestureDetector mGestureScaleDetector;
	/**
	 * Pixel tolerance on each axis between down and up for a touch to count as a click.
	 */
	private int CLICK_ACTION_THRESHHOLD = 200;

	/**
	 * For example, down at (100,100) and up at (250,180) gives differences of 150 and 80. Both are
	 * at most 200, so this is a click. An up at (350,100) is not.
	 */
	private boolean isAClick(float startX, float endX, float startY, float endY) {
		float differenceX = Math.abs(startX - endX);
		float differenceY = Math.abs(startY - endY);
		if (differenceX > CLICK_ACTION_THRESHHOLD
				|| differenceY > CLICK_ACTION_THRESHHOLD) {
			return false;
		}
		return true;
	}

	/**
	 * Returns 1.0 when fewer than two pointers are down, which keeps the 10 px zoom test false.
	 */
	private float spacing(MotionEvent event) {
		if (event.getPointerCount() >= 2) {
			return distance(event.getX(0), event.getX(1), event.getY(0),
					event.getY(1));
		}
		return 1.0f;
	}

	private float distance(float x1, float x2, float y1, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/******************************************* Custom listener ********************************/

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			try {
				float sx = e1.getX();
				float sy = e1.getY();
				float ex = e2.getX();
				float ey = e2.getY();
				// For example, start (100,300) and end (300,200) are about 224 px apart, which is
				// above 120. With enough combined velocity this calls swipe(200, 100), because the
				// y difference is flipped so that upward is positive.
				if (distance(sx, ex, sy, ey) > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) + Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
					renderer.swipe(ex - sx, sy - ey);
					return true;
				}
			} catch (Exception e) {
			}
			;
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

	class ScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Factors above 1 (fingers spreading) are negated, for example 1.2 becomes -1.2.
			// Factors below 1 pass through unchanged, and an exact 1.0 leaves the mode as it is.
			scale = detector.getScaleFactor();
			if (scale != 1.0f) {
				if (scale > 1.0) {
					scale = scale * -1f;
				} else {
					scale = scale * 1f;
				}
				mode = ZOOM;
			}
			return true;
		}
	}

}
