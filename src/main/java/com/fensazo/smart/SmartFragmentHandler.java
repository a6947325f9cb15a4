/*
 * Declares fragment hooks: supply a layout id or view, then set up its root view.
 */
package com.fensazo.smart;

import android.view.View;

public interface SmartFragmentHandler {
	public int setLayoutId();

	public View setLayoutView();

	public void initComponents(View rootView);

	public void prepareViews(View rootView);

	public void setActionListeners(View rootView);
}
