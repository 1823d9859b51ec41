/*
 * Builds and shows dialogs: CustomDialog-based alerts and progress boxes, plus platform
 * AlertDialogs for text input, single-choice lists and a camera-or-album picker. The alert and
 * progress overloads each funnel into one full method. That method sets text only when it is
 * non-empty, wires each button to its listener interface, and hides a button whose listener is
 * null, or all buttons when both are null. Clicks come back through the small callback interfaces
 * declared here. Showing and dismissing catch BadTokenException, so a dialog whose window has gone
 * only logs a stack trace.
 */
package com.pelmelio.tools;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.BadTokenException;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.pelmelio.custom.view.CustomDialog;

public class DialogUtil {

	/**
	 * Left and right listeners receive the dialog, so the callback decides whether to dismiss it
	 * or keep it open.
	 */
	public interface OnLeftButtonListener {
		public void onClick(CustomDialog alertDialog);
	}

	public interface OnRightButtonListener {
		public void onClick(CustomDialog alertDialog);
	}

	public interface OnCameraButtonListener {
		public void onClick();
	}

	public interface OnPhotoAlbumButtonListener {
		public void onClick();
	}

	/**
	 * Receives the chosen item's text and its index in the items array.
	 */
	public interface OnRadioDialogLeftButtonListener {
		public void onClick(String text, int which);
	}

	public interface OnEidtDialogLeftButtonListener {
		public void onClick(String text);
	}

	// 显示Alert的默认监听
	private static OnLeftButtonListener onLeftButtonListener = new OnLeftButtonListener() {
		@Override
		public void onClick(CustomDialog alertDialog) {
			// Default for the short overloads: the single "返回" button just closes the alert.
			DialogUtil.dismissDialog(alertDialog);
		}
	};

	// 显示Alert的默认监听
	private static OnRightButtonListener onRightButtonListener = new OnRightButtonListener() {
		@Override
		public void onClick(CustomDialog alertDialog) {
			DialogUtil.dismissDialog(alertDialog);
		}
	};

	/**
	 * Indices into the picker's items array; reordering the items must keep these in step.
	 */
	private static final int TAB_CAMERA = 0;
	private static final int TAB_PHOTO_ALBUM = 1;

