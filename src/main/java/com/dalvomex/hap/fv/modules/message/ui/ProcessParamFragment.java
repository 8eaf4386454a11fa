/*
 * Lists over-limit process parameters fetched from the hse_m service in a pull-to-refresh list.
 * initView builds the list, the header animation and the empty view, then makes the first request,
 * and each pull-down repeats it through loadData. Each record becomes one formatted text row, and
 * an empty result or any failure clears the list and shows the empty view.
 */
package com.dalvomex.hap.fv.modules.message.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.CachedFrameFragment;
import com.dalvomex.hap.fv.cloud.R;
import com.dalvomex.hap.fv.modules.message.business.ProcessParamInterface;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.uikit.IToast;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProcessParamFragment extends CachedFrameFragment {

    private SpringView springView;
    private View emptyView;
    private Adapter adapter;
    private boolean isFirst = true;


    @Override
    protected void initView() {
        //SpringView 下拉回弹效果
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);

        springView = (SpringView) findViewById(com.dalvomex.hap.fv.R.id.springView);
        ImageView head = (ImageView) findViewById(R.id.headIV);
        // The pull-down header is an animated GIF, loaded with Glide and cached on disk.
        Glide.with(getContext()).asGif().load(com.dalvomex.hap.fv.R.mipmap.down_loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(head);
        // Inflated once without a parent, then reused as the adapter's empty view after every
        // empty or failed load.
        emptyView = LayoutInflater.from(getContext()).inflate(com.dalvomex.hap.fv.R.layout.empty_item2, null);
        ((TextView) emptyView.findViewById(com.dalvomex.hap.fv.R.id.tv_text)).setText("暂无数据");
        // The first load starts as soon as the views exist; later loads come only from
        // pull-to-refresh.
        loadData();
    }


    @Override
    protected void initListener() {
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            // Load-more does nothing, so the list always holds exactly one query result.
            @Override
            public void onLoadmore() {
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return com.dalvomex.hap.fv.R.layout.fragment_process_param;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isFirst) {
                isFirst = false;
            }
        }
    }


    /**
     * Every outcome calls onFinishFreshAndLoad, so the spring header never stays open after a
     * request ends.
     */
    private void loadData() {
        try {
            ProcessParamInterface processParamInterface = NetKit.getInstance().
                    createInterface(AppData.getInstance().getUrl("hse_m"), ProcessParamInterface.class);
            NetKit.getInstance().action(processParamInterface.listQuery(), new NetKitCallBack<List<Map>>() {
                @Override
                public void success(List<Map> data) {
                    // Null or empty data is handled like a failure but without a toast: the list
                    // is cleared and the empty view is shown.
                    if (data == null || data.size() == 0) {
                        springView.onFinishFreshAndLoad();
                        adapter.setNewData(new ArrayList<>());
                        adapter.setEmptyView(emptyView);
                        return;
                    }
                    List<String> list = new ArrayList<>();
                    for (Map map : data) {
                        // Each record's fields sit in a nested "vo" map, and missing values print
                        // as "null" through %s.
                        Map vo = (Map) map.get("vo");
                        // Row lines, in order: upper limit and current value, owning unit, work
                        // position, process tag number, process name, and finally updated_dt on
                        // its own line.
                        String row = String.format("上限值: %s，当前值: %s\n属地单位:%s\n作业位置:%s\n工艺位号: %s\n工艺名称: %s\n%s",
                                vo.get("uplimit"),vo.get("curval"),vo.get("belong_org"),vo.get("work_position_name"),
                                vo.get("num"),vo.get("name"),vo.get("updated_dt"));
                        list.add(row);
                    }
                    adapter.setNewData(list);
                    springView.onFinishFreshAndLoad();
                }

                @Override
                public void warning(List<Map> data, Integer code, @NonNull String message, String exception) {
                    // Server warnings show the server's own message instead of the fixed failure
                    // text.
                    springView.onFinishFreshAndLoad();
                    IToast.show(getContext(), message);
                    adapter.setNewData(new ArrayList<>());
                    adapter.setEmptyView(emptyView);
                }

                @Override
                public void error(Throwable throwable) {
                    springView.onFinishFreshAndLoad();
                    IToast.show(getContext(), "获取工艺参数失败");
                    adapter.setNewData(new ArrayList<>());
                    adapter.setEmptyView(emptyView);
                }
            });
        } catch (Exception e) {
            // Handles exceptions thrown while building or sending the request, such as during URL
            // lookup or interface creation, the same way as a network error.
            springView.onFinishFreshAndLoad();
            IToast.show(getContext(), "获取工艺参数失败");
            adapter.setNewData(new ArrayList<>());
            adapter.setEmptyView(emptyView);
        }
    }

    /**
     * Shows each formatted string in notice_item, with both the type line and the title line fixed
     * to the same over-limit alert text.
     */
    private class Adapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public Adapter() {
            super(com.dalvomex.hap.fv.R.layout.notice_item);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, String content) {
            baseViewHolder.setText(com.dalvomex.hap.fv.R.id.tv_type, "工艺参数超限提醒");
            baseViewHolder.setText(com.dalvomex.hap.fv.R.id.tv_title, "工艺参数超限提醒");
            baseViewHolder.setText(com.dalvomex.hap.fv.R.id.tv_content, content);
        }
    }
}
