/*
 * Runs a screen where the user asks to withdraw part of their earnings. On start it asks the
 * server for the payment methods and keeps them in paymentMethods. Tapping the method field lists
 * those methods in a dialog. Picking one stores its id and shows either the bank fields or the
 * mobile-number field. The pay button checks the amount against the minimum and earning values
 * passed in the launching Intent, then checks the method and whichever detail section is visible.
 * Only when every check passes does it send the request with the saved user ID; a 200 reply closes
 * the screen, and any other reply shows the server message under the amount field.
 */
package com.fensazo.src;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.fensazo.R;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

public class GBRequestPayoutActivity extends GBMasterActivity
{
	private static final int REQUEST_CODE_ASK_SMS_PERMISSIONS = 702;


	private GBDataProvider gbDataProvider;

	private TextInputLayout payoutLayout;
	private TextInputLayout PayoutMethodLayout,AccountNoLayout,ISFCcodeLayout,BankNameLayout,AccountHolderNameLayout;
	private TextInputLayout payoutMobileLayout;

	private SmartEditText edtRequestPayoutAmount,edtPayoutMobileno,edtPayoutMethod,edtAccountno,edtIsfccode,edtBankName,edtAccountHolderName;
	private SmartTextView btnPayout;
	private LinearLayout layoutMobile,bankLayout,lnrPayoutMethodLayout;
	/**
	 * Stays null until getPaymentModeList gets a non-null reply; each map is read for its "name"
	 * and "id" keys.
	 */
	ArrayList<HashMap<String,String>> paymentMethods;
	/**
	 * Set by showUI when the chosen display name matches a stored name, and sent as the method id
	 * of the payout request.
	 */
	String selectedPaymentId;


	@Override
	public int getLayoutID() 
	{
		return (R.layout.gb_refer_request_payout);
	}
	@Override
	public void initComponents() 
	{
		super.initComponents();
		gbDataProvider = new GBDataProvider(this);
		payoutLayout = (TextInputLayout) findViewById(R.id.payoutLayout);
		edtRequestPayoutAmount = (SmartEditText) findViewById(R.id.edtRequestPayoutAmount);
		btnPayout = (SmartTextView) findViewById(R.id.btnPayout);

		PayoutMethodLayout = (TextInputLayout) findViewById(R.id.PayoutMethodLayout);
		edtPayoutMethod = (SmartEditText) findViewById(R.id.edtPayoutMethod);

		payoutMobileLayout = (TextInputLayout) findViewById(R.id.payoutMobileLayout);
		edtPayoutMobileno = (SmartEditText) findViewById(R.id.edtPayoutMobileno);

		AccountNoLayout = (TextInputLayout) findViewById(R.id.AccountNoLayout);
		edtAccountno= (SmartEditText) findViewById(R.id.edtAccountno);

		ISFCcodeLayout = (TextInputLayout) findViewById(R.id.ISFCcodeLayout);
		edtIsfccode = (SmartEditText) findViewById(R.id.edtIsfccode);

		BankNameLayout = (TextInputLayout) findViewById(R.id.BankNameLayout);
		edtBankName = (SmartEditText) findViewById(R.id.edtBankName);

		AccountHolderNameLayout = (TextInputLayout) findViewById(R.id.AccountHolderNameLayout);
		edtAccountHolderName = (SmartEditText) findViewById(R.id.edtAccountHolderName);

		lnrPayoutMethodLayout = (LinearLayout) findViewById(R.id.lnrPayoutMethodLayout);
		bankLayout = (LinearLayout) findViewById(R.id.bankLayout);

		layoutMobile = (LinearLayout) findViewById(R.id.layoutMobile);

		// Both detail sections start hidden and appear only once a method is picked, so
		// checkAndRequestPayout skips their checks until then.
		layoutMobile.setVisibility(View.GONE);
		bankLayout.setVisibility(View.GONE);
	}

	@Override
	public void prepareViews() 
	{
		// The fetch is asynchronous, so until it returns, tapping the method field does nothing,
		// because showPaymentOption needs a non-empty list.
		getPaymentModeList();
	}

