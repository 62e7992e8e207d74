/*
 * Static shortcuts that read and save the application id, each creating a new
 * DataSharedPrefPersistence from the given context.
 */
package com.aldenor.orpheodroidcontroller;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.persistence.sharedpref.DataSharedPrefPersistence;

public class AppId {

    public static String getApplicationID(Context context){
        return new DataSharedPrefPersistence(context).getApplicationId();
    }

    public static void saveApplicationID(Context context,String applicationID){
        new DataSharedPrefPersistence(context).saveApplicationID(applicationID);
    }
}
