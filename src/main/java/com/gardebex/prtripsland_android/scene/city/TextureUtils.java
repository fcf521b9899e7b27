/*
 * Builds the bitmaps for a city building: roof images and roof name labels picked by an order from
 * 1 to 9, and a wall assembled from a backdrop picked by level, with one labelled section stacked
 * on it per tag. Each label comes from drawTextToBitmap, which decodes a resource, copies it to a
 * mutable bitmap and draws centred bold text on it; drawRoofText and drawWall both use its
 * size-aware overload. drawWall gets its backdrop from getBitmapWall. No state is kept between
 * calls, so the methods can be called in any order.
 */
package com.gardebex.prtripsland_android.scene.city;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.entity.base.Tag;

import java.util.List;

public class TextureUtils {

	/**
	 * Picks the label background by order and draws the name upper-cased in white at the given
	 * size. An order outside 1 to 9 matches no case and returns null, as in drawRoof. Because the
	 * size-aware overload is used, a long name is cut to 8 characters plus "..." unless textSize
	 * is 30.
	 */
	public Bitmap drawRoofText(Context context, String name, int order, int textSize) {

		Bitmap b = null;

		switch (order) {
		case 1: {
			b = drawTextToBitmap(context, R.drawable.nombre1, name.toUpperCase(), Color.WHITE, textSize);
			break;
		}
		case 2: {
			b = drawTextToBitmap(context, R.drawable.nombre2, name.toUpperCase(), Color.WHITE, textSize);
			break;
		}
		case 3: {
			b = drawTextToBitmap(context, R.drawable.nombre3, name.toUpperCase(), Color.WHITE, textSize);
			break;
		}
		case 4: {
			b = drawTextToBitmap(context, R.drawable.nombre4, name.toUpperCase(), Color.WHITE, textSize);
			break;
		}
		case 5: {
			b = drawTextToBitmap(context, R.drawable.nombre5, name.toUpperCase(), Color.WHITE, textSize);
			break;
		}
		case 6: {
			b = drawTextToBitmap(context, R.drawable.nombre6, name.toUpperCase(), Color.WHITE, textSize);
			break;
		}
		case 7: {
			b = drawTextToBitmap(context, R.drawable.nombre7, name.toUpperCase(), Color.WHITE, textSize);
			break;
		}
		case 8: {
			b = drawTextToBitmap(context, R.drawable.nombre8, name.toUpperCase(), Color.WHITE, textSize);
			break;
		}
		case 9: {
			b = drawTextToBitmap(context, R.drawable.nombre9, name.toUpperCase(), Color.WHITE, textSize);
			break;
		}
		}

		return b;
	}

