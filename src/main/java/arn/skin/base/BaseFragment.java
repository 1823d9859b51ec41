package arn.skin.base;

import android.support.v4.app.Fragment;

/**
 * Base of the library's fragments (support Fragment).
 */
public class BaseFragment extends Fragment {
}
