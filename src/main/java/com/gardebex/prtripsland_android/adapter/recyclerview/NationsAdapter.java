/*
 * Shows one row per Nation with its name, a photo and a check mark that is visible only when
 * isChecked is 1. onBindViewHolder fills the row and stores the Nation in the holder. A click on
 * the row reads that stored Nation, flips isChecked between 1 and 0, shows or hides the check
 * mark, and saves the change through DNation. The change is made to the same object that sits in
 * lstNation.
 */
package com.gardebex.prtripsland_android.adapter.recyclerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardebex.prtripsland_android.App;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.data.base.DNation;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Nation;

import java.util.List;

/**
 * Archivo: NationsAdapter.java
 * Descripcion: Clase NationsAdapter, su método constructor. Clase NationsViewHolder y sus atributos, sus los métodos y metodo NationsViewHolder, son para inicializar
 * los atributos.
 */
public class NationsAdapter extends RecyclerView.Adapter<NationsAdapter.NationsViewHolder> {

    /**
     * Read by this adapter's holders, which are inner classes.
     */
    private Context context;
    /**
     * The adapter holds this list itself, so each toggle changes its items in place and
     * getLstNation sees the new checked states.
     */
    private List<Nation> lstNation;
    private int rowLayout;

    /**
     * Nombre metodo:  NationsAdapter()
     * Descripción: Metodo constructor con 3 argumentos:  context,lstNation, rowLayout.
     */
    public NationsAdapter(Context context, List<Nation> lstNation, int rowLayout) {
        this.context = context;
        this.lstNation = lstNation;
        this.rowLayout = rowLayout;
    }

    /**
     * Nombre metodo:  NationsViewHolder()
     * Descripción: Contiene las vistas de una Nation; al pulsarla marca o desmarca la Nation y la guarda.
     */
    public class NationsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lyt;
        TextView tvTitle;
        ImageView ivImagen, ivCheck;
        /**
         * Set only in onBindViewHolder, so a click always acts on the Nation most recently bound
         * to this holder.
         */
        Nation nation;

        public NationsViewHolder(View v) {
            super(v);
            lyt = v.findViewById(R.id.lyt1);
            this.tvTitle = v.findViewById(R.id.tvTitle);
            this.ivImagen = v.findViewById(R.id.ivImagen);
            this.ivCheck = v.findViewById(R.id.ivCheck);
            //Cambiando fuente
            tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));

            lyt.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("UseSparseArrays")
                @Override
                public void onClick(View v) {
                    // Only 1 counts as checked; any other value, such as 0 or 2, is set to 1.
                    if (nation.getIsChecked() == 1){
                        nation.setIsChecked(0);
                        ivCheck.setVisibility(View.GONE);
                        // Both branches save the same changed object with Action.Update once the
                        // view matches the new state.
                        new DNation(context).update(nation, Action.Update);
                    } else {
                        nation.setIsChecked(1);
                        ivCheck.setVisibility(View.VISIBLE);
                        new DNation(context).update(nation, Action.Update);
                    }
                }
            });
        }
    }

    @Override
    public NationsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new NationsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NationsViewHolder holder,final int position) {
        holder.tvTitle.setText(lstNation.get(position).getName());
        // The photo value is appended straight to App.URLSERVICES_IMAGES, so it must be a path
        // relative to that base. A failed load shows ic_warning_nations.
        Glide
                .with(context)
                .load(App.URLSERVICES_IMAGES +  lstNation.get(position).getPhoto())
                .error(R.mipmap.ic_warning_nations)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivImagen);

        // Both branches are needed because holders are reused; without GONE, a check mark from an
        // earlier row would stay visible.
        if (lstNation.get(position).getIsChecked() == 1){
            holder.ivCheck.setVisibility(View.VISIBLE);
        }else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        holder.nation = lstNation.get(position);
    }

    @Override
    public int getItemCount() {
        return lstNation.size();
    }


    /**
     * Returns the list the adapter uses, not a copy.
     */
    public List<Nation> getLstNation() {
        return lstNation;
    }
}
