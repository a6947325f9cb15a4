/*
 * Base activity that, after the parent's setup and only when checkPlayServices() passes, asks
 * Firebase for this install's instance token and stores it in the app preferences under gcmRegId.
 * The request completes asynchronously, so the token is written some time after onCreate returns.
 */
package com.fensazo.smart;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.fensazo.R;

public abstract class SmartSuperMaster extends SmartActivity {

	public int[] thmeearray = { R.style.ThemeGray, R.style.ThemeBlack, R.style.ThemePurple,
			R.style.ThemeBlue };
	public static int anInt;

	@Override
	public void setWindows() {
		SmartApplication
				.readSharedPreferences()
				.getString(
						"theme",
						"")
				.length();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (checkPlayServices()) {
			getGcmRegistrationId();
		}

	}


	private void getGcmRegistrationId() {
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
				new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						// On failure the warning is logged and nothing is written, so any token
						// saved earlier stays in place.
						if (!task.isSuccessful()) {
							Log.w("", "getInstanceId failed", task.getException());
							return;
						}
						SmartApplication
							.writeSharedPreferences(
									"gcmRegId",
									task.getResult().getToken());
					}
				});
	}
}
