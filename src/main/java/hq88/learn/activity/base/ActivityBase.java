/*
 * Abstract base for plain activities: subclasses must implement four setup hooks for variables,
 * views, listeners and data, and get shared helpers for starting another activity by class, short
 * toasts, a layout inflater and an OK/Cancel dialog. The base class never calls the hooks itself,
 * so each subclass decides when to run them.
 */
package hq88.learn.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.Toast;

public abstract class ActivityBase extends Activity
{
	protected abstract void initVariable();

	protected abstract void initView();

	protected abstract void initListener();

	protected abstract void bindData();

	protected void openActivity(Class<?> pClass)
	{
		Intent _Intent = new Intent();
		_Intent.setClass(this, pClass);
		startActivity(_Intent);
	}

	protected void showMsg(String pMsg)
	{
		Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
	}

	protected void showMsg(int pResId)
	{
		Toast.makeText(this, pResId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns an inflater built from this activity, so inflated layouts use the activity's theme.
	 */
	protected LayoutInflater getLayouInflater()
	{
		return LayoutInflater.from(this);
	}

	/**
	 * Cancel has no listener and only dismisses the dialog, so pClickListener fires only for OK.
	 * The shown dialog is returned so the caller can dismiss it later.
	 */
	public AlertDialog showAlertDialog(String pTitle, String pMessage, DialogInterface.OnClickListener pClickListener)
	{
		return new AlertDialog.Builder(this)
				.setTitle(pTitle)
				.setMessage(pMessage)
				.setPositiveButton(android.R.string.ok, pClickListener)
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
