/*
 * Shows a web page in a WebView, with the query parameter institutionType set to "1" in onCreate.
 * onCreateView opens a progress dialog and inflates the layout that holds the WebView. onResume
 * maps the application's learn-page code onto the institution type and then calls the base class's
 * secondaryLogin with 0. secondaryAction, a hook overridden from the base class, builds the URL
 * from the API head, a string resource, and the uuid and ticket read from pref. It then syncs
 * cookies for that URL, loads it and dismisses the dialog; institutionType is the state shared
 * between onResume and secondaryAction.
 */
package hq88.learn.activity.fragment.subpageFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.fragment.FragmentBase;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;

public class SubFragmentZhiDu extends FragmentBase {
    private WebView mWebView;
    private AppLearn mApplearn;
    private Context mContext;
    /**
     * Sent as the institutionType query value; reset to "1" in every onCreate and changed only
     * when onResume sees a recognised code.
     */
    private String institutionType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplearn = AppLearn.getInstance();
        mContext = getActivity();
        institutionType = "1";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CustomProgressDialog.createDialog(getActivity(), null, true);

        View view = inflater.inflate(R.layout.subfragment_zhidu, null);
        mWebView = (WebView) view.findViewById(R.id.wv_zhidu);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // page codes 11..14 select institution types 1..4
        String page_content = mApplearn.getLearnPageUpdata();
        // A null code or any code outside 11 to 14 keeps the previous type, e.g. "12" sets "2"
        // while "15" leaves whatever was set before.
        if (page_content != null) {
            if (page_content.equals("11")) {
                institutionType = "1";
            } else if (page_content.equals("12")) {
                institutionType = "2";
            } else if (page_content.equals("13")) {
                institutionType = "3";
            } else if (page_content.equals("14")) {
                institutionType = "4";
            }
        }
        // institutionType is already settled when this base-class call runs.
        super.secondaryLogin(0);
    }

    @Override
    public int secondaryAction(int flag) {
        try {
            // With type "3" the URL ends in "&institutionType=3"; if the uuid or ticket preference
            // is missing, its "" default puts an empty value in the query.
            String zhiduUri = AppLearn.getInstance().getApiHead() + getString(R.string.zhidu_url) + "?uuid="
                    + pref.getString("uuid", "") + "&ticket=" + pref.getString("ticket", "") + "&institutionType="
                    + institutionType;
            // Cookie sync for the URL is done before loadUrl, so it comes before the WebView's
            // request.
            SimpleClient.synCookies(mContext, zhiduUri);
            mWebView.loadUrl(zhiduUri);

            // Closes the dialog opened in onCreateView once loading has been requested; if an
            // earlier step throws, the catch only prints the stack trace and the method still
            // returns 0.
            CustomProgressDialog.dismissProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
