/*
 * Drives the personSelector module from a page to a finished picker and back. open calls the
 * module on host's Weex instance, checks that host started the expected picker activity for
 * result, builds that activity from the captured intent and waits until its tree shows. search,
 * tap and check act on the picker's views and idle the main looper so posted UI work runs before
 * the next lookup. answer relays the finished picker's result to host and returns the data array
 * of the single callback answer. answers, request and picker are replaced on each open, so one
 * test can run several pickers in a row.
 */
package com.dalvomex.hap.plugin.android.personselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.fv.base.HapWXPageActivity;
import com.dalvomex.hap.plugin.Calls;
import com.dalvomex.hap.plugin.android.personselector.activity.MultiOrgSelectorActivity;
import com.dalvomex.hap.plugin.android.personselector.activity.MultiPersonSelectorActivity;
import com.dalvomex.hap.plugin.android.personselector.activity.SingleOrgSelectorActivity;
import com.dalvomex.hap.plugin.android.personselector.activity.SinglePersonSelectorActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The personSelector module as a page calls it on its host: each picker opens for request 100 over
 * the signed-in tenant's org tree from the stub server and answers {data: [...]} once.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonSelectorTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    /**
     * Replaced on each open, so the size checks in answer and in the tests count only the current
     * picker's replies.
     */
    private Calls<Map<?, ?>> answers;
    private HapWXPageActivity host;
    private Intent request;
    private Activity picker;

    @Before
    public void setUp() {
        // Signed in before host is built, since every picker loads the signed-in tenant's org
        // tree.
        TestSupport.signIn("demo", "demo123");
        host = Robolectric.buildActivity(HapWXPageActivity.class, new Intent().putExtra("url", "page.js")).setup().get();
    }

    @Test
    public void singlePersonByBrowsingAndSearchingNamePartOrPinyin() {
        open("openSinglePersonSlector", SinglePersonSelectorActivity.class);
        // A search on part of a name lists only the people whose names contain it.
        search("明");
        assertNotNull(find("张明"));
        assertNull(find("李华"));
        // Letters that are not part of any name still match, here by initials, which per the test
        // name come from the names' pinyin.
        search("lh");
        assertNotNull(find("李华"));
        assertNull(find("张明"));
        // The clear icon empties the box and drops the results, so a person who sits inside a
        // department is no longer shown at the top level.
        tap(picker.findViewById(R.id.imgDele));
        assertEquals("", ((EditText) picker.findViewById(R.id.editSearch)).getText().toString());
        assertNull(find("李华"));
        // The department must be opened before its people show; a single picker then finishes on
        // the first tap of a person, with no confirm step.
        tap("设备管理部");
        tap("张明");
        JSONArray data = answer();
        assertEquals(1, data.size());
        assertEquals(10001, data.getJSONObject(0).getIntValue("userid"));
    }

    @Test
    public void notActivatedPersonIsPickedOnlyWhenThePageAllowsIt() {
        open("openSinglePersonSlector", SinglePersonSelectorActivity.class);
        search("wf");
        assertNotNull(find("未激活"));
        // By default a person marked as not activated can't be picked: the tap leaves the picker
        // open and nothing is answered.
        tap("王芳");
        assertFalse(picker.isFinishing());
        assertEquals(0, answers.size());

        HashMap<String, Object> options = new HashMap<>();
        // canSelectNotActive set to 1 lets the same tap pick that person and finish the picker.
        options.put("canSelectNotActive", 1);
        open("openSinglePersonSlector", SinglePersonSelectorActivity.class, options);
        search("wf");
        tap("王芳");
        assertEquals(10003, answer().getJSONObject(0).getIntValue("userid"));
    }

    @Test
    public void singleOrgFromTreeAndFromSearch() {
        open("openSingleOrgSlector", SingleOrgSelectorActivity.class);
        // In the single org picker tapping an org row picks it at once.
        tap("设备管理部");
        assertEquals("设备管理部", answer().getJSONObject(0).getString("orgname"));

        open("openSingleOrgSlector", SingleOrgSelectorActivity.class);
        // Search matches orgs at any depth, so a department and a team below it are both listed
        // while non-matching orgs are hidden.
        search("yx");
        assertNotNull(find("生产运行部"));
        assertNotNull(find("运行二班"));
        assertNull(find("设备管理部"));
        tap("运行一班");
        assertEquals("运行一班", answer().getJSONObject(0).getString("orgname"));
    }

    @Test
    public void multiPickersCountTheSelectionAndReturnIt() {
        open("openMultiPersonSlector", MultiPersonSelectorActivity.class);
        tap("设备管理部");
        // One person is picked from the tree and one from the search; both go into the same
        // selection.
        tap("张明");
        search("lh");
        tap("李华");
        // The confirm label carries the count, so the label must match exactly; here two confirms
        // are needed before the picker finishes, and the answer keeps the order in which the
        // people were tapped.
        tap("确定(2)");
        assertNotNull(find(" > 设备管理部"));
        tap("确定(2)");
        JSONArray people = answer();
        assertEquals("张明", people.getJSONObject(0).getString("username"));
        assertEquals("李华", people.getJSONObject(1).getString("username"));

        open("openMultiOrgSlector", MultiOrgSelectorActivity.class);
        check("设备管理部");
        // The lower arrow in a row's parent opens that org's children instead of checking it.
        tap(((View) find("生产运行部").getParent()).findViewById(R.id.personselection_org_list_item_tv_lower));
        check("运行一班");
        check("运行二班");
        // A second check on the same row unchecks it; the selection is now the department and one
        // team, two orgs.
        check("运行二班");
        // Tapping the root goes back to the top, where the department's label shows the count of
        // its checked children, here one.
        tap("演示企业");
        assertNotNull(find("生产运行部(1)"));
        search("sbgl");
        check("设备管理部"); // checked in the tree, unchecked here: the selection is shared
        assertNotNull(find("确定(1)"));
        // After the search uncheck only one team is left, so both confirms read (1) and the answer
        // holds one org.
        tap("确定(1)");
        tap("确定(1)");
        JSONArray orgs = answer();
        assertEquals(1, orgs.size());
        assertEquals("运行一班", orgs.getJSONObject(0).getString("orgname"));
    }

    @Test
    public void cancelledPickerLeavesTheCallbackUnanswered() {
        open("openMultiOrgSlector", MultiOrgSelectorActivity.class);
        // Back finishes the picker without picking; the result is still relayed to host to show
        // that it sends no answer.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(0, answers.size());
    }

    private void open(String method, Class<? extends Activity> screen) {
        open(method, screen, new HashMap<>());
    }

    private void open(String method, Class<? extends Activity> screen, HashMap<String, Object> options) {
        answers = new Calls<>();
        host.getWXSDKInstance().callModuleMethod("personSelector", method, options, answers);
        // The module starts the picker through host for result; Robolectric only records that
        // intent, so the test builds the activity from it.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        request = started.intent;
        picker = Robolectric.buildActivity(screen, request).setup().get();
        // The tree loads after the activity is set up, so the test polls; this department is on
        // the first level of every picker these tests open, so seeing it means the tree has
        // arrived.
        TestSupport.waitFor(() -> find("设备管理部") != null);
    }

    /**
     * Only valid once the picker has finished; Robolectric does not hand a finished activity's
     * result back to host by itself, so it is delivered here by hand.
     */
    private JSONArray answer() {
        assertTrue(picker.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, answers.size());
        // The module answers with a map whose data key holds the picked rows as a JSON array.
        return (JSONArray) answers.get(0).get("data");
    }

    private void search(String text) {
        ((EditText) picker.findViewById(R.id.editSearch)).setText(text);
        // Idling runs the work the text change posts on the main thread before the next find.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void check(String org) {
        tap(((View) find(org).getParent()).findViewById(R.id.personselection_org_list_item_check_img));
    }

    private void tap(String text) {
        View view = find(text);
        assertNotNull(text, view);
        // Labels in list rows often have no click listener of their own, so the click goes to the
        // nearest ancestor that has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    private void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View find(String text) {
        return find(picker.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first over the view tree in child order, returning the first match; only shown
     * TextViews whose whole text is equal count, so labels in hidden views are skipped and counts
     * like (1) must be part of the text searched for.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
