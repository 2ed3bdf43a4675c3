/*
 * Wraps one BaseDao built from the given context and exposes it as helper.
 */
package com.syvirel.lyricalvideomaker.database;

import android.content.Context;

public class DatabaseHolder {

    public BaseDao helper;

    public DatabaseHolder(Context context) {
        this.helper = new BaseDao(context);
    }
}
