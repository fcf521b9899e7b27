/*
 * Binds list items to spinner rows by matching names. Each row layout is inflated and every leaf
 * view with an id is found. The field of the item whose name equals that view's id entry name is
 * read by reflection and pushed into the view. getView and getDropDownView follow the same path
 * with different layouts, then store the item as the row's tag so selection listeners can recover
 * it from the view. Text views take CharSequence values; image views take drawables, bitmaps,
 * URIs, matrices or resource ids; other value types throw InputMismatchException.
 */
package com.beltabex.mobicomkit.uiwidgets.gardebex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.InputMismatchException;
import java.util.List;

public class GenericSpinnerAdapter<T> extends BaseAdapter {

    private Context context;
    /**
     * Holds the list the caller supplies; the constructors cast it unchecked, so an argument that
     * is not a List fails there with ClassCastException.
     */
    private List<Object> lstObject = new ArrayList<>();
    private static String TAG = "GenericListAdapter";
    private int layoutId;
    /**
     * Static, so a typeface given to the five-argument constructor is applied by every adapter
     * instance afterwards, including ones built with the four-argument constructor.
     */
    private static Typeface tf;
    private int layoutDropDownId;

    public GenericSpinnerAdapter(Context context, int layoutId, int layoutDropDownId, Object lstObject){
        this.context = context;
        this.layoutId = layoutId;
        this.layoutDropDownId = layoutDropDownId;
        this.lstObject = (List<Object>)lstObject;

    }

    public GenericSpinnerAdapter(Context context, int layoutId, int layoutDropDownId, Object lstObject, Typeface tf){
        this.context = context;
        this.layoutId = layoutId;
        this.layoutDropDownId = layoutDropDownId;
        this.lstObject = (List<Object>)lstObject;
        this.tf = tf;
    }

    @Override
    public int getCount() {
        return lstObject.size();
    }

    @Override
    public Object getItem(int pos) {
        return lstObject.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so callers tell items apart by position or by the row's tag, not
        // by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup groupLayout = (ViewGroup)inflater.inflate(layoutId, parent, false);

        List<String> lstViewId = getAllChildViews(groupLayout);
        for(int i=0; i<lstViewId.size(); i++) {
            // Names from getAllChildViews are turned back into int ids in the app package. For
            // example, a TextView declared as @+id/title, shown for an item class with a String
            // field title, receives that field's text.
            int intId = context.getResources().getIdentifier(lstViewId.get(i), "id", context.getPackageName());
            View view = groupLayout.findViewById(intId);
            Object object = getItem(position);
            parseView(view, object);
        }
        // The tag is what RequestActivityActivity's listeners read to learn which item a row
        // stands for.
        groupLayout.setTag(getItem(position));
        return groupLayout;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup groupLayout = (ViewGroup)inflater.inflate(layoutDropDownId, parent, false);

        List<String> lstViewId = getAllChildViews(groupLayout);
        for(int i=0; i<lstViewId.size(); i++) {
            int intId = context.getResources().getIdentifier(lstViewId.get(i), "id", context.getPackageName());
            View view = groupLayout.findViewById(intId);
            Object object = getItem(position);
            parseView(view, object);
        }
        groupLayout.setTag(getItem(position));
        return groupLayout;
    }

    /**
     * Walks the tree depth first and returns the resource entry names of leaf views only; nested
     * ViewGroups are descended into but never listed themselves. A leaf without an id makes
     * getResourceEntryName throw NotFoundException, which is logged, and that leaf is skipped.
     */
    public List<String> getAllChildViews(ViewGroup viewGroup) {
        List<String> lstViewId = new ArrayList<>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                lstViewId.addAll(getAllChildViews((ViewGroup)child));
            }
            else {
                try {
                    String idString = child.getResources().getResourceEntryName(child.getId());
                    lstViewId.add(idString);
                } catch (Resources.NotFoundException e){
                    Log.e(TAG, "Child not found.");
                }
            }
        }
        return lstViewId;
    }

    private static void parseView(View view, Object object){
        String viewName = view.getResources().getResourceEntryName(view.getId());
        Class clazz = object.getClass();
        Object value = null;
        try{
            // getDeclaredField matches only fields declared on the item's own class, not inherited
            // ones; when no field matches, value stays null.
            Field field = clazz.getDeclaredField(viewName);
            field.setAccessible(true);
            value = field.get(object);
        } catch (Exception e){
            Log.e(TAG, "Value not found.");
        }
        if (view instanceof TextView){
            TextView textView = (TextView)view;
            handleTextView(textView, value);
        } else if (view instanceof ImageView){
            ImageView imageView = (ImageView) view;
            handleImageView(imageView, value);
        } else {
            Log.e(TAG, "View not recognized.");
        }

    }
    private static void handleTextView(TextView textView, Object object){
        if (tf != null){
            textView.setTypeface(tf);
        }
        // A null value leaves the view's existing text untouched; a non-null value also forces the
        // text colour to black.
        if (object != null) {
            textView.setTextColor(Color.BLACK);
            if (object instanceof CharSequence) {
                textView.setText((CharSequence) object);
            } else if (object instanceof String) {
                textView.setText((String) object);
            } else {
                throw new InputMismatchException("The object is not compatible with a TextView.");
            }
        }
    }

    /**
     * A null value matches no branch and throws; an Integer is applied as a background resource
     * id, not as the image source.
     */
    private static void handleImageView(ImageView imageView, Object object){
        if (object instanceof Drawable){
            imageView.setImageDrawable((Drawable)object);
        } else if (object instanceof Bitmap){
            imageView.setImageBitmap((Bitmap)object);
        } else if (object instanceof Uri){
            imageView.setImageURI((Uri)object);
        } else if (object instanceof Matrix){
            imageView.setImageMatrix((Matrix)object);
        }else if (object instanceof Integer){
            imageView.setBackgroundResource((Integer) object);
        } else {
            throw new InputMismatchException("The object is not compatible with an ImageView.");
        }
    }
}
