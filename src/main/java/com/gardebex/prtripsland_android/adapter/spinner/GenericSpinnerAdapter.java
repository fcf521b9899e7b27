package com.gardebex.prtripsland_android.adapter.spinner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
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

/**
 * Archivo: GenericSpinnerAdapter.java
 * Descripcion: clase GenericSpinnerAdapter con sus respectivos metodos.
 */

public class GenericSpinnerAdapter<T> extends BaseAdapter {

    private static String TAG = "GenericListAdapter";
    /**
     * Static, like tf, so the static helper methods can reach it; every new adapter replaces it
     * for all instances.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private int layoutId;
    private int layoutDropDownId;
    private List<Object> lstObject = new ArrayList<>();
    /**
     * Set only by the five-argument constructor and never cleared, so a typeface given to one
     * adapter also applies to later adapters built with the four-argument constructor. When null,
     * text views get Roboto Light from assets.
     */
    private static Typeface tf;

    public GenericSpinnerAdapter(Context context, int layoutId, int layoutDropDownId, Object lstObject) {
        this.context = context;
        this.layoutId = layoutId;
        this.layoutDropDownId = layoutDropDownId;
        // lstObject must be a List; any other object fails here with a ClassCastException.
        // Elements can be of any class whose field names match the view ids in the layouts.
        this.lstObject = (List<Object>) lstObject;
    }

    /**
     * Constructor.
     *  @param context         -> Contexto
     * @param layoutId
     * @param layoutDropDownId
     * @param lstObject        -> Lista del objeto que contiene los datos a mostrar en el listView, puede ser de cualquier tipo.
     * @param typeface
     */
    public GenericSpinnerAdapter(Context context, int layoutId, int layoutDropDownId, Object lstObject, Typeface typeface) {
        this.context = context;
        this.layoutId = layoutId;
        this.layoutDropDownId = layoutDropDownId;
        this.lstObject = (List<Object>) lstObject;
        tf = typeface;
    }

    public int getCount() {
        return lstObject.size();
    }

