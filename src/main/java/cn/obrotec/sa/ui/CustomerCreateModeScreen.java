package cn.obrotec.sa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.myphone.R;

/**
 * The main screen's "+": a new sale lead, a new customer, or a customer imported from the contacts.
 */
public class CustomerCreateModeScreen extends Screen {

	@Override
	protected void initView() {
		setContentView(R.layout.customer_create_mode_screen);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_customer_create_mode_screen_salelead:
			startActivityForResult(new Intent(this, SaleLeadFormScreen.class), 0);
			break;
		case R.id.button_customer_create_mode_screen_create:
			// The form reads its extras without a null check.
			startActivityForResult(new Intent(this, CustomerFormNewScreen.class).putExtras(new Bundle()), 0);
			break;
		case R.id.button_customer_create_mode_screen_import:
			startActivityForResult(new Intent(this, CustomerImportScreen.class), 0);
			break;
		default:
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A saved lead or customer: the main screen syncs its lists.
		if (resultCode == MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK) {
			setResult(resultCode);
			finish();
		}
	}
}
