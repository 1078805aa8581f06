/*
 * Builds and shows Android dialogs for an Activity. Each instance creates one ProgressDialog, one
 * AlertDialog.Builder and one AlertDialog in its constructor, and its methods reuse them, so
 * showing again reconfigures the same dialog instead of making a new one. The static methods build
 * a fresh dialog from the Context they are given. Buttons that finish cast their Context to
 * Activity, so that Context must be an Activity or the click throws ClassCastException.
 */
package hq88.learn.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.Timer;

public class DialogHint {
    private ProgressDialog proDialog;//请稍后提示框
    /**
     * Used by getComplexDialog; the title, neutral button and adapter set on it stay in place for
     * every later create() call.
     */
    private AlertDialog.Builder builder;//全局dialogbuilder
    /**
     * Created from the builder before anything is set on it; showSingleContinueDialog writes its
     * content directly onto this object.
     */
    private AlertDialog alertDialog;

    private Timer timer = null;
    /**
     * The Activity that the positive button of showSingleContinueDialog finishes.
     */
    private Context context;//创建对话框的Activity
    /**
     * Static and set only by showDialogFinish, so every instance shares it; no button reads it, each
     * finishes the Activity its own dialog was made for.
     */
    private static Context curContext;//当前句柄


    public DialogHint(Context context) {

        this.context = context;
        proDialog = new ProgressDialog(context);
        builder = new AlertDialog.Builder(context);
        alertDialog = builder.create();
        timer = new Timer();
    }

    public void showSingleProgressDialog(String title, String msg) {

        proDialog.setTitle(title);
        proDialog.setMessage(msg);
        proDialog.setIndeterminate(false);

        // Back press cancels it, and any earlier cancel listener is removed, so cancelling only
        // closes the dialog.
        proDialog.setCancelable(true);
        proDialog.setOnCancelListener(null);

        proDialog.show();
    }

    public void dismissSingleProgressDialog() {
        proDialog.dismiss();
    }

    public void dismissSingleAlterDiaog() {
        alertDialog.dismiss();
    }

    /**
     * Reports the progress dialog only; isAlterShowing reports the alert.
     */
    public boolean isShowing() {
        return proDialog.isShowing();
    }

    public boolean isAlterShowing() {
        return alertDialog.isShowing();
    }

    /**
     * Shows at once and returns nothing, so the caller cannot dismiss it; pressing the button
     * finishes the Activity passed in.
     */
    public static void showDialogFinish(final Context context, String title, String msg, String btName, int iconId) {
        curContext = context;
        AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setIcon(iconId);

        b.setPositiveButton(btName, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int whichButton) {

                ((Activity) context).finish();
            }
        });

        b.show();
    }


    /**
     * Returns a new, unshown dialog that lists the adapter rows under the title. Because it writes
     * into the shared builder, a second call replaces the title, adapter and neutral button of the
     * first.
     */
    public AlertDialog getComplexDialog(int Restitle, SimpleAdapter adapter, int ResBtName, int ResNotBtName, final Context context, final Class<?> cls, int iconId) {
        builder.setTitle(Restitle);

        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {
                // Handles only Bitmap data in an ImageView; returning false hands every other view
                // and data pair back to SimpleAdapter's default binding.
                if (view instanceof ImageView && data instanceof Bitmap) {
                    ImageView iv = (ImageView) view;
                    iv.setImageBitmap((Bitmap) data);
                    return true;
                }
                return false;
            }
        });

        builder.setNeutralButton(ResBtName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts cls from the context passed in, which may differ from this instance's
                // context.
                Intent intent = new Intent(context, cls);
                context.startActivity(intent);
            }
        });

        // With a null listener, tapping a row runs no code.
        builder.setAdapter(adapter, null);

        return builder.create();

    }

    /**
     * Reuses the single alert, so each call overwrites the title, message and buttons set by the
     * previous call.
     */
    public void showSingleContinueDialog(String title, String msg, String btName, String notBtName, int iconId) {

        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setIcon(iconId);

        // Positive slot: finishes the Activity this DialogHint was made with. Negative slot: cancels
        // only this dialog.
        alertDialog.setButton(btName, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int whichButton) {

                ((Activity) context).finish();
            }
        });

        alertDialog.setButton2(notBtName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Returns the dialog unshown; its button has no listener, so pressing it only closes the
     * dialog and the Activity keeps running.
     */
    public static AlertDialog getDialogNotFinish(Context context, String title, String msg, String btName, int iconId) {

        AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setIcon(iconId);

        b.setPositiveButton(btName, null);

        return b.create();
    }

}
