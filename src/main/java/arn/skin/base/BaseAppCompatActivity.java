package arn.skin.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import arn.skin.loader.SkinManager;

/**
 * Base of the library's activities. It hands the application to SkinManager, which keeps the
 * chosen theme colour there.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkinManager.getInstance().init(getApplicationContext());
    }
}
