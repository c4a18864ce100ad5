/*
 * Supplies empty, do-nothing bodies for six Activity lifecycle callbacks of IActivityCallback, so
 * a concrete subclass overrides only the hooks it cares about and inherits silent no-ops for the
 * rest.
 */
package com.elravik.framework;

import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 
 * 继承抽象类,Activity的生命周期方法选择性重写
 * 
 */
public abstract class AActivityCallback implements IActivityCallback {

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
    }

}