	/**
	 * Null is ignored, so callers can pass a dialog reference that was never created.
	 */
	public static void dismissDialog(CustomDialog dialog) {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (BadTokenException e) {
				e.printStackTrace();
			}
		}
	}

	// Alert Begin
	public static CustomDialog showAlertDialog(final Context context, String message) {
		return showAlertDialog(context, null, message, "返回", null, onLeftButtonListener, null);
	}

	/**
	 * Passes null button texts, so both buttons keep CustomDialog's own labels; a null listener
	 * hides its button.
	 */
	public static CustomDialog showAlertDialog(final Context context, String message, OnLeftButtonListener onLeftButtonListener,
			OnRightButtonListener onRightButtonListener) {
		return showAlertDialog(context, null, message, null, null, onLeftButtonListener, onRightButtonListener);
	}

	public static CustomDialog showAlertDialog(final Context context, String title, String message) {
		return showAlertDialog(context, title, message, "返回", null, onLeftButtonListener, null);
	}

	public static CustomDialog showAlertDialog(final Context context, String message, String leftButtonText, OnLeftButtonListener onLeftButtonListener) {
		return showAlertDialog(context, null, message, leftButtonText, null, onLeftButtonListener, null);
	}

	/**
	 * Title, left and right texts are applied only when non-empty; passing only a left listener,
	 * for example, shows a single left button because the right one is hidden.
	 */
	public static CustomDialog showAlertDialog(final Context context, String title, String message, String leftButtonText,
			String rightButtonText, final OnLeftButtonListener onLeftButtonListener, final OnRightButtonListener onRightButtonListener) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.hidleProgressBar();
		dialog.hidePercent();
		dialog.setContent(message);
		if (title != null && !"".equals(title)) {
			dialog.setTitle(title);
		}
		if (leftButtonText != null && !"".equals(leftButtonText)) {
			dialog.setLeftButtonText(leftButtonText);
		}
		if (rightButtonText != null && !"".equals(rightButtonText)) {
			dialog.setRightButtonText(rightButtonText);
		}
		// With both listeners null no button can close the dialog, so the caller must keep the
		// returned reference and call dismissDialog.
		if (onLeftButtonListener != null || onRightButtonListener != null) {
			if (onLeftButtonListener != null) {
				// 设置左按钮监听
				dialog.setLeftButtonOnClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onLeftButtonListener.onClick(dialog);
					}
				});
			} else {
				dialog.hideLeftButton();
			}
			if (onRightButtonListener != null) {
				// 设置右按钮监听
				dialog.setRightButtonOnClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onRightButtonListener.onClick(dialog);
					}
				});
			} else {
				dialog.hideRightButton();
			}
		} else {
			dialog.hideButton();
		}
		// If the context's window is no longer valid, show throws BadTokenException; the dialog is
		// still returned, unshown.
		try {
			dialog.show();
		} catch (BadTokenException e) {
			e.printStackTrace();
		}
		return dialog;
	}

	// Alert End

	/**
	 * 显示编辑框
	 * 
	 * @param mContext
	 * @param title
	 * @param hint
	 * @param text
	 * @param onEidtDialogLeftButtonListener
	 */
	public static void showEidtDialog(Context mContext, String title, String hint, String text,
			final OnEidtDialogLeftButtonListener onEidtDialogLeftButtonListener, boolean isInputNumber) {
		// The layout wrapper gives the EditText 5 dp margins on every side inside the dialog view.
		LinearLayout layout = new LinearLayout(mContext);
		final EditText editText = new EditText(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DisplayUtil.dipToPx(mContext, 5);
		lp.rightMargin = DisplayUtil.dipToPx(mContext, 5);
		lp.topMargin = DisplayUtil.dipToPx(mContext, 5);
		lp.bottomMargin = DisplayUtil.dipToPx(mContext, 5);
		if (isInputNumber) {
			// The phone input class shows a dial-pad style keyboard.
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		editText.setHint(hint);
		editText.setText(text);
		// text must be non-null; the cursor is placed after the existing text so typing appends to
		// it.
		editText.setSelection(text.length());
		editText.setLayoutParams(lp);
		layout.addView(editText);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setView(layout);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The platform dialog dismisses itself after a button click, so the listener only
				// receives the current text, which may be empty.
				if (onEidtDialogLeftButtonListener != null) {
					String content = editText.getText().toString();
					onEidtDialogLeftButtonListener.onClick(content);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 显示添加图片的对话框
	 * 
	 * @param mContext
	 * @param onCameraButtonListener
	 * @param onPhotoAlbumButtonListener
	 * @return
	 */
	public static Builder showPickPhotoDialog(Context mContext, final OnCameraButtonListener onCameraButtonListener,
			final OnPhotoAlbumButtonListener onPhotoAlbumButtonListener) {
		// The light theme wrapper styles both the list rows and the dialog, whatever the calling
		// screen's theme is.
		ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, android.R.style.Theme_Light);
		final String[] items = new String[] { "相机拍照", "手机相册" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctw, android.R.layout.simple_list_item_1, items);
		Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle("添加头像");
		// Checked item -1 means nothing is preselected; a tap dismisses the dialog first, then
		// dispatches by index.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case TAB_CAMERA:
					if (onCameraButtonListener != null) {
						onCameraButtonListener.onClick();
					}
					break;
				case TAB_PHOTO_ALBUM:
					if (onPhotoAlbumButtonListener != null) {
						onPhotoAlbumButtonListener.onClick();
					}
					break;
				}
			}
		});
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		// The returned builder has already been shown once; calling show on it again would open a
		// second dialog.
		return builder;
	}

	/**
	 * 显示进度框
	 * 
	 * @param mContext
	 * @param text
	 * @return
	 */
	public static CustomDialog showProgressDialog(Context mContext, String text) {
		// Shows the progress bar and text without percent, title or buttons; with no listener it
		// stays open until dismissDialog is called on the returned dialog.
		return showProgressDialog(mContext, true, false, null, text, null, null, null, null);
	}

	/**
	 * 显示进度框
	 * 
	 * @param mContext
	 * @param text
	 * @param isShowPercent
	 * @return
	 */
	public static CustomDialog showProgressDialog(Context mContext, String text, boolean isShowPercent) {
		return showProgressDialog(mContext, true, isShowPercent, null, text, null, null, null, null);
	}

	/**
	 * Unlike showAlertDialog, this hides the title row when no title is given, and the progress
	 * bar and percent stay visible unless their flags are false.
	 */
	public static CustomDialog showProgressDialog(final Context mContext, boolean isShowProgressBar, boolean isShowPercent, String title,
			String text, String leftButtonText, String rightButtonText, final OnLeftButtonListener onLeftButtonListener,
			final OnRightButtonListener onRightButtonListener) {
		final CustomDialog dialog = new CustomDialog(mContext);
		dialog.setContent(text);
		if (!isShowProgressBar) {
			dialog.hidleProgressBar();
		}
		if (!isShowPercent) {
			dialog.hidePercent();
		}
		if (title != null && !"".equals(title)) {
			dialog.setTitle(title);
		} else {
			dialog.hideTitle();
		}
		if (leftButtonText != null && !"".equals(leftButtonText)) {
			dialog.setLeftButtonText(leftButtonText);
		}
		if (rightButtonText != null && !"".equals(rightButtonText)) {
			dialog.setRightButtonText(rightButtonText);
		}
		// Same button rule as showAlertDialog: both listeners null hides the whole button row.
		if (onLeftButtonListener != null || onRightButtonListener != null) {
			if (onLeftButtonListener != null) {
				// 设置左按钮监听
				dialog.setLeftButtonOnClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onLeftButtonListener.onClick(dialog);
					}
				});
			} else {
				dialog.hideLeftButton();
			}
			if (onRightButtonListener != null) {
				// 设置右按钮监听
				dialog.setRightButtonOnClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onRightButtonListener.onClick(dialog);
					}
				});
			} else {
				dialog.hideRightButton();
			}
		} else {
			dialog.hideButton();
		}
		try {
			dialog.show();
		} catch (BadTokenException e) {
			e.printStackTrace();
		}
		return dialog;
	}

	/**
	 * 显示选择框
	 * 
	 * @param mContext
	 * @param title
	 * @param items
	 * @param defaultItem
	 * @param onRadioDialogLeftButtonListener
	 */
	public static void showRadioDialog(Context mContext, String title, final String[] items, int defaultItem,
			final OnRadioDialogLeftButtonListener onRadioDialogLeftButtonListener) {
		// defaultItem is the preselected index, or -1 for none; a tap dismisses and reports
		// items[which] with its index, while "取消" with a null listener only closes the dialog.
		new AlertDialog.Builder(mContext).setTitle(title).setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(items, defaultItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (onRadioDialogLeftButtonListener != null) {
							onRadioDialogLeftButtonListener.onClick(items[which], which);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

}
