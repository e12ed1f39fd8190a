package com.jalridor.pos.common;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
    /** Context object */
    public Context ctx = null;

    /** Common configuration properties */
    public SharedPreferences sp = null;
    public SharedPreferences.Editor editor = null;

    /**
     * constructor
     * <code>Context</code>
     */
    public Preference(Context context, String sp_name) {
        this.ctx=context;

        // sp is an instance field and still null here, so every Preference opens its own file and
        // editor.
        if(null==sp){
            //The first parameter is the SharedPreferences filename, the second is the access mode; 0 is MODE_PRIVATE,
            //so the file is only used by this application.
            sp = ctx.getSharedPreferences(sp_name, 0);
            editor = sp.edit();//Calling edit () returns to Edit object, followed by a series of method calls
        }
    }

    //Save a string value under the given key
    public void putString(String docid, String msg) {
        editor.putString(docid, msg);
        editor.commit(); //commit writes the pending edits synchronously to persistent storage
    }

    //Get the string value for the given key, or null
    public String getString(String docid) {
        // Returns null when the key is absent.
        return sp.getString(docid, null);
    }

    /**
     * Removes only the fixed "weifasong" key, regardless of which keys putString stored.
     */
    public void deleteString() {
        /**
         * Remove the "weifasong" entry
         */
        editor.remove("weifasong");
        editor.commit();
    }
}
