/*
 * A list row that shows either a thumbnail or a title. initWith clears the title first. When both
 * an asset and a persistence layer are given, it looks up the file of the asset's first source
 * asynchronously and loads it into the thumbnail with Picasso, leaving the title empty; otherwise
 * it shows the untranslated title if there is one.
 */
package com.aldenor.orpheodroidui.stop.map.tileview.maplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ui.SquareImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * View of a Map List Item
 */
public class MapListItemView extends RelativeLayout {

    private BrateriaTextView txtTitle;
    private SquareImageView imgThumbnail;

    public MapListItemView(Context context) {
        super(context);
        this.init();
    }


    private void init() {
        //init view
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the row layout's views become children of this RelativeLayout
        // and the findViewById calls below can find them.
        inflater.inflate(R.layout.view_map_list_item, this, true);

        txtTitle = findViewById(R.id.map_list_item_txt_title);
        txtTitle.setTextSize(FontSize.body1);

        imgThumbnail = findViewById(R.id.map_list_item_img_thumbnail);
    }

    public void initWith(Asset assetThumbnail, String titleUntranslated, IDataPersistence iDataPersistence) {
        txtTitle.setText("");

        if (assetThumbnail != null && iDataPersistence != null) {
            // Only the first entry of the source list is used, and it must be a Source.
            iDataPersistence.getSourceByUri(((Source) assetThumbnail.getSourceList().get(0)).getUri(), new PersistenceHandler() {
                @Override
                public void onSuccessLoadSource(SourceDB source) {

                    // If no stored source is found, the thumbnail is left unchanged.
                    if (null == source) {
                        return;
                    }

                    File file = new File(source.getFilePath());

                    Picasso.get()
                            .load(file)
                            .into(imgThumbnail);
                }
            });
        } else if (titleUntranslated != null) {
            // set the title when there is no thumbnail to load
            txtTitle.setText(titleUntranslated);
        }
    }

}
