package com.gardebex.prtripsland_android.adapter.recyclerview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.activity.CategoryActivity;
import com.gardebex.prtripsland_android.entity.base.Category;
import com.gardebex.prtripsland_android.entity.base.TripTown;

import java.util.List;

/**
 * Archivo: CategoryAdapter.java
 * Descripcion: Clase CategoryAdapter, su método constructor. Clase CategoryAdapterHolder y sus atributos, sus los métodos y metodo CategoryAdapterHolder, son para inicializar
 * los atributos.
 */

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryAdapterHolder> {

    /**
     * Read by this adapter's holders, which are inner classes.
     */
    private Context context;
    private List<Category> lstCategory;
    /**
     * Clicks on this adapter's holders open categories of this trip town.
     */
    private TripTown tripTown;
    private int rowLayout;

    /**
     * Nombre metodo:  CategoryAdapter()
     * Descripción: Metodo constructor con 4 argumentos:  context, lstCategory, rowLayout, tripTown.
     */
    public CategoryAdapter(Context context, List<Category> lstCategory, int rowLayout, TripTown tripTown) {
        this.context = context;
        this.lstCategory = lstCategory;
        this.rowLayout = rowLayout;
        this.tripTown = tripTown;
    }

    /**
     * Nombre metodo:  CategoryAdapterHolder()
     * Descripción: Contiene las vistas de una Category; al pulsarla abre CategoryActivity.
     */
    public class CategoryAdapterHolder extends RecyclerView.ViewHolder {
        LinearLayout lyt;
        /**
         * Set in onBindViewHolder; the click handler opens whichever category was bound to this
         * holder last.
         */
        Category category;
        TextView tvTitle;
        TextView tvQuantity;
        ImageView ivImagen;

        public CategoryAdapterHolder(View v) {
            super(v);
            lyt = v.findViewById(R.id.lyt1);

            this.tvTitle = v.findViewById(R.id.tvTitle);
            this.tvQuantity = v.findViewById(R.id.tvQuantity);
            this.ivImagen = v.findViewById(R.id.ivImagen);

            // The font is loaded from assets once per created holder, not on every bind.
            tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
            tvQuantity.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
            lyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The extra keys "idCategory" and "triptown" must match the keys
                        // CategoryActivity reads.
                        Intent intent = new Intent(context, CategoryActivity.class);
                        intent.putExtra("idCategory",category.getId());
                        intent.putExtra("triptown",tripTown);
                        context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public CategoryAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new CategoryAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryAdapterHolder holder, final int position) {
        holder.tvTitle.setText(lstCategory.get(position).getName());
        // Shows the tag count, e.g. a category with 3 tags reads "Tags: (3)"; getListTag() must
        // not return null.
        holder.tvQuantity.setText(("Tags: (" + lstCategory.get(position).getListTag().size() + ")"));
        // Every row gets the same mipmap image whatever the category.
        holder.ivImagen.setImageResource(R.mipmap.imagend);
        holder.category = lstCategory.get(position);
    }

    @Override
    public int getItemCount() {
        return lstCategory.size();
    }


    public List<Category> getLstCategory() {
        return lstCategory;
    }
}