	/**
	 * Decodes the roof image for order 1 to 9 as is, with no text drawn on it; any other order
	 * returns null.
	 */
	public Bitmap drawRoof(Context context, int order) {

		Bitmap b = null;

		switch (order) {
		case 1: {
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.techo1);
			break;
		}
		case 2: {
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.techo2);
			break;
		}
		case 3: {
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.techo3);
			break;
		}
		case 4: {
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.techo4);
			break;
		}
		case 5: {
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.techo5);
			break;
		}
		case 6: {
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.techo6);
			break;
		}
		case 7: {
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.techo7);
			break;
		}
		case 8: {
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.techo8);
			break;
		}
		case 9: {
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.techo9);
			break;
		}
		}

		return b;
	}

	/**
	 * Starts from the level backdrop, puts the base section at its bottom, then draws one section
	 * per tag above it. Each section is a label bitmap chosen by the tag type. The step between
	 * sections is always the base section's height, so the tag images are taken to be that tall.
	 * Example: a 600 px backdrop with a 100 px base puts the base at y 500, the first tag at 400
	 * and the second at 300; a section that would start above y 0 is drawn outside the bitmap and
	 * clipped.
	 */
	public Bitmap drawWall(Context context, List<Tag> lstTag, int levelWall, int textSize) {

		Bitmap wall = getBitmapWall(context, levelWall);
		Bitmap basewall = BitmapFactory.decodeResource(context.getResources(), R.drawable.pared_bajo);
		Bitmap temp = null;

		// A Canvas can only draw onto a mutable bitmap, so the decoded backdrop is copied to a
		// mutable ARGB_8888 bitmap; every section is painted onto this copy.
		Bitmap result = wall.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);

		canvas.drawBitmap(result, new Matrix(), null);

		float height = result.getHeight();
		float heightSections = basewall.getHeight();

		// height now holds the top edge of the base section, and each loop pass moves it up by one
		// section before drawing.
		height = height - heightSections;

		canvas.drawBitmap(basewall, 0, height, null);

		// stack one wall section per tag, bottom to top
		for (Tag tag : lstTag) {

			// The type match ignores case, so "Golden" or "SILVER" also select those backgrounds;
			// any other type, including an empty one, gets the normal background.
			if (tag.getType().equalsIgnoreCase("golden"))
				temp = drawTextToBitmap(context, R.drawable.pared_dorado, tag.getName(), Color.BLACK, textSize);
			else if (tag.getType().equalsIgnoreCase("silver"))
				temp = drawTextToBitmap(context, R.drawable.pared_plata, tag.getName(), Color.BLACK, textSize);
			else
				temp = drawTextToBitmap(context, R.drawable.pared_normal, tag.getName(), Color.BLACK, textSize);

			height = height - heightSections;

			canvas.drawBitmap(temp, 0, height, null);
		}

		return result;
	}

	/**
	 * Draws gText once, in bold with a one-pixel white shadow, centred on a mutable copy of the
	 * resource. This overload always sizes the text at 60 scaled by screen density and never
	 * shortens it.
	 */
	public Bitmap drawTextToBitmap(Context context, int resourceId, String gText, int colorText) {
		Resources resources = context.getResources();
		float scale = resources.getDisplayMetrics().density;

		Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
		android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
		// set default bitmap config if none
		if (bitmapConfig == null) {
			bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
		}
		// resource bitmaps are imutable,
		// so we need to convert it to mutable one
		bitmap = bitmap.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(bitmap);
		// new antialised Paint
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(61, 61, 61)); // text color - #3D3D3D
		// At density 2.0 this gives 120 px; the int cast drops any fraction.
		paint.setTextSize((int) (60 * scale)); // text size in pixels
		paint.setColor(colorText);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

		Rect bounds = new Rect();
		paint.getTextBounds(gText, 0, gText.length(), bounds);
		// x centres the measured text horizontally; y is the baseline, set so the text box is
		// centred vertically and then pushed 20 px down. Example: a 200 x 100 bitmap with 120 x 40
		// text bounds gives x 40 and y 90.
		int x = (bitmap.getWidth() - bounds.width()) / 2;
		int y = (bitmap.getHeight() + bounds.height()) / 2 + 20;

		canvas.drawText(gText, x, y, paint);

		return bitmap;
	}

	/**
	 * Same drawing as the four-argument overload, except that the size is textSize scaled by
	 * screen density and the text is shortened before it is measured.
	 */
	public Bitmap drawTextToBitmap(Context context, int resourceId, String gText, int colorText, int textSize) {
		Resources resources = context.getResources();
		float scale = resources.getDisplayMetrics().density;

		Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
		android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
		// set default bitmap config if none
		if (bitmapConfig == null) {
			bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
		}
		// resource bitmaps are imutable,
		// so we need to convert it to mutable one
		bitmap = bitmap.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(bitmap);
		// new antialised Paint
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(61, 61, 61)); // text color - #3D3D3D
		// Example: textSize 30 at density 1.5 gives 45 px.
		paint.setTextSize((int) (textSize * scale)); // text size in pixels
		paint.setColor(colorText);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

		Rect bounds = new Rect();

		int lengthMax = 15;

		// Size 30 allows up to 15 characters, and every other size allows 8. Text over the limit
		// is cut to that many characters plus "...". Example: "Barcelona" at size 20 becomes
		// "Barcelon...".
		if (textSize == 30)
			lengthMax = 15;
		else
			lengthMax = 8;

		if (gText.length() > lengthMax) {
			gText = gText.substring(0, lengthMax);
			gText += "...";
		}

		// Bounds are measured after truncation, so centring uses the shortened text with its
		// "...".
		paint.getTextBounds(gText, 0, gText.length(), bounds);
		int x = (bitmap.getWidth() - bounds.width()) / 2;
		int y = (bitmap.getHeight() + bounds.height()) / 2 + 20;

		canvas.drawText(gText, x, y, paint);

		return bitmap;
	}

	/**
	 * Levels 1 to 20 each pick their own backdrop; any other value, including 0 and negatives,
	 * falls to the default pared0 image. Unlike the roof methods, an unknown level therefore still
	 * gets an image rather than null.
	 */
	private Bitmap getBitmapWall(Context context, int levelWall) {
		Bitmap bitmap;
		Resources resources = context.getResources();

		float scale = resources.getDisplayMetrics().density;

		switch (levelWall) {
		case 1: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared1);
			break;
		}
		case 2: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared2);
			break;
		}
		case 3: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared3);
			break;
		}
		case 4: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared4);
			break;
		}
		case 5: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared5);
			break;
		}
		case 6: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared6);
			break;
		}
		case 7: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared7);
			break;
		}
		case 8: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared8);
			break;
		}
		case 9: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared9);
			break;
		}
		case 10: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared10);
			break;
		}
		case 11: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared11);
			break;
		}
		case 12: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared12);
			break;
		}
		case 13: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared13);
			break;
		}
		case 14: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared14);
			break;
		}
		case 15: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared15);
			break;
		}
		case 16: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared16);
			break;
		}
		case 17: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared17);
			break;
		}
		case 18: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared18);
			break;
		}
		case 19: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared19);
			break;
		}
		case 20: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared20);
			break;
		}
		default: {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.pared0);
			break;
		}

		}

		return bitmap;
	}
}
