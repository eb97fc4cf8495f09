/*
 * Gives the pay activities one place to turn resource names into integer ids, each lookup handed
 * to ResourceUtils with the activity itself as the context.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;

import com.weldatra.paysdk.utils.ResourceUtils;

/** Base of the pay activities: resource ids by name. */
public class MCBaseActivity extends Activity {

    protected int getViewId(String name) {
        return ResourceUtils.getViewId(this, name);
    }

    protected int getLayoutId(String name) {
        return ResourceUtils.getLayoutId(this, name);
    }

    protected int getDrawableId(String name) {
        return ResourceUtils.getDrawableId(this, name);
    }
}
