/*
 * Adds a search box to the person selector activity and toggles between the browsing fragment and
 * a search fragment in the same frame. initPersonSearchFragment must run first. It records the
 * parent org, gets the search fragment from the subclass, adds it hidden and shows the browsing
 * fragment. After that, each text change is trimmed and routed: empty text shows the browsing
 * fragment, and any other text shows the search fragment and runs its query for that org.
 * curentFragment tracks which of the two is visible, so each switch hides the right one.
 */
package com.dalvomex.hap.plugin.android.personselector.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsBaseSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsPersonAndOrgSearchFragment;
import com.dalvomex.hap.plugin.android.personselector.listener.CallBack;
import com.dalvomex.hap.plugin.android.personselector.query.PinYin;

/**
 * 带搜索的人员选择基类
 */
public abstract class AbsPersonAndOrgActivity extends AbsBaseSelectorActivity {


    public abstract AbsPersonAndOrgSearchFragment getPersonSearchFragment(Org org);

    private EditText editSearch;

    private ImageView imgDele;

    private AbsBaseSelectorFragment selectorFragment;

    /**
     * 切换搜索fragment
     */
    private AbsPersonAndOrgSearchFragment searchFragment;

    /**
     * 当前fragment
     */
    private Fragment curentFragment;

    private Org org;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PinYin.init(this);
        PinYin.validate();
    }

    @Override
    protected void initView() {

        super.initView();
        findViewById(R.id.liSearch).setVisibility(View.VISIBLE);
        findViewById(R.id.tvTitle).setVisibility(View.GONE);

        editSearch = findViewById(R.id.editSearch);
        imgDele = findViewById(R.id.imgDele);

        // Clearing the text fires afterTextChanged with an empty string, and that call swaps back
        // to the browsing fragment and hides this button.
        imgDele.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                deleSearch();
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AbsPersonAndOrgActivity.this.afterTextChanged(s.toString().trim());

            }
        });

    }

    private void deleSearch(){
        editSearch.setText("");
    }

    /**
     * The watcher trims the input before this call, so whitespace-only input counts as cleared.
     * Example: typing " ab " arrives as "ab", shows the search fragment and queries "ab" under
     * org.
     */
    private void afterTextChanged (String content){

        if (TextUtils.isEmpty(content)){
                if (selectorFragment != null) swichFragment(selectorFragment);
            imgDele.setVisibility(View.GONE);
        } else {
               if (searchFragment != null){
                   swichFragment(searchFragment);
                   searchFragment.query(content , org);
               }
            imgDele.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 部门等页面。第一次进入
     */
    @Override
    protected void initPersonSearchFragment(AbsBaseSelectorFragment fragment, Org parentOrg, int canSelectNotActive) {
        org = parentOrg;
        super.initPersonSearchFragment(fragment, parentOrg, canSelectNotActive);
        selectorFragment = fragment;

        searchFragment = getPersonSearchFragment(org);
        // The search fragment's ensure button returns to browsing and clears the box.
        searchFragment.setListener(new AbsPersonAndOrgSearchFragment.onClickEntureListener() {
            @Override
            public void onClickEnture() {
                swichFragment(selectorFragment);
                deleSearch();
            }
        });
        searchFragment.setCanSelectNotActive(canSelectNotActive);
        // A result chosen in the search fragment is passed to finish, which closes the selection
        // with it.
        searchFragment.setCallBack(new CallBack() {
            @Override
            public void onEvent(String result) {
                finish(result);
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.personselection_activity_org_selection_frame, searchFragment).commit();
        // Marking the search fragment as current lets the next switch hide it and show the
        // browsing fragment, so it starts hidden.
        curentFragment = searchFragment;
        swichFragment(selectorFragment);
    }


    /**
     * A null target or the already-visible fragment is ignored, so repeated keystrokes do not
     * queue extra transactions.
     */
    private void swichFragment (Fragment fragment){
       if (fragment != null && fragment != curentFragment){
           getSupportFragmentManager().beginTransaction().hide(curentFragment).show(fragment).commit();
           curentFragment = fragment;
       }
    }
}
