/*
 * Activity that only inflates the activity_test layout when created and has no other behaviour.
 */
package com.dalvomex.hap.fv.modules.work_new.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalvomex.hap.fv.R;

public class TestActivity extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

	}
}
