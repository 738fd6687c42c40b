/*
 * Shows a fixed list of three sample users in a pull-to-refresh list and opens a detail screen for
 * the tapped user; nothing is fetched from a server. initData only sets the layout, which is
 * shared with the contact lists. initView builds the users list, the adapter and both listeners.
 */
package com.brasatia.qiyifinance.ledger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brasatia.qiyifinance.adapter.NormalUserAdapter2;
import com.brasatia.qiyifinance.activity.my.UserScanAty;
import com.brasatia.qiyifinance.base.BaseFragment;
import com.brasatia.qiyifinance.bean.NormalUserBean;
import com.brasatia.qiyiplus.R;

import java.util.ArrayList;
import java.util.List;

public class NormalUserFragment extends BaseFragment implements NormalUserAdapter2.NormalUserLoadMoreListener {

    private NormalUserAdapter2 adapter;
    private RecyclerView recyclerView;
    private List<NormalUserBean> users;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void initData() {
        initLayout(R.layout.normal_user_fragment);
    }

    @Override
    public void processingLogic() {
    }

    /**
     * Load-more callback from the adapter. It does nothing, so the list never grows past the three
     * entries.
     */
    @Override
    public void onLoad() {
    }

    @Override
    public void initView() {
        // The three entries are built in code, and the first two have the same username and email.
        users = new ArrayList<NormalUserBean>();
        NormalUserBean hb2 = new NormalUserBean();
        hb2.setShowname("张三");
        hb2.setEmail("user@mail.example");
        hb2.setUsername("123412323");
        NormalUserBean hb3 = new NormalUserBean();
        hb3.setShowname("李四");
        hb3.setEmail("user@mail.example");
        hb3.setUsername("123412323");
        NormalUserBean hb4 = new NormalUserBean();
        hb4.setShowname("王五");
        hb4.setEmail("user@mail.example");
        hb4.setUsername("22223412323");
        users.add(hb2);
        users.add(hb3);
        users.add(hb4);

        // The adapter receives the same list object, so a clicked position indexes straight into
        // users.
        adapter = new NormalUserAdapter2(getActivity(), users, this);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_normal_user_swipe_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_normal_user_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh loads nothing. The spinner is simply stopped after 2500 ms by a
                // Handler on the current thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 2500);

            }
        });




        //点击事件
        adapter.setOnItemClickListener(new NormalUserAdapter2.NormalUserItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), UserScanAty.class);
                Bundle bundle = new Bundle();
                // The tapped user is put in a bundle as a Serializable together with this
                // fragment's name. The detail screen is started as a new activity, with no result
                // returned.
                bundle.putSerializable("normalUser",users.get(position));
                bundle.putString("fragmentName","NormalUserFragment");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
