/*
 * Lists the user's comparison plans. Each row shows the first compared plan's name, a "…的对比分析"
 * line built from all compared names, a state label and a creation time. load fetches the full
 * list, replaces compareDArrayList and signals an empty result when nothing comes back. The add
 * button and the delete icon are open only to parent accounts. A finished add, reported back
 * through onActivityResult, triggers the same reload as a successful delete. A row opens its
 * result screen only when its status is "1".
 */
package com.qw1000.popular.fragment.compare;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.activity.me.AddComparePlanActivity;
import com.qw1000.popular.activity.result.CompareResultActivity;
import com.qw1000.popular.base.IArr;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.dialog.YesOrNoDialog;
import com.qw1000.popular.model.ModelCompareD;
import com.qw1000.popular.model.ModelUserInfo;

import java.util.ArrayList;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.fragment.RefreshRecyclerFragment;
import me.tx.speeddev.ui.widget.EmptyHolder;
import me.tx.speeddev.utils.OneClicklistener;

public class CompareDFragment extends RefreshRecyclerFragment<CompareDFragment.DHolder> {

    /**
     * The add button is found in the fragment layout, not in a row.
     */
    ImageView add;

    ArrayList<ModelCompareD> compareDArrayList = new ArrayList<>();

    @Override
    public void setSwipeRecyclerFragment(View view) {
        setUnLoadMore();

        add = view.findViewById(R.id.add);

        // Whether the account is a parent is checked at tap time, so sub-accounts get a toast
        // instead of the add screen.
        add.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                if (!new ModelUserInfo().read(getBaseActivity()).user.isFather()) {
                    toast("子账号无法创建方案");
                } else {
                    AddComparePlanActivity.start(getBaseActivity());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other pair of request code and result code leaves the list unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        // reload the list after a plan has been added
        if (requestCode == 3000 && resultCode == 200) {
            load();
        }
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return compareDArrayList.size();
    }

    @Override
    public DHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DHolder(getLayoutInflater().inflate(R.layout.item_compare_d, parent, false));
    }

    @Override
    public void onBindViewHolder(DHolder holder, final int position) {
        // name takes the first plan's name. info joins every plan name with "、" and puts "的对比分析"
        // after the last one. For plans [A, B, C] this gives name "A" and info "A、B、C的对比分析". For
        // [A] it gives "A" and "A的对比分析". An empty plan list leaves both strings empty.
        String name = "";
        String info = "";
        for (int i = 0; i < compareDArrayList.get(position).plans.size(); i++) {
            if (i == 0) {
                name = compareDArrayList.get(position).plans.get(i).name;
            }
            if (i == compareDArrayList.get(position).plans.size() - 1) {
                info += compareDArrayList.get(position).plans.get(i).name + "的对比分析";
            } else {
                info += compareDArrayList.get(position).plans.get(i).name + "、";
            }
        }

        holder.compare_name.setText(name);
        holder.status.setText(compareDArrayList.get(position).getStateStr());
        holder.key_str.setText(info);
        holder.time.setText("创建时间：" + compareDArrayList.get(position).created);

        holder.itemView.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                // Only status "1" opens the result screen. Any other status shows a toast with its
                // state text.
                if (compareDArrayList.get(position).status.equals("1")) {
                    CompareResultActivity.start(getContext(), new CompareResultActivity.Info(compareDArrayList.get(position)));
                } else {
                    toast("方案" + compareDArrayList.get(position).getStateStr() + "，无法查看");
                }
            }
        });

        holder.delete.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                if (!new ModelUserInfo().read(getBaseActivity()).user.isFather()) {
                    toast("子账号无法删除方案");
                } else {
                    // Nothing is sent until the user confirms in the dialog.
                    new YesOrNoDialog().create(getContext(), "删除该舆情竞品方案", new YesOrNoDialog.IOK() {
                        @Override
                        public void clickOk() {
                            // The delete uses the row's id as read when OK is pressed. On success
                            // the whole list is reloaded.
                            getBaseActivity().req("http://api.service.example/api.php/api/contrast2/delTaskNew",
                                    new ParamList().add("contrast_id", compareDArrayList.get(position).id),
                                    new IObj(getBaseActivity()) {
                                        @Override
                                        public void sucObj(JSONObject t) {
                                            toast("删除成功");
                                            load();
                                        }

                                        @Override
                                        public void failed(int code, String msg) {
                                            toast(msg);
                                        }
                                    });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void load(int page, final IResult iResult, boolean needClear) {
        // Page and needClear are ignored, and the full list is fetched each time.
        getBaseActivity().req("http://api.service.example/api.php/api/contrast2/planlistnew", new ParamList(), new IArr(getBaseActivity()) {
            @Override
            public void sucArray(JSONArray ts) {
                compareDArrayList.clear();
                compareDArrayList.addAll(ts.toJavaList(ModelCompareD.class));

                // iResult.empty() is called before loadFinish, so the base fragment learns the
                // list is empty in the same load.
                if (compareDArrayList.isEmpty()) {
                    iResult.empty();
                }

                loadFinish();
            }

            @Override
            public void failed(int code, String msg) {
                toast(msg);
                loadFinish();
            }
        });
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_compare_d;
    }

    /**
     * Unlike the holders in the other list fragments, this holder is an inner (non-static) class.
     */
    public class DHolder extends EmptyHolder {

        TextView compare_name;
        TextView status;
        TextView key_str;
        TextView time;
        ImageView delete;

        public DHolder(@NonNull View itemView) {
            super(itemView);
            compare_name = itemView.findViewById(R.id.compare_name);
            status = itemView.findViewById(R.id.status);
            key_str = itemView.findViewById(R.id.key_str);
            time = itemView.findViewById(R.id.time);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
