/*
 * Loading dialog tracked through one static field, so at most one dialog made by createDialog is
 * showing at a time. createDialog dismisses any earlier dialog before it shows a new one.
 * dismissProgressDialog closes the current dialog and forgets it.
 */
package hq88.learn.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hq88.zhubao.R;

/**
 * 加载中的进度对话框，全应用同时只显示一个
 */
public class CustomProgressDialog extends Dialog {

	private static CustomProgressDialog customProgressDialog;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建并显示进度框，已有的先关闭
	 * 
	 * @param msg
	 *            提示文字，null或空串时不显示文字
	 * @param cancelable
	 *            返回键能否关闭
	 */
	public static CustomProgressDialog createDialog(Context context, String msg,
			boolean cancelable) {
		// The old dialog is dismissed first, so it is gone even when the context is finishing and
		// null is returned.
		dismissProgressDialog();
		// No dialog is shown for a finishing activity; null is returned instead, so callers must
		// handle null.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return null;
		}
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_loading_msg);
		if (TextUtils.isEmpty(msg)) {
			tvMsg.setVisibility(View.GONE);
		} else {
			tvMsg.setText(msg);
		}
		dialog.setCancelable(cancelable);
		// Touching outside never closes the dialog; only the back key can, and only when
		// cancelable is true.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		customProgressDialog = dialog;
		return dialog;
	}

	/**
	 * 关闭当前显示的进度框
	 */
	public static void dismissProgressDialog() {
		if (customProgressDialog != null) {
			try {
				if (customProgressDialog.isShowing()) {
					customProgressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// 所属Activity已销毁
				e.printStackTrace();
			}
			// The field is cleared even when dismiss threw, so a dialog of a destroyed activity is
			// not held on to.
			customProgressDialog = null;
		}
	}
}
