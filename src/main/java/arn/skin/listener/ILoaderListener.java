/*
 * SkinManager.load calls onStart first, then either onSuccess or onFailed.
 */
package arn.skin.listener;

public interface ILoaderListener {
    void onStart();

    void onSuccess();

    void onFailed();
}
