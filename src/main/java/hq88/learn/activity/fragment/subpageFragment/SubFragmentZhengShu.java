/*
 * Shows the user's certificates in a pull-to-refresh list. The list is read from an
 * application-wide holder in AppLearn. When that holder already has entries, the adapter is simply
 * refreshed; otherwise AsyncZhengShuTask posts a request and, on code 1000, stores a list with
 * type "1" certificates moved to the front and refreshes the adapter. Pulling down the header
 * repeats the request, while the footer only reports that there are no more certificates.
 */
package hq88.learn.activity.fragment.subpageFragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.ActivityPlanDetails;
import hq88.learn.activity.fragment.FragmentBase;
import hq88.learn.adapter.ZhengShuAdapter;
import hq88.learn.model.ZhengShuItem;
import hq88.learn.model.ZhengShuModel;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;
import hq88.learn.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的证书
 */
public class SubFragmentZhengShu extends FragmentBase {

    private View view;
    private PullToRefreshView main_pull_refresh_view;// 刷新界面
    private ListView lv_zhengshu_list;// 证书列表
    private ZhengShuAdapter adapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // fragment对应的view
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.subfragment_zhengshu, null);
        // 创建进度条
        CustomProgressDialog.createDialog(getActivity(), null, true);

        setViews();
        setListeners();

        // The shared holder in AppLearn outlives this fragment, so a recreated view reuses the
        // certificates loaded earlier instead of posting again.
        int ZS_sum = AppLearn.getInstance().getZhengShuInfos().size();
        CustomProgressDialog.dismissProgressDialog();
        if (ZS_sum > 0) {// 如果有缓存数据
            adapter.updata();
            CustomProgressDialog.dismissProgressDialog();
        } else {
            // 控件初始化完毕之后 网络获取 我的证书数据 联网数据
            new AsyncZhengShuTask().execute();
        }

        return view;

    }

    private void setListeners() {
        // 查看证书详情事件
        lv_zhengshu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item is cast to ZhengShuItem because the adapter's getList result is used
                // without a typed element.
                ZhengShuItem _Info = (ZhengShuItem) adapter.getList().get(position);
                Intent _Intent = new Intent();
                _Intent.setClass(getActivity(), ActivityPlanDetails.class);
                _Intent.putExtra("pageType", "zhengShu");
                _Intent.putExtra("certificateUuid", _Info.getUuid());
                _Intent.putExtra("type", _Info.getType());
                startActivity(_Intent);
            }
        });

        // A header pull posts the full request again and replaces the stored list. completion is
        // signalled in onPostExecute.
        main_pull_refresh_view
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

                    @Override
                    public void onHeaderRefresh(PullToRefreshView view) {
                        new AsyncZhengShuTask().execute();
                    }
                });

        // Certificates are not paged, so the footer refresh only shows a message and completes at
        // once.
        main_pull_refresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                Toast.makeText(getActivity(), "没有更多证书了", 2000).show();
                main_pull_refresh_view.onFooterRefreshComplete();
            }
        });
    }

    // 初始化 控件
    private void setViews() {
        lv_zhengshu_list = (ListView) view.findViewById(R.id.lv_zhengshu_list);
        main_pull_refresh_view = (PullToRefreshView) view
                .findViewById(R.id.main_pull_refresh_view);

        // 初始化 证书列表数据
        adapter = new ZhengShuAdapter(getActivity());
        lv_zhengshu_list.setAdapter(adapter);
        // 设置下拉刷新参数
        main_pull_refresh_view.setUpdataBackground();
        // setIsUpdataUp(true) is set on the pull-to-refresh view together with its background when
        // the list is first set up.
        main_pull_refresh_view.setIsUpdataUp(true);

    }

    public void onPause() {
        super.onPause();
    }

    // 执行第二次操作
    public int secondaryAction(int flag) {
        // Only case 1 is handled, which matches the argument this fragment's task passes to
        // secondaryLogin.
        switch (flag) {

            case 1: {// 获取证书
                new AsyncZhengShuTask().execute();
                break;
            }
            default:
                break;
        }
        return 0;
    }

    // 异步获取证书
    private final class AsyncZhengShuTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                // 存放请求参数
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uuid", pref.getString("uuid", ""));
                map.put("ticket", pref.getString("ticket", ""));
                List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramsPairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }
                }

                // 返回数据
                result = SimpleClient.doPost(
                        AppLearn.getInstance().getApiHead()
                                + getString(R.string.zhengshu_url),
                        paramsPairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is null both when the post throws and when the client returns nothing,
            // and onPostExecute shows the connection toast in either case.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                if (result != null) {
                    ZhengShuModel _result = JsonUtil.parseZhengShu(result);
                    ArrayList<ZhengShuItem> px_list = _result.getList();
                    ArrayList<ZhengShuItem> sortedList = new ArrayList<ZhengShuItem>();

                    // 置顶 type为1的
                    int k = 0;
                    // Type "1" items are inserted at index k, which keeps them in their original
                    // order at the front. For example, types A:0, B:1, C:0, D:1 give [B], [B,A],
                    // [B,A,C], then D goes in at index 1, giving [B,D,A,C].
                    for (int i = 0; i < px_list.size(); i++) {

                        // Calling equals on the literal means an item with a null type is treated
                        // as an ordinary certificate.
                        if ("1".equals(px_list.get(i).getType())) { // 认证证书（置顶）
                            sortedList.add(k, px_list.get(i));

                            k++;
                        } else { // 普通证书
                            sortedList.add(px_list.get(i));

                        }

                    }

                    // Sorting is done before the code is checked, but the list is stored only on
                    // 1000, so other codes leave the holder and the list unchanged.
                    if (_result.getCode() == 1000) {
                        // The sorted list is stored in the holder before updata is called, and the
                        // cache check in onCreateView reads the same holder.
                        AppLearn.getInstance().setZhengShuInfos(sortedList);
                        adapter.updata();
                        CustomProgressDialog.dismissProgressDialog();

                    } else if (_result.getCode() == 1004) { // 认证过期，要重新登录
                        secondaryLogin(1);
                    }
                } else {
                    Toast.makeText(
                            getActivity().getApplicationContext(),
                            "链接服务器失败！", Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The header refresh is completed and the dialog dismissed after every reply,
            // including failures and exceptions, so the pull indicator never stays open.
            main_pull_refresh_view.onHeaderRefreshComplete();// 刷新处理event事件结束
            CustomProgressDialog.dismissProgressDialog();

        }

    }

}
