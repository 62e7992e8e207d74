/*
 * Hosts the tour QR-code screen inside the shared navigation shell. initActivity sets the layout
 * and translated title, then on first creation adds the QR-code fragment (its class named by a
 * string resource) to the layout container, passing along the caller's "tour_qrcode" extra.
 */
package com.aldenor.orpheodroidui.tours.qrcode;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;

public class TourQRCodeActivity extends NavigationViewActivity {

    public static String SHARED_PREF_FILE_TOUR_QRCODE = "shared_pref_file_tour_qrcode";

    @Override
    protected void initActivity(Application tourMLApp, Bundle savedInstanceState) {

        setContentView(R.layout.qrcode_layout);
        actionBar.setTitle(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "title_qrcode"));

        // On recreation the fragment manager restores the retained fragment itself, so adding
        // another one here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(this, getResources().getString(R.string.fragment_tours_qrcode));
        Bundle extras = new Bundle();
        // Without extras, the fragment still gets an empty argument bundle rather than null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            extras.putString("tour_qrcode", getIntent().getExtras().getString("tour_qrcode"));
        }
        fragment.setArguments(extras);
        fragment.setRetainInstance(true);
        ft.add(R.id.qrcode_layout, fragment, "TourQRCodeFragment"
                + fragment.getTag());
        ft.commit();
    }
}
