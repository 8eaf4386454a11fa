/*
 * Starts the picker: onCreate sets the layout, runs the initView hook, then asks the server for
 * the org tree. On success the subclass's fragment is added with the canSelectNotActive flag and a
 * callback into this activity; a refused or failed call shows a toast and closes the screen.
 */
package com.dalvomex.hap.plugin.android.personselector.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.personselector.PersonSelectorInterface;
import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsBaseSelectorFragment;
import com.dalvomex.hap.plugin.android.uikit.IToast;

import java.util.Map;

/**
 * A picker screen: loads the signed-in tenant's org tree from the server and shows the screen's
 * selector fragment over it. The picked items go back as result 101 with "keyData" (a JSON array).
 * The intent's "options" may hold canSelectNotActive (1: users not activated may be picked).
 */
public abstract class AbsBaseSelectorActivity extends AppCompatActivity {
    /**
     * Intent extra key under which the options map is read.
     */
    public static final String OPTIONS = "options";

    protected abstract AbsBaseSelectorFragment getSelectorFragment(Org org);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personselection_activity_org_selection);
        initView();
        loadOrgTree();
    }

    protected void initView() {
    }

    private void loadOrgTree() {
        // Missing options or a non-number value give canSelectNotActive 0; a number such as 1.0
        // becomes 1.
        Map<?, ?> options = (Map<?, ?>) getIntent().getSerializableExtra(OPTIONS);
        Object value = options == null ? null : options.get("canSelectNotActive");
        int canSelectNotActive = value instanceof Number ? ((Number) value).intValue() : 0;
        // The base URL is AppData's URL for sy_m.
        PersonSelectorInterface api = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"), PersonSelectorInterface.class);
        NetKit.getInstance().action(api.queryOrgTree(), new NetKitCallBack<Org>() {
            @Override
            public void success(Org root) {
                // The answer can arrive after the screen is gone; no fragment is added then.
                if (!isDestroyed()) initPersonSearchFragment(getSelectorFragment(root), root, canSelectNotActive);
            }

            @Override
            public void warning(Org data, Integer status, @NonNull String message, String messageLevel) {
                failed(message);
            }

            @Override
            public void error(Throwable t) {
                // A failure without a message shows the text "null".
                failed(String.valueOf(t.getMessage()));
            }
        });
    }

    private void failed(String message) {
        IToast.show(this, message);
        // Any failure closes the picker with no result set.
        finish();
    }

    protected void initPersonSearchFragment(AbsBaseSelectorFragment fragment, Org parentOrg, int canSelectNotActive) {
        fragment.setCanSelectNotActive(canSelectNotActive);
        // The fragment's callback reaches this activity's finish.
        fragment.setCallBack(this::finish);
        getSupportFragmentManager().beginTransaction().add(R.id.personselection_activity_org_selection_frame, fragment).commit();
    }

    protected void finish(String result) {
        // setResult must come before finish for the result to be delivered.
        setResult(101, new Intent().putExtra("keyData", result));
        finish();
    }
}
