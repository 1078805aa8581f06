/*
 * Shows a course page built from two grids: course series and a paged list of general courses.
 * Before any network reply arrives, both grids are filled from JSON strings cached in pref. Three
 * AsyncTask subclasses then post form parameters through SimpleClient, parse the reply with
 * JsonUtil and, on code 1000, rebuild or extend the adapters. A code of 1004 hands off to
 * secondaryLogin, and secondaryAction lets the same requests be started again by number. The
 * fields pageNo, totalPages and isLoadingCourse are shared by the "more" button and the
 * general-course task, and together they drive the paging.
 */
package hq88.learn.activity.fragment.subpageFragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.ActivityCourseDetail;
import hq88.learn.activity.ActivityCourseSet;
import hq88.learn.activity.ActivitySetting;
import hq88.learn.activity.ActivityUpdateDialog;
import hq88.learn.activity.ActivityUpdateDialogForce;
import hq88.learn.activity.fragment.FragmentBase;
import hq88.learn.adapter.AdapterCourseType;
import hq88.learn.adapter.AdapterHomePageCourse;
import hq88.learn.model.CourseInfo;
import hq88.learn.model.ModelUpdateInfo;
import hq88.learn.model.UniversalCourse;
import hq88.learn.model.ZhubaoCourseType;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 个人课程
 */

public class SubFragmentKeCheng extends FragmentBase {

