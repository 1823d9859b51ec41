/*
 * Generic host activity: callers name a fragment class and, optionally, a layout, and onCreate
 * builds that fragment into framelayout_container, passing it the intent extras as arguments. Any
 * layout passed in must contain that container id.
 */
package com.quavitia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import arn.lib.R;
import arn.utils.NotProguard;

@NotProguard
public class ComFragActivity extends BaseAppCompatActivity {
    private static final String KEY_FRAGMENT_NAME = "arroon_lib_fragment_name";
    private static final String KEY_LAYOUT_ID = "arroon_lib_layout_id";

    /**
     * The bundle is merged after the two internal keys, so a bundle entry with the same key
     * overwrites the fragment name or layout id.
     */
    public static void startMe(Context context, String fragmentClass, int layoutId, Bundle bundle) {
        Intent intent = new Intent(context, ComFragActivity.class);
        intent.putExtra(KEY_FRAGMENT_NAME, fragmentClass);
        intent.putExtra(KEY_LAYOUT_ID, layoutId);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Without a layout extra, onCreate falls back to getLayoutId().
     */
    public static void startMe(Context context, String fragmentClass, Bundle bundle) {
        Intent intent = new Intent(context, ComFragActivity.class);
        intent.putExtra(KEY_FRAGMENT_NAME, fragmentClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public static void startMeForResult(Context context, String fragmentClass, int layoutId, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, ComFragActivity.class);
        intent.putExtra(KEY_FRAGMENT_NAME, fragmentClass);
        intent.putExtra(KEY_LAYOUT_ID, layoutId);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void startMeForResult(Context context, String fragmentClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, ComFragActivity.class);
        intent.putExtra(KEY_FRAGMENT_NAME, fragmentClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    protected int getLayoutId() {
        return R.layout.arn_sona_common_fragactivity_with_playbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing layout extra gives getLayoutId(), which subclasses can override.
        setContentView(intent.getIntExtra(KEY_LAYOUT_ID, getLayoutId()));
        FragmentManager fm = getSupportFragmentManager();
        // Only adds the fragment on a fresh start. After recreation the fragment manager restores
        // the existing fragment, so adding again would create a duplicate.
        if (savedInstanceState == null) {
            // The arguments are all the intent extras, including the fragment name and the layout
            // id.
            Fragment fragment = Fragment.instantiate(ComFragActivity.this, intent.getStringExtra(KEY_FRAGMENT_NAME), intent.getExtras());
            fm.beginTransaction()
                    .add(R.id.framelayout_container, fragment)
                    .commit();
        }
    }
}
