package com.dalvomex.hap.fv.modules.work_new;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.fv.login.ui.LoginActivity;
import com.dalvomex.hap.fv.main_new.ui.MainNewActivity;

import org.robolectric.Robolectric;

/** Signs in through the launcher, and drags views as a finger does. */
final class WorkSupport {
    private WorkSupport() {
    }

    static MainNewActivity signIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.accountET)).setText(user);
        ((EditText) login.findViewById(R.id.passwordET)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        TestSupport.waitFor(login::isFinishing);
        return Robolectric.buildActivity(MainNewActivity.class, shadowOf(login).getNextStartedActivity()).setup().visible().get();
    }

    /** Pulls the view's content down (dy > 0) or up and lets go. */
    static void pull(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 50, 100 + (i == 0 ? 0 : dy), 0));
        }
    }

    static View row(RecyclerView recycler, int position) {
        TestSupport.waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