	@Override
	public void setActionListeners() 
	{
		super.setActionListeners();
		btnPayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				checkAndRequestPayout();
			}
		});
		// Each watcher clears the error on its own layout as soon as the field's text changes, so
		// a validation message disappears once the user edits that field.
		edtRequestPayoutAmount.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				payoutLayout.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{ }

			@Override
			public void afterTextChanged(Editable s)
			{ }
		});
		edtPayoutMobileno.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				payoutMobileLayout.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{ }

			@Override
			public void afterTextChanged(Editable s)
			{ }
		});
		edtAccountno.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				AccountNoLayout.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		});
		edtIsfccode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				ISFCcodeLayout.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		});
		edtAccountHolderName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				AccountHolderNameLayout.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		});
		edtBankName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				BankNameLayout.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		});
		// The method field opens a chooser when clicked rather than taking typed text.
		edtPayoutMethod.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPaymentOption();
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_payout, menu);
		// Tints every menu icon white; mutate() gives the drawable its own state so the tint does
		// not spread to other users of the same icon resource.
		for (int i = 0; i < menu.size(); i++) 
		{
			Drawable drawable = menu.getItem(i).getIcon();
			if (drawable != null) 
			{
				drawable.mutate();
				drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
			}
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the done action is handled here; it opens the how-to-payout page in the in-app web
		// view, and any other item returns false for default handling.
		if(item.getItemId()==R.id.action_done)
		{
			Intent intent = new Intent(this, GBWebViewClient.class);
			intent.putExtra("IN_LINK", getString(R.string.how_to_payout_link));
			intent.putExtra("IN_TITLE", getString(R.string.how_to_payout_use));
			startActivity(intent);
			return true;
		}
		return false;
	}
	/**
	 * The checks form one else-if chain, so at most one error is shown per press and later fields
	 * are not checked until earlier ones pass.
	 */
	private void checkAndRequestPayout()
	{
		payoutLayout.setError(null);
		boolean isSuccess=true;
		// Both limits come from the launching Intent and default to 0.0 when absent; with earning
		// 0.0 every positive amount fails the maximum check.
		double minimum_withdraw_amount_threshold = getIntent().getExtras().getDouble("minimum_withdraw_amount_threshold", 0.00d);
		double earning = getIntent().getExtras().getDouble("earning", 0.00d);
		if (TextUtils.isEmpty(edtRequestPayoutAmount.getText().toString()))
		{
			isSuccess = false;
			payoutLayout.setError(getString(R.string.validation_value_required));
		}
		else if (!TextUtils.isDigitsOnly(edtRequestPayoutAmount.getText().toString()))
		{
			isSuccess = false;
			payoutLayout.setError(getString(R.string.validation_payout_error));
		}
		else if (Double.parseDouble(edtRequestPayoutAmount.getText().toString())<minimum_withdraw_amount_threshold)
		{
			isSuccess = false;
			payoutLayout.setError(getString(R.string.validation_payout_minimum_error));
		}
		else if (earning<Double.parseDouble(edtRequestPayoutAmount.getText().toString()))
		{
			isSuccess = false;
			payoutLayout.setError(getString(R.string.validation_payout_maximum_error));
		}
		else if (edtPayoutMethod.getText().toString().trim().length() == 0)
		{
			isSuccess = false;
			PayoutMethodLayout.setError(getString(R.string.validation_payout_select_category));
		}
		else if (layoutMobile.getVisibility() == View.VISIBLE && (edtPayoutMobileno.getText().toString().trim().length() != 10 || !TextUtils.isDigitsOnly(edtPayoutMobileno.getText())))
		{
			isSuccess = false;
			payoutMobileLayout.setError(getString(R.string.validation_payout_mobileno));
		}
		else if (bankLayout.getVisibility() == View.VISIBLE && edtAccountno.getText().toString().trim().length() == 0)
		{
			isSuccess = false;
			AccountNoLayout.setError(getString(R.string.validation_payout_accountno));
		}
		else if (bankLayout.getVisibility() == View.VISIBLE && edtIsfccode.getText().toString().trim().length() == 0)
		{
			isSuccess = false;
			ISFCcodeLayout.setError(getString(R.string.validation_payout_isfc_code));
		}
		else if (bankLayout.getVisibility() == View.VISIBLE && edtBankName.getText().toString().trim().length() == 0)
		{
			isSuccess = false;
			BankNameLayout.setError(getString(R.string.validation_payout_bank_name));
		}
		else if (bankLayout.getVisibility() == View.VISIBLE && edtAccountHolderName.getText().toString().trim().length() == 0)
		{
			isSuccess = false;
			AccountHolderNameLayout.setError(getString(R.string.validation_payout_account_holder_name));
		}
		// Clears the remaining error messages before the request is sent.
		if (isSuccess)
		{
			payoutLayout.setError(null);
			PayoutMethodLayout.setError(null);
			AccountHolderNameLayout.setError(null);
			ISFCcodeLayout.setError(null);
			BankNameLayout.setError(null);
			AccountNoLayout.setError(null);
			RquestPayout();
		}
	}
	/**
	 * Sends every detail field whatever section is visible, so a hidden field passes its current
	 * text, which may be empty. The amount is parsed again after trimming; the loading dialog
	 * shown here is hidden in the callback whatever the result.
	 */
	private void RquestPayout() 
	{
		showLoadingDialog();

		gbDataProvider.Request_Payout(SmartApplication.readSharedPreferences().getString("userID", ""),
				Double.parseDouble(edtRequestPayoutAmount.getText().toString().trim()),
				selectedPaymentId,
				edtPayoutMobileno.getText().toString().trim(),
				edtAccountno.getText().toString().trim(),
				edtIsfccode.getText().toString().trim(),
				edtBankName.getText().toString().trim(),
				edtAccountHolderName.getText().toString().trim(),
				new WebCallListener()
		{
			@Override
			public void onProgressUpdate(int progress)
			{

			}

			@Override
			public void onCallComplete(int resultCode, String message, ArrayList<HashMap<String, String>> responseArray, Object object)
			{
				hideLoadingDialog();
				// Only 200 counts as success: it shows a snackbar and closes the screen; any other
				// code puts the server message under the amount field so the user can retry.
				if (resultCode == 200)
				{
					SmartUtils.showSnackBar(GBRequestPayoutActivity.this, "Request payout successfully.", Snackbar.LENGTH_LONG);
					supportFinishAfterTransition();
				}
				else
				{
					payoutLayout.setError(message);
				}
			}
		});

	}
	/**
	 * Replaces the up arrow with a close icon whose click finishes the activity.
	 */
	@Override
	public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle mDrawerToggle)
	{
		super.manageAppBar(actionBar, toolbar, mDrawerToggle);
		actionBar.setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_window_close_white_24dp);
		toolbar.setTitle(getString(R.string.label_payout));
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				supportFinishAfterTransition();
			}
		});
	}
	/**
	 * The result code is ignored; only a non-null array replaces the list, so a null reply leaves
	 * any earlier list in place.
	 */
	private void getPaymentModeList()
	{
		gbDataProvider.getPaymentModeList(SmartApplication.readSharedPreferences().getString("userID", ""), new WebCallListener()
		{
			@Override
			public void onProgressUpdate(int progress)
			{

			}

			@Override
			public void onCallComplete(int resultCode, String message, ArrayList<HashMap<String, String>> responseArray, Object object)
			{
				if(responseArray!=null)
				{
					paymentMethods=responseArray;
				}
			}
		});
	}

	/**
	 * Builds the dialog entries from the stored names with the first character in upper case, for
	 * example "paytm" becomes "Paytm"; with a null or empty list no dialog is shown.
	 */
	private void showPaymentOption()
	{
		final String[] methodNames;
		if(paymentMethods!=null && paymentMethods.size()>0)
		{
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("Choose payment method");

			methodNames = new String[paymentMethods.size()];
			for (int i = 0; i < paymentMethods.size(); i++)
			{
				methodNames[i] = paymentMethods.get(i).get("name");
				methodNames[i] = methodNames[i].substring(0, 1).toUpperCase() + methodNames[i].substring(1);

			}
			ad.setItems(methodNames, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// The chosen display name fills the field, and showUI maps it back to an id
					// and switches the detail sections.
					payoutLayout.setError(null);
					edtPayoutMethod.setText(methodNames[which]);
					showUI(methodNames[which]);
				}
			});
			AlertDialog alertDialog = ad.create();
			alertDialog.show();
		}
	}
	/**
	 * Finds the id by lowercasing the display name and comparing it with each stored name,
	 * stopping at the first match. This matches when the stored name is all lowercase, for example
	 * "Bank transfer" lowercases back to "bank transfer"; without a match selectedPaymentId keeps
	 * its earlier value.
	 */
	private void showUI(String selectedPayment)
	{
		PayoutMethodLayout.setError(null);
		for (HashMap<String, String> payments_methods : paymentMethods)
		{
			if (selectedPayment.toLowerCase().equals(payments_methods.get("name")))
			{
				selectedPaymentId = payments_methods.get("id");
				break;
			}
		}
		// Any name containing "bank" shows the bank fields and hides the mobile field, and every
		// other method does the opposite, so checkAndRequestPayout checks only the section that
		// fits the chosen method.
		if(selectedPayment.toLowerCase().contains("bank"))
		{
			layoutMobile.setVisibility(View.GONE);
			bankLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			layoutMobile.setVisibility(View.VISIBLE);
			bankLayout.setVisibility(View.GONE);
		}
	}
}
