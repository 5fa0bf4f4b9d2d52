/*
 * Opens a screen titled 客户详情 that only shows the new-customer detail layout, with no data loading
 * or input handling.
 */
package com.cytalia.estate.housegrounp.activity;

import android.os.Bundle;

import com.cytalia.estate.R;
import com.cytalia.estate.common.BaseActivity;

public class NewCustomerDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpActionBar("客户详情");
		setContentView(R.layout.activity_new_customer_detail);
	}

}
