/*
 * Binds FavoritesItem objects to rows built from the favorites_item layout. The adapter starts
 * empty and is filled by FavoritesActivity. Rows are recycled, and each row caches its child views
 * in a StopHolder stored as the view's tag.
 */
package com.aldenor.orpheodroidui.favorites;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

import java.util.ArrayList;

public class FavoritesAdapter extends ArrayAdapter<FavoritesItem> {

    FavoritesAdapter(Context context) {
        // The resource id 0 is never used, because getView inflates its own layout.
        super(context, 0, new ArrayList<>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StopHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.favorites_item, parent, false);
        }

        // A recycled row already carries its holder. A freshly inflated one has no tag, so the
        // holder is built once per view.
        holder = (StopHolder) convertView.getTag();

        if (holder == null) {
            holder = new StopHolder();

            holder.title = (BrateriaTextView) convertView.findViewById(R.id.favorites_title);
            // The font size is applied only when the holder is created. Recycled rows keep it.
            holder.title.setTextSize(FontSize.body1);

            holder.artiste = (BrateriaTextView) convertView.findViewById(R.id.favorites_artiste);
            holder.artiste.setTextSize(FontSize.body1);

            holder.date = (BrateriaTextView) convertView.findViewById(R.id.favorites_date);
            holder.date.setTextSize(FontSize.body1);

            holder.image = (ImageView)convertView.findViewById(R.id.favorites_image);

            convertView.setTag(holder);
        }

        // Get the data item for this position
        FavoritesItem item = getItem(position);

        // These flags record whether a date or author line is shown, which decides the title
        // style.
        boolean date = true;
        boolean artiste = true;

        holder.title.setText(item.title);
        // A null image still overwrites the bitmap a recycled row last showed.
        holder.image.setImageBitmap(item.image);

        // Both branches set visibility because a recycled row keeps the previous item's state.
        // Without the VISIBLE call, a row that was once hidden would stay hidden.
        if(item.date != null) {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(item.date);
        }else{
            holder.date.setVisibility(View.GONE);
            date = false;
        }

        if(item.artiste != null) {
            holder.artiste.setVisibility(View.VISIBLE);
            holder.artiste.setTypeface(null, Typeface.BOLD);
            holder.artiste.setText(item.artiste);
        }else{
            holder.artiste.setVisibility(View.GONE);
            artiste = false;
        }

        // The title is italic when either subtitle line shows. For example, no author but a date
        // gives italic; neither gives normal.
        if(date || artiste){
            holder.title.setTypeface(null, Typeface.ITALIC);
        }else{
            holder.title.setTypeface(null, Typeface.NORMAL);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated view.
     */
    private class StopHolder {
        BrateriaTextView title;
        BrateriaTextView artiste;
        BrateriaTextView date;
        ImageView image;
    }
}
