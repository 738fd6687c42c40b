/*
 * Shows one ledger list, picked by the constructor's type, as a paged RecyclerView: detail lists
 * for types 1 to 4 and summary lists for types 5 and 6. Filters are kept in fields and reused each
 * time pull-to-refresh, the adapter's load-more footer (through onLoad), onResume or setSchText
 * triggers getHttpMsg or getHttpMsgForSummary. These methods build the query URL, parse the JSON
 * reply and fill detailList or summaryList, and they share currentPage. Tapping a detail row
 * stores its position in selectedIndex and opens a bottom popup whose entries start other screens
 * for that row. A reply with code 101 clears the login token and returns to the login screen.
 */
package com.brasatia.qiyifinance.ledger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.activity.account.AccountDetailedAty;
import com.brasatia.qiyifinance.activity.home.ContactDetailsAty;
import com.brasatia.qiyifinance.activity.home.HedgingAty;
import com.brasatia.qiyifinance.activity.home.ReceivablesDetailedAty;
import com.brasatia.qiyifinance.activity.home.VerificationAty;
import com.brasatia.qiyifinance.activity.home.WriteOffDetailAty;
import com.brasatia.qiyifinance.activity.main.RecordAty;
import com.brasatia.qiyifinance.activity.main.RecordZhuanAty;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseFragment;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.bean.AccountDetailListBean;
import com.brasatia.qiyifinance.bean.SummaryBean;
import com.brasatia.qiyifinance.callback.LoadListener;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 账目明细
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class AccountDetailFragment extends BaseFragment implements View.OnClickListener, LoadListener {

    // 列表类型：1-4 为明细列表，5、6 为汇总列表
    private int listType = 0;
    // 为 0 或 1 时 onResume 重新请求明细列表
    private int viewMode;

    // Built once in setupPopup and reused. It fills the screen and is focusable, so a tap outside
    // its rows still reaches the popup.
    private PopupWindow popupWindow;

    // 弹出窗布局控件
    private LinearLayout receivableGroup;
    // Each of the four groups holds the menu for one list type; setupPopup shows only the group
    // for listType.
    private LinearLayout receivedGroup;
    private LinearLayout copeWithGroup;
    private LinearLayout paidGroup;
    private RelativeLayout detailLayout;
    private RelativeLayout payableHedgingLayout;
    private RelativeLayout receivablesDetailedLayout;
    private RelativeLayout transferLayout;
    private RelativeLayout returnLayout;
    private RelativeLayout verificationLayout;
    private RelativeLayout receivableDetailedLayout;
    private RelativeLayout writeOffLayout;
    private RelativeLayout hedgingPayableLayout;
    private RelativeLayout transferIncomeLayout;
    private RelativeLayout receivableDetailLayout;
    private RelativeLayout receivableRecordLayout;
    private RelativeLayout paySettleLayout;
    private RelativeLayout payVerificationLayout;
    private RelativeLayout payDetailLayout;
    private RelativeLayout payWriteOffLayout;

    // 其他布局控件
    private RelativeLayout contentLayout;
    // Dimming overlay under the popup. It fades in in showTypePop and fades out in the popup's
    // dismiss listener, so every way of closing the popup also clears it.
    private View shadowView;
    private TextView totalText;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    // Created in initView. Both request callbacks use it, so no request may complete before
    // initView has run.
    private DetailListAdapter adapter;
    private RelativeLayout emptyLayout;
    private LayoutInflater inflater;

    // 查询条件
    private String queryType = "0";
    // Filter values set by setSchText. The date, remark, staff, project and department fields
    // reach the URL only when queryType is "1".
    private String beginDate = "";
    private String endDate = "";
    private String remark = "";
    private String staffId = "";
    private String projectId = "";
    private String departmentId = "";
    private String customerSupplierId = "";
    private String square = "";

    // Detail rows for types 1 to 4. While the server reports a next page, the last entry is an
    // empty AccountDetailBean that the adapter draws as the load-more footer.
    private List<AccountDetailBean> detailList;
    // Summary rows for types 5 and 6. They use the same trailing-footer scheme as detailList.
    private List<SummaryBean.DataListEntity> summaryList;

    // Position of the last detail row tapped. The popup handlers in onClick read it, so it must be
    // set before the popup opens. The row click listeners in the adapter do this.
    private int selectedIndex = -1;
    // Next page to request, shared by both list requests. A refresh resets it to 1, and each reply
    // that reports hasNextPage adds one. Load-more leaves it as it is, so it asks for the page
    // that was prepared.
    private int currentPage = 1;
    // Last parsed replies, kept in fields so the callbacks can read the statistics after filling
    // the list.
    private AccountDetailListBean detailResponse;
    private SummaryBean summaryResponse;

    // type is the list type (1 to 6). viewType decides what onResume reloads. Both lists start
    // empty and are handed to the adapter in initView.
    @SuppressLint({"NewApi", "ValidFragment"})
    public AccountDetailFragment(int type, int viewType) {
        listType = type;
        viewMode = viewType;

        detailList = new ArrayList<>();
        summaryList = new ArrayList<>();
    }

    @Override
    public void initView() {
        // Views are looked up through getView(), so this must run after the fragment's view
        // exists.
        totalText = (TextView) getView().findViewById(R.id.txtv_total);
        contentLayout = (RelativeLayout) getView().findViewById(R.id.rl_layout);
        shadowView = getView().findViewById(R.id.v_shadow);
        emptyLayout = (RelativeLayout) getView().findViewById(R.id.rl_empty);
        inflater = LayoutInflater.from(getContext());

        // setupPopup uses the inflater set just above, so that assignment must come first.
        setupPopup();
        initData();

        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.fragment_payable_swipe_refresh_layout);
        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_payable_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        // Pull-to-refresh always passes operation 0, which resets paging to page 1 with the stored
        // filters. Summary type 5 maps to server type 1, and type 6 to server type 2.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                switch (listType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        getHttpMsg(listType, 0, queryType, beginDate, endDate, staffId, projectId, departmentId, customerSupplierId, remark, square);
                        break;
                    case 5:
                        getHttpMsgForSummary(1, 0, queryType, beginDate, endDate, customerSupplierId, square);
                        break;
                    case 6:
                        getHttpMsgForSummary(2, 0, queryType, beginDate, endDate, customerSupplierId, square);
                        break;
                }
            }
        });
        // The adapter gets the fragment as its LoadListener, so a tap on the footer calls onLoad
        // here.
        adapter = new DetailListAdapter(getContext(), detailList, summaryList, listType, this);
        recyclerView.setAdapter(adapter);
        // The spinner shows from the start and stays until a request callback turns it off.
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void initData() {
        // Only passes the layout to the base class. Building the views is done in initView.
        initLayout(R.layout.fragment_payable);
    }

    @Override
    public void onClick(View v) {
        // Each popup entry builds its own Intent for the row at selectedIndex and then falls
        // through to showTypePop. Because the popup is open at that point, that call closes it.
        Intent intent = new Intent();
        Bundle data = new Bundle();
        switch (v.getId()) {
            // 应收科目
            case R.id.rl_yfkdc:    // 付款对冲
                intent.setClass(getContext(), HedgingAty.class);
                intent.putExtra("type", 1);
                // The whole AccountDetailBean goes to the target screen as a Serializable extra
                // under "bean". The "type" extra tells HedgingAty which side: 1 here, 0 in the
                // payable case further down.
                data.putSerializable("bean", detailList.get(selectedIndex));
                intent.putExtras(data);
                getContext().startActivity(intent);
                break;
            case R.id.rl_zwzc:     // 账务转出
                intent.setClass(getContext(), RecordZhuanAty.class);
                // Each transfer entry sends RecordZhuanAty a different KEY_YSYF_TYPE value (16,
                // 18, 19 or 21) together with the row bean.
                intent.putExtra("KEY_YSYF_TYPE", 16);
                intent.putExtra("KEY_DETAIL_DATA", detailList.get(selectedIndex));
                intent.putExtras(data);
                getContext().startActivity(intent);
                break;
            case R.id.rl_ckxq:     // 查看详情
                // Rows whose detailType is "27" only get a toast. The early return skips
                // showTypePop, so the popup stays open. The same check is repeated for the other
                // three detail entries.
                if (detailList.get(selectedIndex).getDetailType().equals("27")) {
                    Toast.makeText(getActivity(), "请到web端查看或修改", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(getContext(), RecordAty.class);
                data.putSerializable("KEY_DETAIL_DATA", detailList.get(selectedIndex));
                intent.putExtras(data);
                getContext().startActivity(intent);
                break;
            case R.id.rl_skmx:     // 收款明细
                intent.setClass(getContext(), ReceivablesDetailedAty.class);
                // The list-detail screens get only the row's detailId under "pid", not the whole
                // bean.
                intent.putExtra("pid", detailList.get(selectedIndex).getDetailId());
                startActivity(intent);
                break;
            // 收益科目
            case R.id.rl_th:     // 退货
                intent.setClass(getContext(), RecordZhuanAty.class);
                intent.putExtra("KEY_YSYF_TYPE", 18);
                intent.putExtra("KEY_DETAIL_DATA", detailList.get(selectedIndex));
                intent.putExtras(data);
                getContext().startActivity(intent);
                break;
            case R.id.rl_hxysk:     // 核销应收款
                intent.setClass(getContext(), VerificationAty.class);
                data.putSerializable("bean", detailList.get(selectedIndex));
                // VerificationAty gets "type" 1 from the income group and 2 from the expense
                // group, together with the row bean.
                intent.putExtra("type", 1);
                intent.putExtras(data);
                startActivity(intent);
                break;
            case R.id.rl_yings_ckxq:     // 查看详情
                if (detailList.get(selectedIndex).getDetailType().equals("27")) {
                    Toast.makeText(getActivity(), "请到web端查看或修改", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(getContext(), RecordAty.class);
                data.putSerializable("KEY_DETAIL_DATA", detailList.get(selectedIndex));
                intent.putExtras(data);
                getContext().startActivity(intent);
                break;
            case R.id.rl_yingf_hxmx:     // 核销明细
                intent.setClass(getContext(), WriteOffDetailAty.class);
                intent.putExtra("pid", detailList.get(selectedIndex).getDetailId());
                startActivity(intent);
                break;
            // 应付科目
            case R.id.rl_yskdc:    // 收款对冲
                intent.setClass(getContext(), HedgingAty.class);
                // The same HedgingAty screen as the receivable menu, here with "type" 0.
                intent.putExtra("type", 0);
                data.putSerializable("bean", detailList.get(selectedIndex));
                intent.putExtras(data);
                getContext().startActivity(intent);
                break;
            case R.id.rl_zwsr:     // 账务收入
                intent.setClass(getContext(), RecordZhuanAty.class);
                intent.putExtra("KEY_YSYF_TYPE", 19);
                intent.putExtra("KEY_DETAIL_DATA", detailList.get(selectedIndex));
                intent.putExtras(data);
                getContext().startActivity(intent);
                break;
            case R.id.rl_ys_ckxq:     // 查看详情
                if (detailList.get(selectedIndex).getDetailType().equals("27")) {
                    Toast.makeText(getActivity(), "请到web端查看或修改", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(getContext(), RecordAty.class);
                data.putSerializable("KEY_DETAIL_DATA", detailList.get(selectedIndex));
                intent.putExtras(data);
                getContext().startActivity(intent);
                break;
            case R.id.rl_ys_skmx:     // 收款明细
                intent.setClass(getContext(), ReceivablesDetailedAty.class);
                intent.putExtra("pid", detailList.get(selectedIndex).getDetailId());
                startActivity(intent);
                break;
            // 支出科目
            case R.id.rl_yf_sh:
                intent.setClass(getContext(), RecordZhuanAty.class);
                intent.putExtra("KEY_YSYF_TYPE", 21);
                intent.putExtra("KEY_DETAIL_DATA", detailList.get(selectedIndex));
                intent.putExtras(data);
                getContext().startActivity(intent);
                break;
            case R.id.rl_yf_hxysk:     // 核销
                intent.setClass(getContext(), VerificationAty.class);
                data.putSerializable("bean", detailList.get(selectedIndex));
                intent.putExtra("type", 2);
                intent.putExtras(data);
                startActivity(intent);
                break;
            case R.id.rl_yf_ckxq:     // 查看详情
                if (detailList.get(selectedIndex).getDetailType().equals("27")) {
                    Toast.makeText(getActivity(), "请到web端查看或修改", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(getContext(), RecordAty.class);
                data.putSerializable("KEY_DETAIL_DATA", detailList.get(selectedIndex));
                intent.putExtras(data);
                getContext().startActivity(intent);
                break;
            case R.id.rl_yf_hxmx:     // 核销明细
                intent.setClass(getContext(), WriteOffDetailAty.class);
                intent.putExtra("pid", detailList.get(selectedIndex).getDetailId());
                startActivity(intent);
                break;
        }
        // Reached after any handled entry. It toggles the popup, so with the popup open it closes
        // it.
        showTypePop();
    }

    // Stores the filter for later refresh, load-more and resume calls, then queries from page 1.
    // Summary lists use only customerSupplierId and square.
    public void setSchText(String type, String start, String end, String details, String staffId, String projectId, String departmentId, String customerSupplierId, String square) {
        // Every filter field is overwritten, including ones the summary request ignores, so a
        // later refresh repeats exactly this query.
        queryType = type;
        beginDate = start;
        endDate = end;
        remark = details;
        this.staffId = staffId;
        this.projectId = projectId;
        this.departmentId = departmentId;
        this.customerSupplierId = customerSupplierId;
        this.square = square;
        // Operation 0 resets to page 1, so a new filter never adds rows to the old results.
        switch (listType) {
            case 1:
            case 2:
            case 3:
            case 4:
                // details is the remark. Every getHttpMsg call uses this same order.
                getHttpMsg(listType, 0, type, start, end, staffId, projectId, departmentId, customerSupplierId, details, square);
                break;
            case 5:
                getHttpMsgForSummary(1, 0, type, start, end, customerSupplierId, square);
                break;
            case 6:
                getHttpMsgForSummary(2, 0, type, start, end, customerSupplierId, square);
                break;
        }
    }

    @Override
    public void onLoad(String id) {
        // Called from the adapter's footer. The id argument is not used. Operation -1 keeps
        // currentPage, which the last reply already moved to the next page. Example: page 1
        // reported a next page, so currentPage is 2 and this call asks for page 2.
        switch (listType) {
            case 1:
            case 2:
            case 3:
            case 4:
                getHttpMsg(listType, -1, queryType, beginDate, endDate, staffId, projectId, departmentId, customerSupplierId, remark, square);
                break;
            case 5:
                getHttpMsgForSummary(1, -1, queryType, beginDate, endDate, customerSupplierId, square);
                break;
            case 6:
                getHttpMsgForSummary(2, -1, queryType, beginDate, endDate, customerSupplierId, square);
                break;
        }
    }

    @Override
    public void processingLogic() {
    }

    private void setupPopup() {
        // Inflated without a parent. The PopupWindow becomes its container.
        View popupView = inflater.inflate(R.layout.layout_classification, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The v_space area outside the menu closes the popup when tapped.
        popupView.findViewById(R.id.v_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setAnimationStyle(R.style.popup_anim_style);
        // The shadow is hidden here and not in showTypePop, so a close by back key, outside tap or
        // menu entry always clears it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });

        // All four groups are looked up once. The switch below shows one group and wires click
        // listeners only on that group's four rows, so onClick only receives ids of the current
        // type's menu.
        receivableGroup = (LinearLayout) popupView.findViewById(R.id.ll_receivable);
        receivedGroup = (LinearLayout) popupView.findViewById(R.id.ll_received);
        copeWithGroup = (LinearLayout) popupView.findViewById(R.id.ll_copewith);
        paidGroup = (LinearLayout) popupView.findViewById(R.id.ll_paid);

        switch (listType) {
            case 1:
                // 只显示应收分组
                receivableGroup.setVisibility(View.VISIBLE);
                receivedGroup.setVisibility(View.GONE);
                copeWithGroup.setVisibility(View.GONE);
                paidGroup.setVisibility(View.GONE);

                // Only the row views of the active group are looked up. The row fields of the
                // other groups stay null for this fragment.
                payableHedgingLayout = (RelativeLayout) popupView.findViewById(R.id.rl_yfkdc);
                transferLayout = (RelativeLayout) popupView.findViewById(R.id.rl_zwzc);
                detailLayout = (RelativeLayout) popupView.findViewById(R.id.rl_ckxq);
                receivablesDetailedLayout = (RelativeLayout) popupView.findViewById(R.id.rl_skmx);

                payableHedgingLayout.setOnClickListener(this);
                transferLayout.setOnClickListener(this);
                detailLayout.setOnClickListener(this);
                receivablesDetailedLayout.setOnClickListener(this);
                break;
            case 2:
                // 只显示收益分组
                receivableGroup.setVisibility(View.GONE);
                receivedGroup.setVisibility(View.VISIBLE);
                copeWithGroup.setVisibility(View.GONE);
                paidGroup.setVisibility(View.GONE);

                returnLayout = (RelativeLayout) popupView.findViewById(R.id.rl_th);
                verificationLayout = (RelativeLayout) popupView.findViewById(R.id.rl_hxysk);
                receivableDetailedLayout = (RelativeLayout) popupView.findViewById(R.id.rl_yings_ckxq);
                writeOffLayout = (RelativeLayout) popupView.findViewById(R.id.rl_yingf_hxmx);

                returnLayout.setOnClickListener(this);
                verificationLayout.setOnClickListener(this);
                receivableDetailedLayout.setOnClickListener(this);
                writeOffLayout.setOnClickListener(this);
                break;
            case 3:
                // 只显示应付分组
                receivableGroup.setVisibility(View.GONE);
                receivedGroup.setVisibility(View.GONE);
                copeWithGroup.setVisibility(View.VISIBLE);
                paidGroup.setVisibility(View.GONE);

                hedgingPayableLayout = (RelativeLayout) popupView.findViewById(R.id.rl_yskdc);
                transferIncomeLayout = (RelativeLayout) popupView.findViewById(R.id.rl_zwsr);
                receivableDetailLayout = (RelativeLayout) popupView.findViewById(R.id.rl_ys_ckxq);
                receivableRecordLayout = (RelativeLayout) popupView.findViewById(R.id.rl_ys_skmx);

                hedgingPayableLayout.setOnClickListener(this);
                transferIncomeLayout.setOnClickListener(this);
                receivableDetailLayout.setOnClickListener(this);
                receivableRecordLayout.setOnClickListener(this);
                break;
            case 4:
                // 只显示支出分组
                receivableGroup = (LinearLayout) popupView.findViewById(R.id.ll_receivable);
                receivedGroup = (LinearLayout) popupView.findViewById(R.id.ll_received);
                copeWithGroup = (LinearLayout) popupView.findViewById(R.id.ll_copewith);
                paidGroup = (LinearLayout) popupView.findViewById(R.id.ll_paid);
                receivableGroup.setVisibility(View.GONE);
                receivedGroup.setVisibility(View.GONE);
                copeWithGroup.setVisibility(View.GONE);
                paidGroup.setVisibility(View.VISIBLE);

                paySettleLayout = (RelativeLayout) popupView.findViewById(R.id.rl_yf_sh);
                payVerificationLayout = (RelativeLayout) popupView.findViewById(R.id.rl_yf_hxysk);
                payDetailLayout = (RelativeLayout) popupView.findViewById(R.id.rl_yf_ckxq);
                payWriteOffLayout = (RelativeLayout) popupView.findViewById(R.id.rl_yf_hxmx);

                paySettleLayout.setOnClickListener(this);
                payVerificationLayout.setOnClickListener(this);
                payDetailLayout.setOnClickListener(this);
                payWriteOffLayout.setOnClickListener(this);
                break;
        }
    }

    // 显示或关闭分类选择popWindow
    public void showTypePop() {
        // Tapping the same row again while the popup is open closes it instead of opening it a
        // second time.
        if (popupWindow.isShowing())
            popupWindow.dismiss();
        else {
            shadowView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popup_fadein));
            shadowView.setVisibility(View.VISIBLE);
            // The popup is anchored to contentLayout and opens from the bottom of the screen.
            popupWindow.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0); //显示popWindow
        }
    }

    // 获取对应类型HTTP数据
    public void getHttpMsg(int type, int operation, String queryType, String beginDate,
                           String endDate, String staffId, String projectId, String departmentId, String customerSupplierId, String remark, String square) {
        // Operation 0 starts over from page 1. Any other value (onLoad passes -1) requests the
        // stored currentPage.
        if (operation == 0) {
            currentPage = 1;
        }
        // Example: after a first page that reported hasNextPage, currentPage is 2 and the URL ends
        // in "?type=3&currentPage=2" for list type 3.
        String httpUrl = "https://api.ledger.example/detail/listByBorrowLoan" + "?type=" + type + "&currentPage=" + currentPage;
        // Only queryType "1" sends the full filter, and only the remark goes through
        // AccountDetailedAty.encodeParam. Any other queryType sends just queryType and a fixed
        // square=0, and the stored dates and ids are dropped.
        if ("1".equals(queryType)) {
            httpUrl += ("&queryType=" + JsonUtils.getContext(queryType, "") + "&beginDate=" + JsonUtils.getContext(beginDate, "") + "&endDate=" + JsonUtils.getContext(endDate, "") +
                    "&remark=" + AccountDetailedAty.encodeParam(JsonUtils.getContext(remark, "")) + "&staffId=" + JsonUtils.getContext(staffId, "") + "&projectId=" + JsonUtils.getContext(projectId, "") + "&departmentId=" + JsonUtils.getContext(departmentId, "") + "&customerSupplierId=" + JsonUtils.getContext(customerSupplierId, "") + "&square=" + JsonUtils.getContext(square, ""));
        } else {
            httpUrl += ("&queryType=" + queryType + "&square=0");
        }

        // The reply comes back through StringCallback. The fields and views are read there, not at
        // call time, so a newer request can change what an older reply sees.
        HttpUtils.get(getContext(), httpUrl, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the spinner stops and the adapter redraws. The toast is skipped when
                // the fragment is no longer attached and getContext() is null.
                Log.e("error", "### error:" + e.toString());
                refreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
                if (getContext() != null) {
                    Toast.makeText(getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("dd", "### getHttpMsg = " + response);
                // The reply is parsed twice: first as Bean_S_Base to read the status code, then as
                // the full list bean only when the code is 0.
                Bean_S_Base bean_code = JsonUtils.getModle(response, Bean_S_Base.class);
                if (bean_code != null && bean_code.getCode() == 0) {
                    detailResponse = JsonUtils.getModle(response, AccountDetailListBean.class);

                    // A null reply, a missing list or an empty list hides the list and shows
                    // emptyLayout. This also happens on a load-more page, so an empty later page
                    // replaces rows already loaded.
                    if (detailResponse == null || detailResponse.getData().getDataList() == null || detailResponse.getData().getDataList().size() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // Page 1 replaces the old rows. A later page first removes the last entry,
                        // which is the footer added when the previous reply reported a next page.
                        // currentPage is above 1 only after such a footer was added.
                        if (currentPage == 1) {
                            detailList.clear();
                        } else {
                            // 去掉上一页末尾的加载更多项
                            detailList.remove(detailList.size() - 1);
                        }
                        detailList.addAll(detailResponse.getData().getDataList());
                        // When the server reports more pages, the page counter is moved forward
                        // now for the next onLoad call, and an empty bean is added as the footer.
                        // Example: page 1 returns 20 rows with hasNextPage, so the list holds 21
                        // entries and currentPage becomes 2.
                        if (detailResponse.getData().getPageInfo() != null && detailResponse.getData().getPageInfo().isHasNextPage()) {
                            currentPage++;
                            // 空项作为加载更多的尾部
                            AccountDetailBean footBean = new AccountDetailBean();
                            detailList.add(footBean);
                        }
                        // Passes null for the summary list because detail types never read it.
                        // This also redraws the footer, which turns its loading view back into the
                        // tap prompt.
                        adapter.setData(detailList, null);
                    }
                    // The total stays "0" unless the statistics hold a value. It is written even
                    // when the list is empty.
                    String total = "0";
                    switch (listType) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (!JsonUtils.isStringNull(detailResponse.getData().getStatistics().getAmountSum()))
                                total = detailResponse.getData().getStatistics().getBalanceSum();
                            break;
                    }
                    // The total is shown after a "合计 ￥" prefix.
                    totalText.setText("合计 ￥ " + total);
                } else if (bean_code != null && bean_code.getCode() == 101) {
                    // Once the fragment is detached there is no Activity to return to login, so
                    // the method returns. This also skips the spinner reset below.
                    if (getActivity() == null) {
                        return;
                    }
                    ToastHelper.startShortToast("您已掉线，请重新登录", getActivity());
                    // Clears the stored token, closes every activity kept in ActivityStack, then
                    // opens LoginAty.
                    LoginPreferences.getInstance(getActivity().getApplicationContext()).setBtokenId("");
                    Intent intent = new Intent(getActivity(), LoginAty.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityStack.finishAll();
                    getActivity().startActivity(intent);
                } else if (bean_code != null) {
                    Toast.makeText(getContext(), bean_code.getMsg(), Toast.LENGTH_SHORT).show();
                }
                // The spinner is stopped only while the list is visible. After an empty reply has
                // hidden refreshLayout, isShown() is false and the refreshing state is not changed
                // here.
                if (refreshLayout.isShown()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    // 获取对应类型HTTP数据
    public void getHttpMsgForSummary(int type, int operation, String queryType, String beginDate,
                                     String endDate, String customerSupplierId, String square) {
        // Same paging and query rules as getHttpMsg, applied to the summary lists. Server type 1
        // serves listType 5 and type 2 serves listType 6.
        if (operation == 0) {
            currentPage = 1;
        }
        // Same paging scheme as the detail request, with the summary endpoint. Example: summary
        // type 6 on its first page sends type=2 and currentPage=1.
        String httpUrl = "https://api.ledger.example/detail/listByBorrowLoanGather" + "?type=" + type + "&currentPage=" + currentPage;
        // The summary query takes only the dates, customerSupplierId and square besides queryType.
        // Staff, project, department and remark are not sent.
        if ("1".equals(queryType)) {
            httpUrl = httpUrl + "&queryType=" + JsonUtils.getContext(queryType, "") + "&beginDate=" + JsonUtils.getContext(beginDate, "") + "&endDate=" + JsonUtils.getContext(endDate, "") + "&customerSupplierId=" + JsonUtils.getContext(customerSupplierId, "") + "&square=" + JsonUtils.getContext(square, "");
        } else {
            httpUrl += ("&queryType=" + queryType + "&square=0");
        }
        Log.d("dd", "### ### url == " + httpUrl);

        HttpUtils.get(getContext(), httpUrl, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // Unlike the detail request, the summary error path neither redraws the adapter
                // nor shows a toast.
                Log.e("error", "error:" + e.toString());
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("dd", "### getHttpMsgForSummary = " + response);
                Bean_S_Base bean_code = JsonUtils.getModle(response, Bean_S_Base.class);
                if (bean_code != null && bean_code.getCode() == 0) {
                    // The reply is parsed as SummaryBean only after the base code check passes.
                    summaryResponse = JsonUtils.getModle(response, SummaryBean.class);
                    if (summaryResponse == null || summaryResponse.getData().getDataList() == null || summaryResponse.getData().getDataList().size() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        // An empty summary result sets the total to 0 right away, because the
                        // total code below runs only when there are rows.
                        totalText.setText("合计 ￥ 0");
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // Same footer handling as the detail list: a later page first removes the
                        // previous footer, and a reply with a next page adds a new empty entry at
                        // the end.
                        if (currentPage == 1) {
                            summaryList.clear();
                        } else {
                            summaryList.remove(summaryList.size() - 1);
                        }
                        summaryList.addAll(summaryResponse.getData().getDataList());
                        if (summaryResponse.getData().getPageInfo() != null && summaryResponse.getData().getPageInfo().isHasNextPage()) {
                            currentPage++;
                            SummaryBean.DataListEntity footBean = new SummaryBean.DataListEntity();
                            summaryList.add(footBean);
                        }
                        // Passes null for the detail list because the adapter reads only
                        // summaryItems for types 5 and 6.
                        adapter.setData(null, summaryList);

                        // With rows, the total is the statistics balanceSum; an empty result shows 0.
                        String total = "0";
                        switch (listType) {
                            case 5:
                            case 6:
                                if (!JsonUtils.isStringNull(summaryResponse.getData().getStatistics().getBalanceSum()))
                                    total = summaryResponse.getData().getStatistics().getBalanceSum();
                                break;
                        }
                        totalText.setText("合计 ￥ " + total);
                    }

                } else if (bean_code != null && bean_code.getCode() == 101) {
                    // Same logout sequence as the detail request, except that this path does not
                    // check for a detached fragment first.
                    ToastHelper.startShortToast("您已掉线，请重新登录", getActivity());
                    LoginPreferences.getInstance(getActivity().getApplicationContext()).setBtokenId("");
                    Intent intent = new Intent(getActivity(), LoginAty.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityStack.finishAll();
                    getActivity().startActivity(intent);
                } else if (bean_code != null) {
                    Toast.makeText(getContext(), bean_code.getMsg(), Toast.LENGTH_SHORT).show();
                }
                // As in getHttpMsg, the spinner is cleared only while the list is visible.
                if (refreshLayout.isShown()) {
                    refreshLayout.setRefreshing(false);
                }

            }
        });
    }

    @Override
    public void onResume() {
        // viewMode 0 and 1 reload the detail list from page 1. Other modes reload summary list 5
        // or 6 from page 1.
        if (viewMode == 0) {
            // Each resume starts again from page 1 with the stored filters, so rows loaded through
            // load-more are replaced by page 1.
            getHttpMsg(listType, 0, queryType, beginDate, endDate, staffId, projectId, departmentId, customerSupplierId, remark, square);
        } else if (1 == viewMode) {
            getHttpMsg(listType, 0, queryType, beginDate, endDate, staffId, projectId, departmentId, customerSupplierId, remark, square);
        } else if (5 == listType) {
            getHttpMsgForSummary(1, 0, queryType, beginDate, endDate, customerSupplierId, square);
        } else if (6 == listType) {
            getHttpMsgForSummary(2, 0, queryType, beginDate, endDate, customerSupplierId, square);
        }
        // Super is called after the request has been started, not before.
        super.onResume();
    }

    // Draws one list type, fixed at construction. Detail rows open the popup through the outer
    // fragment, summary rows open ContactDetailsAty, and the footer row calls LoadListener.onLoad.
    // It reads the same list objects the fragment fills, and setData replaces them.
    public class DetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View types returned by getItemViewType: 0 for a data row, 1 for the trailing load-more
         * footer.
         */
        private final int contentViewType = 0;
        private final int footViewType = 1;

        private Context context;
        /**
         * The constructor always replaces this default with the fragment's listType.
         */
        private int listType = 3;
        private List<AccountDetailBean> detailItems;
        private List<SummaryBean.DataListEntity> summaryItems;
        private LayoutInflater inflater;
        private LoadListener loadMoreListener;

        /**
         * The fragment passes its own two lists, so later changes to those lists show up after a
         * notify call.
         */
        public DetailListAdapter(Context ctx, List<AccountDetailBean> listDetail, List<SummaryBean.DataListEntity> listSummary, int type, LoadListener listener) {
            context = ctx;
            inflater = LayoutInflater.from(context);
            listType = type;
            detailItems = listDetail;
            summaryItems = listSummary;
            // A null detail list is replaced with an empty one so that size() and get() in the
            // other methods have a list to work on.
            if (detailItems == null) {
                detailItems = new ArrayList<>();
            }
            if (summaryItems == null) {
                detailItems = new ArrayList<>();
            }
            loadMoreListener = listener;
        }


        /**
         * Either argument may be null when the current type does not use that list. Types 1 to 4
         * read only detailItems, and 5 and 6 read only summaryItems.
         */
        public void setData(List<AccountDetailBean> listDetail, List<SummaryBean.DataListEntity> listSummary) {
            summaryItems = listSummary;
            detailItems = listDetail;
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 1 to 4 all use the same row layout and DetailHolder. Types 5 and 6 use the
            // summary layout. The footer uses its own layout for every type.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case contentViewType:
                    if (1 == listType || 3 == listType) {
                        View view = inflater.inflate(R.layout.item_w_receipt_and_payment_layout, parent, false);
                        holder = new DetailHolder(view);
                    } else if (2 == listType || 4 == listType) {
                        View view = inflater.inflate(R.layout.item_w_receipt_and_payment_layout, parent, false);
                        holder = new DetailHolder(view);
                    } else if (5 == listType || 6 == listType) {
                        View view = inflater.inflate(R.layout.item_summary_layout, parent, false);
                        holder = new SummaryHolder(view);
                    }
                    break;
                case footViewType:
                    View footView = inflater.inflate(R.layout.item_load_more_foot, parent, false);
                    holder = new LoadMoreHolder(footView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The footer starts as the tap prompt. Tapping it asks for the next page and swaps in
            // the loading view until the next setData call rebinds it.
            if (holder instanceof LoadMoreHolder) {
                LoadMoreHolder footHolder = (LoadMoreHolder) holder;
                footHolder.loadingView.setVisibility(View.GONE);
                footHolder.footContent.setVisibility(View.VISIBLE);
                footHolder.footContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fragment's onLoad ignores this id and requests the page held in
                        // currentPage.
                        loadMoreListener.onLoad("");
                        footHolder.footContent.setVisibility(View.GONE);
                        footHolder.loadingView.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }
            // Types 1 and 3 show the category name, or, when it is empty, the account name for
            // detail types that are a substring of "67" such as "6" or "7".
            if (1 == listType || 3 == listType) {
                final AccountDetailBean bean = detailItems.get(position);
                if (holder instanceof DetailHolder) {
                    DetailHolder bodyHolder = (DetailHolder) holder;
                    bodyHolder.nameText.setText(bean.getLinkman());
                    bodyHolder.dateText.setText(bean.getDetailDate());
                    if (JsonUtils.isStringNull(bean.getCategoryName())) {
                        if ("67".contains(bean.getDetailType())) {
                            bodyHolder.typeText.setText(bean.getAccountName());
                        }
                    } else {
                        bodyHolder.typeText.setText(bean.getCategoryName());
                    }
                    bodyHolder.numberText.setText(bean.getAmount());
                    bodyHolder.worthText.setText(bean.getBalance());
                    bodyHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row position is stored before the popup opens, because the popup
                            // entries act on detailList at selectedIndex.
                            selectedIndex = position;
                            showTypePop();
                        }
                    });
                }
            } else if (2 == listType || 4 == listType) {
                final AccountDetailBean bean = detailItems.get(position);
                if (holder instanceof DetailHolder) {
                    DetailHolder bodyHolder = (DetailHolder) holder;
                    bodyHolder.nameText.setText(bean.getLinkman());
                    bodyHolder.dateText.setText(bean.getDetailDate());
                    // Types 2 and 4 show the category name, and when it is empty they fall back to
                    // a fixed label: 应收 for type 2, 应付 for type 4.
                    if (JsonUtils.isStringNull(bean.getCategoryName())) {
                        if (2 == listType) {
                            bodyHolder.typeText.setText("应收");
                        } else {
                            bodyHolder.typeText.setText("应付");
                        }
                    } else {
                        bodyHolder.typeText.setText(bean.getCategoryName());
                    }
                    bodyHolder.numberText.setText(bean.getAmount());
                    bodyHolder.worthText.setText(bean.getBalance());
                    bodyHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedIndex = position;
                            showTypePop();
                        }
                    });
                }
            } else if (5 == listType || 6 == listType) {
                // Summary rows do not open the popup and do not change selectedIndex. A tap goes
                // straight to the contact detail screen.
                final SummaryBean.DataListEntity bean = summaryItems.get(position);
                if (holder instanceof SummaryHolder) {
                    SummaryHolder bodyHolder = (SummaryHolder) holder;
                    bodyHolder.nameText.setText(bean.getLinkman());
                    String worth = bean.getBalance();
                    // A balance that is empty or parses to zero is shown as "0.00". Example: "0"
                    // or "0.0" both display as "0.00", while "12.5" is shown unchanged.
                    if (JsonUtils.isStringNull(bean.getBalance()) || Float.valueOf(bean.getBalance()) == 0) {
                        worth = "0.00";
                    }
                    bodyHolder.worthText.setText(worth);
                    bodyHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), ContactDetailsAty.class);
                            Bundle bundle = new Bundle();
                            // Sends the entity itself, the list type (5 or 6) and the raw balance
                            // string, not the "0.00" shown in the row.
                            bundle.putSerializable("bean", (Serializable) summaryItems.get(position));
                            bundle.putInt("type", listType);
                            bundle.putString("balance", bean.getBalance() + "");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // Types 1 to 4 count the detail list and types 5 and 6 the summary list. The footer
            // entry is part of the count.
            if (1 == listType || 2 == listType
                    || 3 == listType || 4 == listType) {
                return detailItems.size();
            } else if (5 == listType || 6 == listType) {
                return summaryItems.size();
            }
            return detailItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position can be the footer. Detail lists treat it as the footer when
            // its accountId is null. Summary lists treat it as the footer when its
            // customerSupplierId is -1.
            if (5 != listType && 6 != listType) {
                if (position == detailItems.size() - 1 && detailItems.get(position).getAccountId() == null) {
                    return footViewType;
                }
            } else {
                if (position == summaryItems.size() - 1 && summaryItems.get(position).getCustomerSupplierId() == -1) {
                    return footViewType;
                }
            }
            return contentViewType;
        }

        /**
         * Holds the views of the detail row layout. itemLayout receives the click that opens the
         * popup.
         */
        public class DetailHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView dateText;
            TextView typeText;
            TextView numberText;
            TextView worthText;
            TextView balanceText;
            LinearLayout itemLayout;

            public DetailHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.txtv_name);
                dateText = (TextView) itemView.findViewById(R.id.txtv_date);
                typeText = (TextView) itemView.findViewById(R.id.txtv_type);
                numberText = (TextView) itemView.findViewById(R.id.txtv_number);
                worthText = (TextView) itemView.findViewById(R.id.txtv_worth);
                balanceText = (TextView) itemView.findViewById(R.id.txtv_balance);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item_w_receipt_and_payment_layout);
            }
        }

        /**
         * Holds the name, balance and click target of the summary row layout.
         */
        public class SummaryHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView worthText;
            LinearLayout itemLayout;

            public SummaryHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.txtv_name);
                worthText = (TextView) itemView.findViewById(R.id.txtv_worth);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item_summary_layout);
            }
        }

        /**
         * The footer view holds two children that take turns being visible: the tap prompt and the
         * loading view.
         */
        public class LoadMoreHolder extends RecyclerView.ViewHolder {

            View footContent;
            View loadingView;

            public LoadMoreHolder(View footView) {
                super(footView);
                // Reads the children by position, so the footer layout must be a ViewGroup with
                // the prompt first and the loading view second.
                footContent = ((ViewGroup) footView).getChildAt(0);
                loadingView = ((ViewGroup) footView).getChildAt(1);
            }
        }
    }

}