    public Object getItem(int position) {
        return lstObject.get(position);
    }

    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell items apart.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /**
         * Esta implementacion del metodo getView, se basa en inflar el layout y luego recorrer todos sus controles y compararlo con los atributos del objeto,
         * partiendo de que el nombre del objeto deberia de ser igual que el id del view, esto es un dolor de cabeza pero puede ahorrar tiempo para hacer otras cosas.
         * 1.-Inflamos el layout que es generico y podria contener cualquier tipo de propiedades.
         * 2.-Obtenemos todos los id que contiene el layout con el metodo getAllChildViews pero mandando en padre del layout inflado.
         * 3.-Hacemos un ciclo for para recorrer todos los id que encontro.
         * 4.-Obtenemos el id respectivo para cada iteracion.
         * 5.-Obtenemos la referencia del control usando el id que obtuvimos.
         * 6.-Obtenemos el objeto de donde se obtendran los datos.
         * 7.-Mandamos el view y el objeto al metodo de parseView para que porceda a hacer un mapeo y tomar la respectiva propiedad del objeto.
         */
        LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused; a new layout is inflated on every call. The root of layoutId
        // must be a ViewGroup or the cast fails.
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(layoutId, parent, false);
        List<String> lstViewId = getAllChildViews(layout);
        for (int i = 0; i < lstViewId.size(); i++) {
            // Turns the id entry name back into a resource id in the context's package, e.g.
            // "tvName" into R.id.tvName.
            int resourceId = context.getResources().getIdentifier(lstViewId.get(i), "id", context.getPackageName());
            View view = layout.findViewById(resourceId);
            Object object = getItem(position);
            parseView(view, object);
        }
        // The item is stored as the row's tag so a caller can get it back from the returned view.
        layout.setTag(getItem(position));
        return layout;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        /**
         * Esta implementacion del metodo getDropDownView, se basa en inflar el layout y luego recorrer todos sus controles y compararlo con los atributos del objeto,
         * partiendo de que el nombre del objeto deberia de ser igual que el id del view, esto es un dolor de cabeza pero puede ahorrar tiempo para hacer otras cosas.
         * 1.-Inflamos el layout que es generico y podria contener cualquier tipo de propiedades.
         * 2.-Obtenemos todos los id que contiene el layout con el metodo getAllChildViews pero mandando en padre del layout inflado.
         * 3.-Hacemos un ciclo for para recorrer todos los id que encontro.
         * 4.-Obtenemos el id respectivo para cada iteracion.
         * 5.-Obtenemos la referencia del control usando el id que obtuvimos.
         * 6.-Obtenemos el objeto de donde se obtendran los datos.
         * 7.-Mandamos el view y el objeto al metodo de parseView para que porceda a hacer un mapeo y tomar la respectiva propiedad del objeto.
         */
        LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same mapping as getView, using the drop-down layout.
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(layoutDropDownId, parent, false);
        List<String> lstViewId = getAllChildViews(layout);
        for (int i = 0; i < lstViewId.size(); i++) {
            int resourceId = context.getResources().getIdentifier(lstViewId.get(i), "id", context.getPackageName());
            View view = layout.findViewById(resourceId);
            Object object = getItem(position);
            parseView(view, object);
        }
        layout.setTag(getItem(position));
        return layout;
    }


    /**
     * @param viewGroup -> Layout de donde se obtendran los id de todos aquellos views que contiene, este metodo tiene la peculiaridad de ser recursivo, pues si se encuentra
     *                  un view de tipo viewGroup, es decir, un layout o lo que sea, entonces volvera a llamar el metodo para recorrer sus elementos.
     * @return La lista de nombre de ids obtenidos desde el layout o layout inflado.
     */
    public List<String> getAllChildViews(@NonNull ViewGroup viewGroup) {
        /**
         * Recorremos el padre para obtener todos sus hijos.
         */
        List<String> lstViewId = new ArrayList<>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                lstViewId.addAll(getAllChildViews((ViewGroup) child));
            } else {
                // A leaf whose id has no entry name, such as a view without an id, throws
                // Resources.NotFoundException; it is logged and left out of the list.
                try {
                    /**
                     * Sino es un ViewGroup entonces si o si es un elemento en especifico contenido acual controlamos, y se podria obtener el nombre desde el id
                     * al menos un EditText y un TextView que son el tipo de controles que se estarian manejando desde el principio, y para estos casos se debera usar
                     * el siguiente metodo y obtener el nombre e ir agregandolo a la lista y posteriormente para despues a comparar el nombre del view que su correspondiente
                     * nombre, para eso la clase de donde se obtengan debe llevar el mismo nombre el cual seria el mismo que el id.
                     */
                    String idString = child.getResources().getResourceEntryName(child.getId());
                    lstViewId.add(idString);
                } catch (Resources.NotFoundException e) {
                    Log.e(TAG, "Child not found.");
                }
            }
        }
        return lstViewId;
    }


    /**
     * @param view   -> View encontrado, puede ser TextView, ImageView, etc.
     * @param object -> Objeto que contiene las propiedades de donde se tomaran los valores para enviarlos a la vista que les corresponde.
     */
    private static void parseView(@NonNull View view, Object object) {
        /**
         * 2.-Buscamos su valor.
         * 3.-Declaramos una variable que contendra los datos del objeto se incializa de momento en null para saber que cuando se ejecute si hubo o no problemas al pasar de valores.
         * 4.-Intentamos desde el principio asianarle un valor a la variable anterior, si todo sale bien su valor seria el del atributo seleccionado, si ocurre alguna inesperada
         * o todo sale mal, entonces solo quiere decir que no se encontro el atributo, y entonces ello seria que no se contempla y por ende no se deberia tomar encuenta
         * por lo cual su valor sera simplemente null.
         * 5.-Finalmente se manda el control seleccionado para saber sus tipo, desde un textView hasta un ImageView, y posteriormente se manda el control y el contenido
         * es decir, su valor para que pueda ser cargado de forma adecuada.
         */
        String viewName = view.getResources().getResourceEntryName(view.getId());
        Class<?> clazz = object.getClass();
        Object o = null;
        try {
            // getDeclaredField finds only fields declared on the item's own class, not inherited
            // ones, and the field name must equal the view's id name exactly. setAccessible lets
            // private fields be read.
            Field field = clazz.getDeclaredField(viewName);
            field.setAccessible(true);
            o = field.get(object);
        } catch (Exception e) {
            Log.e(TAG, "Value not found.");
        }
        // Views other than TextView and ImageView are only logged. EditText and Button extend
        // TextView, so they take the text branch.
        if (view instanceof TextView) {
            handleTextView((TextView) view, o);
        } else if (view instanceof ImageView) {
            handleImageView((ImageView) view, o);
        } else {
            Log.e(TAG, "View not recognized.");
        }
    }

    /**
     * @param textView -> Control de tipo TextView para mostrar datos de tipo String o CharSequence
     * @param object   -> Se debe verificar que el valor se un String o un CharSequence de otra forma tendra un error.
     */
    private static void handleTextView(@NonNull TextView textView, Object object) {
        if (tf == null) {
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
        } else {
            textView.setTypeface(tf);
        }
        // A null value leaves the text unchanged; a non-null value that is not a CharSequence
        // throws InputMismatchException.
        if (object != null) {
            if (object instanceof CharSequence) {
                textView.setText((CharSequence) object);
            } else if (object instanceof String) {
                textView.setText((CharSequence) object);
            } else {
                throw new InputMismatchException("The object is not compatible with a TextView.");
            }
        }
    }

    /**
     * @param imageView -> Control ImageView para mostrar imagenes de tipo Drawable, Bitmap, Uri, Matrix o un id de recurso Integer.
     * @param object    -> Se debe verificar que el valor se un Drawable, Bitmap, Uri, Matrix o Integer de otra forma tendra un error.
     */
    private static void handleImageView(@NonNull ImageView imageView, Object object) {
        // There is no null branch here: a null value, including one from a missing field, ends in
        // InputMismatchException.
        if (object instanceof Drawable) {
            imageView.setImageDrawable((Drawable) object);
        } else if (object instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) object);
        } else if (object instanceof Uri) {
            imageView.setImageURI((Uri) object);
        } else if (object instanceof Matrix) {
            // A Matrix only sets the image transform; it does not supply an image.
            imageView.setImageMatrix((Matrix) object);
        } else if (object instanceof Integer) {
            // An Integer is taken as a drawable resource id and set as the background, not as the
            // image.
            imageView.setBackgroundResource((int)object);
        } else {
            throw new InputMismatchException("The object is not compatible with an ImageView.");
        }
    }
}
