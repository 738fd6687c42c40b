/*
 * Shows a paged, pull-to-refresh list of contact entries from the customer select endpoint with
 * type "2", and hands the tapped entry back to the calling activity. initView builds the contacts
 * list and the adapter. getStaffList fills that list one page at a time from the response. onLoad,
 * called by the adapter for more rows, requests the page in currentPage. The list begins with a
 * pick-nothing row, keeps the earlier choice near the top, and ends with an empty placeholder row
 * while another page exists.
 */
package com.brasatia.qiyifinance.ledger;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.brasatia.qiyifinance.adapter.ContactCompanyAdapter;
import com.brasatia.qiyifinance.activity.home.IncreaseEquityAty;
import com.brasatia.qiyifinance.base.BaseFragment;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.ContactCompanyBean;
import com.brasatia.qiyifinance.bean.ContactCompanyListBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class StaffFragment extends BaseFragment implements ContactCompanyAdapter.LoadListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ContactCompanyAdapter adapter;
    private List<ContactCompanyBean> contacts;
    /**
     * Page requested by the next load-more. It moves to pageNum + 1 only when the server reports
     * more pages, and it is reset to 1 whenever page 1 is requested.
     */
    private int currentPage = 1;
    /**
     * Id of the entry chosen before, set through setLastId. Its row is moved out of page order to
     * sit near the top.
     */
    private String lastId;

    @Override
    public void initData() {
        initLayout(R.layout.normal_user_fragment);
        getStaffList(1);
    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onLoad() {
        // No page arithmetic is needed here, because currentPage already points at the next page.
        getStaffList(currentPage);
    }

    public void setLastId(String id) {
        lastId = id;
    }

    /**
     * Page 1 replaces the list and later pages extend it. Example: page 1 returns P, Q, R, P
     * matches lastId, and a next page exists. The list becomes the pick-nothing row, P, Q, R, then
     * a placeholder, and currentPage becomes 2.
     */
    public void getStaffList(final int pageNum) {
        // A first-page request resets paging, so an earlier load-more position is forgotten.
        if (pageNum == 1) {
            currentPage = 1;
        }
        //实例化Map类
        Map<String,String> params = new HashMap<>();
        params.put("type","2");//添加内容
        params.put("currentPage",pageNum+"");//添加内容
        //请求路径
        String url = "https://api.example/management/customer/select";
        //进行请求
        HttpUtils.post(getActivity(), params, url, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // The spinner is stopped on both paths, so a swipe refresh always ends.
                refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                refreshLayout.setRefreshing(false);
                // Only the code is read from the base bean; the list bean is parsed for code 0
                // alone.
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (bean.getCode()) {
                    case 0:
                        ContactCompanyListBean contactCompanyListBean = JsonUtils.getModle(response, ContactCompanyListBean.class);
                        if (contactCompanyListBean != null) {
                            if (pageNum == 1) {
                                // For a later page, the trailing load-more placeholder is removed
                                // before new rows are appended.
                                contacts.clear();
                            } else {
                                //移除末尾加载更多的占位项
                                contacts.remove(contacts.size() - 1);
                            }

                            // A page with no rows adds nothing, including the pick-nothing row, so
                            // an empty first page gives an empty list apart from a possible
                            // placeholder.
                            if (contactCompanyListBean.getData().getDataList() != null && contactCompanyListBean.getData().getDataList().size() > 0) {
                                //上次选中的项放在最前面
                                ContactCompanyBean lastBean = null;
                                for (ContactCompanyBean sbean : contactCompanyListBean.getData().getDataList()) {
                                    // Once lastId is set, each entry's id must be non-null,
                                    // because equals is called on it.
                                    if (lastId != null && sbean.getCustomer_supplier_id().equals(lastId)) {
                                        lastBean = sbean;
                                    } else {
                                        contacts.add(sbean);
                                    }
                                }
                                // On page 1 the earlier choice lands at index 0 and shifts to
                                // index 1 when the pick-nothing row is inserted. On a later page
                                // it is placed at index 1 directly.
                                if (lastBean != null)
                                    contacts.add(pageNum == 1 ? 0 : 1, lastBean);
                                // The row with id -1 lets the user pick nothing. It is inserted
                                // last at index 0 of the first page, so it sits above the previous
                                // choice.
                                ContactCompanyBean noBean = new ContactCompanyBean();
                                noBean.setCustomer_supplier_id("-1");
                                noBean.setLinkman("不选择");
                                if (pageNum == 1) contacts.add(0, noBean);
                            }

                            // The placeholder goes in after the real rows so that it stays last,
                            // as the next page's removal step expects.
                            if (contactCompanyListBean.getData().getPageInfo() != null && contactCompanyListBean.getData().getPageInfo().isHasNextPage()) {
                                currentPage = pageNum + 1;
                                //空项作为加载更多的占位
                                contacts.add(new ContactCompanyBean());
                            }
                            // A single full adapter refresh reflects every change made above.
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    // For code 101 the stored token is blanked, every activity on the stack is
                    // finished, and the login screen is started.
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", getActivity());
                        LoginPreferences.getInstance(getActivity().getApplicationContext()).setBtokenId("");
                        Intent intent2 = new Intent(getActivity(), LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        getActivity().startActivity(intent2);
                        break;
                    default:
                        // Any other code shows the server's message and keeps the list unchanged.
                        Toast.makeText(getContext(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    public void initView() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_normal_user_swipe_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_normal_user_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter works on this same list, so the response handler edits it in place and then
        // notifies the adapter.
        contacts = new ArrayList<ContactCompanyBean>();
        adapter = new ContactCompanyAdapter(getActivity(), contacts, this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh always starts again from page 1.
                getStaffList(1);
            }
        });

        //点击事件
        adapter.setOnItemClickListener(new ContactCompanyAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), IncreaseEquityAty.class);
                // The row is found by position in contacts, so the pick-nothing row with id -1 can
                // be returned too. It goes back under the StaffBean key along with this fragment's
                // name.
                intent.putExtra("StaffBean", contacts.get(position));
                intent.putExtra("fragment", "StaffFragment");
                // The activity is finished right after its result is set, returning control to its
                // caller.
                getActivity().setResult(1008, intent);
                getActivity().finish();
            }
        });
    }
}