    private TextView tv_get_more; // 获取更多
    private GridView gv_menu; // 课程系列
    private GridView gv_course_content;// 通用课程
    private TextView tv_list_type; // 课程列表标题
    private TextView tv_list_type_1; // 公用的 列表标题
    private View view;
    private AdapterCourseType adapterCourseType;// 课程系列
    private AdapterHomePageCourse adapterHomePageCourse;// 通用课程
    private List<Integer> listCourse;
    private ScrollView sv_root;
    /**
     * Page requested by the next AsyncUniversalCourseTask run; it is reset to 1 for the first load
     * and only incremented by the "more" button.
     */
    private int pageNo = 1;// 当前页
    /**
     * Set only from a page-1 reply, so it stays 0 until the first page succeeds.
     */
    private int totalPages;// 总页数
    /**
     * Set to true before each general-course request and cleared at the start of that task's
     * onPostExecute, so clicks on "more" made in between are ignored.
     */
    private boolean isLoadingCourse;// 是否正在加载课程 不想重复加载数据

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update check runs only when the application flag asks for it, and it runs here in
        // onCreate rather than per view, so recreating the view does not repeat it.
        if (AppLearn.getInstance().getIsHintUpdate()) {
            new AsyncUpdateTask().execute();
        }
    }

    // fragment对应的view
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // setView must run before setListeners and loadInitUI, because both use the widget fields
        // it assigns.
        view = inflater.inflate(R.layout.subfragment_kecheng, null);
        setView();
        setListeners();
        // Cached JSON is shown first, so the grids have content while the requests below are in
        // flight; an empty default skips that grid.
        loadInitUI(pref.getString("data_subfragment_kecheng_menu", ""),
                pref.getString("data_subfragment_kecheng_course", ""));
        // ***请求网络****
        // 获取课程系列
        new AsyncMainTask().execute();
        // 获取通用课程
        isLoadingCourse = true;
        pageNo = 1;
        new AsyncUniversalCourseTask().execute();

        return view;
    }

    // 重写对应的onActivityCreated来绑定数据
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindData();
    }

    private void setListeners() {
        tv_get_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 正在加载时忽略重复点击
                if (!isLoadingCourse) {
                    // Example with totalPages 3: clicks move pageNo to 2 and then 3, and the third
                    // click shows "没有更多了". If the first page failed, totalPages is still 0, so 1
                    // >= 0 also ends here.
                    if (pageNo >= totalPages) {
                        Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT)
                                .show();
                        tv_get_more.setText("没有更多了");
                    } else {
                        // pageNo is incremented before the task starts because doInBackground
                        // reads the field to build the pageNo parameter.
                        ++pageNo;
                        isLoadingCourse = true;
                        tv_get_more.setText("正在获取...");
                        new AsyncUniversalCourseTask().execute();
                    }
                }
            }
        });

        // 为某个课程系列添加监听 点击后跳到某个课程系列
        gv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent _Intent = new Intent(getActivity(),
                        ActivityCourseSet.class);
                // The typeCode and typeName come from the clicked position in the adapter's
                // current list, which was built from the cache or from the latest successful
                // reply.
                _Intent.putExtra(
                        "typeCode",
                        adapterCourseType
                                .getList().get(position).getTypeCode());
                _Intent.putExtra(
                        "typeName",
                        adapterCourseType
                                .getList().get(position).getTypeName());
                getActivity().startActivity(_Intent);

            }
        });

        // 某个通用课程点击后的事件
        gv_course_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 先找到存储的这些信息 传过去
                CourseInfo _Info = adapterHomePageCourse.getList().get(
                        position);

                Intent _Intent = new Intent();
                _Intent.setClass(getActivity(), ActivityCourseDetail.class);
                _Intent.putExtra("courseUuid", _Info.getCourseUuid());
                _Intent.putExtra("isExam", _Info.getIsExam());
                _Intent.putExtra("courseName", _Info.getCourseName());
                // isCompany is turned into a String by concatenation, while the other extras keep
                // the types their getters return.
                _Intent.putExtra("isCompany", _Info.getIsCompany() + "");
                _Intent.putExtra("courseImagePath", _Info.getImagePath());
                _Intent.putExtra("score", _Info.getScore());
                _Intent.putExtra("flag", "course");
                startActivity(_Intent);

            }
        });

    }

    /**
     * 初始化界面 控件
     */
    private void setView() {
        tv_get_more = (TextView) view.findViewById(R.id.tv_get_more);
        gv_menu = (GridView) view.findViewById(R.id.gv_menu);
        gv_course_content = (GridView) view.findViewById(R.id.gv_course_content);

        sv_root = (ScrollView) view.findViewById(R.id.sv_root);
        tv_list_type = (TextView) view.findViewById(R.id.tv_list_type);
        tv_list_type_1 = (TextView) view.findViewById(R.id.tv_list_type_1);

    }

    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void bindData() {
    }

    /**
     * 用缓存的数据初始化课程系列和通用课程列表
     */
    @SuppressWarnings("unchecked")
    private void loadInitUI(String data1, String data2) {

        // Each branch builds a new adapter, so the network reply that arrives later replaces these
        // cached lists rather than merging with them.
        ZhubaoCourseType zhubaoCourseType = null;
        if (!TextUtils.isEmpty(data1)) {
            zhubaoCourseType = JsonUtil.parseZhubaoCourseTypeInfo(data1);
            tv_list_type.setText(zhubaoCourseType.getListName());
            adapterCourseType = new AdapterCourseType(getActivity(),
                    zhubaoCourseType.getList());
            gv_menu.setAdapter(adapterCourseType);
        }

        if (!TextUtils.isEmpty(data2)) {
            UniversalCourse universalCourse = null;
            universalCourse = JsonUtil.parseUniversalCourseInfo(data2);
            tv_list_type_1.setText(universalCourse.getListName());
            adapterHomePageCourse = new AdapterHomePageCourse(getActivity(),
                    universalCourse.getList());
            gv_course_content.setAdapter(adapterHomePageCourse);

        }
    }

    /**
     * 打开指定Activity
     *
     * @param pClass
     * @param flag
     */
    protected void openActivity(Class<?> pClass, String flag) {
        // The flag travels as the "activity" extra; deal passes the server message through it to
        // the update dialogs.
        Intent _Intent = new Intent();
        _Intent.setClass(getActivity(), pClass);
        _Intent.putExtra("activity", flag);
        startActivity(_Intent);
    }

    /**
     * 判断是否需要更新
     *
     * @param updateInfo
     */
    protected void deal(ModelUpdateInfo updateInfo) {
        // Version strings are compared part by part as in the settings screen, so a server low
        // version of "2.2.0" above "2.1.0" forces an update.
        long current_v = ActivitySetting.versionOf(getPackageInfo().versionName);
        long low_v = 0;
        long high_v = 0;
        try {
            // If getLowVersion fails to parse, the next line is skipped, so high_v also stays 0
            // and the code falls back to the 0 bounds.
            low_v = ActivitySetting.versionOf(updateInfo.getLowVersion());
            high_v = ActivitySetting.versionOf(updateInfo.getHighVersion());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The forced check comes first, so a version below both bounds opens only the forced
        // dialog. For example, with current 2.1.0, low 2.2.0 and high 2.3.0, the forced dialog
        // opens; with current 2.2.0, the optional one opens.
        if (current_v < low_v) {
            // 强制更新
            openActivity(ActivityUpdateDialogForce.class,
                    updateInfo.getMessage());
        } else if (current_v < high_v) {
            // 弹出更新提示框
            openActivity(ActivityUpdateDialog.class, updateInfo.getMessage());
        }

    }

    /**
     * 获取applicationInfo的信息
     *
     * @return 返回PackageInfo对象
     */
    private PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        // An empty PackageInfo is returned when the lookup fails, so callers never get null. Its
        // versionName is null, and the update request then sends the text "null".
        if (info == null) {
            info = new PackageInfo();
        }
        return info;
    }

    /**
     * 执行第二次操作
     *
     * @param flag
     * @return
     */
    public int secondaryAction(int flag) {
        // The case numbers match the arguments the tasks pass to secondaryLogin: 0 for course
        // series, 1 for general courses and 2 for the update check. Case 1 reuses the current
        // pageNo instead of resetting it.
        switch (flag) {
            case 0: {
                // 获取课程系列
                new AsyncMainTask().execute();
                break;
            }
            case 1: {
                // 获取通用课程
                new AsyncUniversalCourseTask().execute();
                break;
            }
            case 2: {
                // 获取升级信息
                new AsyncUpdateTask().execute();
                break;
            }
            default:
                break;
        }
        // The return value is always 0.
        return 0;
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * 主线程 异步获取完之后要刷新UI 获取课程系列
     */
    private final class AsyncMainTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            String _Result = null;
            try {
                // The parameters go into a HashMap, so the order of the pairs in the posted body
                // follows HashMap iteration and not insertion order.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uuid", pref.getString("uuid", ""));
                map.put("ticket", pref.getString("ticket", ""));
                // parentCode is always sent as an empty string.
                map.put("parentCode", "");
                List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramsPairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }
                }
                // 返回数据
                _Result = SimpleClient.doPost(AppLearn.getInstance()
                        .getApiHead() + getString(R.string.course_hottypelist),
                        paramsPairs);
                Log.i("learnlog", "返回课程系列  " + _Result);
                return _Result;
            } catch (Exception e) {

                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    ZhubaoCourseType zhubaoCourseType = JsonUtil
                            .parseZhubaoCourseTypeInfo(result);
                    // Only a 1000 reply is cached, so the next loadInitUI shows the last
                    // successful list rather than an error body.
                    if (zhubaoCourseType.getCode() == 1000) {
                        pref.edit()
                                .putString("data_subfragment_kecheng_menu",
                                        result).commit();
                        tv_list_type.setText(zhubaoCourseType.getListName());
                        adapterCourseType = new AdapterCourseType(
                                getActivity(), zhubaoCourseType.getList());
                        gv_menu.setAdapter(adapterCourseType);
                    } else if (zhubaoCourseType.getCode() == 1004) {
                        // The argument 0 matches the secondaryAction case that repeats this
                        // course-series request.
                        secondaryLogin(0);
                    } else {
                        Toast.makeText(getActivity(), "请求服务器失败，请重新登录！",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 销毁进度条
            CustomProgressDialog.dismissProgressDialog();

        }

    }


    /**
     * 异步获取能力提升通用课程
     */
    private final class AsyncUniversalCourseTask extends
            AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String _Result = null;
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uuid", pref.getString("uuid", ""));
                map.put("ticket", pref.getString("ticket", ""));
                // pageNo is read here on the background thread at the moment the task runs, so it
                // reflects the increment made by the click handler just before.
                map.put("pageNo", pageNo + "");
                map.put("abilityUuid", "");
                List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramsPairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }
                }
                // 返回数据
                _Result = SimpleClient.doPost(AppLearn.getInstance()
                                .getApiHead() + getString(R.string.index_courseAbilityList),
                        paramsPairs);
                Log.i("learnlog", "能力提升通用课程 " + _Result);
                return _Result;
            } catch (Exception e) {

                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The flag is cleared before parsing, so a parse exception or an error code still
                // lets the user tap "more" again.
                isLoadingCourse = false;

                if (result != null) {
                    UniversalCourse universalCourse = null;
                    universalCourse = JsonUtil.parseUniversalCourseInfo(result);
                    if (universalCourse.getCode() == 1000) {
                        // Page 1 replaces the adapter and the cache and sets totalPages. Later
                        // pages append to the existing adapter, so only the first page is ever
                        // cached.
                        if (pageNo == 1) {// 第一次
                            pref.edit()
                                    .putString("data_subfragment_kecheng_course",
                                            result).commit();
                            totalPages = universalCourse.getTotalPages();
                            tv_list_type_1.setText(universalCourse.getListName());
                            adapterHomePageCourse = new AdapterHomePageCourse(
                                    getActivity(), universalCourse.getList());
                            gv_course_content.setAdapter(adapterHomePageCourse);
                        } else {
                            // addList is followed by notifyDataSetChanged so the grid redraws with
                            // the appended items.
                            adapterHomePageCourse.addList(universalCourse
                                    .getList());
                            adapterHomePageCourse.notifyDataSetChanged();

                        }

                    } else if (universalCourse.getCode() == 1004) {
                        // The argument 1 matches the secondaryAction case that repeats this
                        // general-course request.
                        secondaryLogin(1);
                    } else {
                        Toast.makeText(getActivity(), "请求服务器失败，请重新登录！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 销毁进度条
            CustomProgressDialog.dismissProgressDialog();
            // The button text is reset after every reply, whether it succeeded or failed.
            tv_get_more.setText("点击获取更多");

        }

    }

    /**
     * 主线程 异步获取完之后要刷新UI 获取升级信息
     */
    private final class AsyncUpdateTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String _Result = null;
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                // This request sends a fixed clientType and the installed versionName, not the
                // uuid and ticket that the other tasks send.
                map.put("clientType", "eben");
                map.put("appVersion", getPackageInfo().versionName + "");
                // 存放请求参数
                List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramsPairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }
                }
                // 返回数据
                _Result = SimpleClient.doPost(getString(R.string.update_url),

                        paramsPairs);
                return _Result;
            } catch (Exception e) {

                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    ModelUpdateInfo _Info = JsonUtil.parseUpdateJson(result);
                    // The download URL is stored before the code is checked, so it is saved even
                    // when the code is neither 1000 nor 1004.
                    AppLearn.getInstance()
                            .setUpdateUrl(_Info.getDownloadUrl());
                    if (_Info.getCode() == 1000) {
                        deal(_Info);
                    } else if (_Info.getCode() == 1004) {
                        // The argument 2 matches the secondaryAction case that repeats this update
                        // check.
                        secondaryLogin(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 销毁进度条
            CustomProgressDialog.dismissProgressDialog();

        }

    }

}
