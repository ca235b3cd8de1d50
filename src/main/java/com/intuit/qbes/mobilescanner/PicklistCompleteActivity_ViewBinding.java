/*
 * Connects the two view fields of PicklistCompleteActivity to views found in a view hierarchy and
 * clears them again on unbind, after which the binding can't be reused.
 */
package com.intuit.qbes.mobilescanner;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PicklistCompleteActivity_ViewBinding implements Unbinder {
	private PicklistCompleteActivity target;

	@UiThread
	public PicklistCompleteActivity_ViewBinding(PicklistCompleteActivity target) {
		// Uses the window's decor view as the search root, so it only finds views once the
		// activity's content has been set.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public PicklistCompleteActivity_ViewBinding(PicklistCompleteActivity target, View source) {
		this.target = target;

		// Throws if go_back is absent, whereas complete_text below is optional and leaves the
		// field null when missing.
		target.mGoToTasks = Utils.findRequiredViewAsType(source, R.id.go_back, "field 'mGoToTasks'", TextView.class);
		target.mMessage = Utils.findOptionalViewAsType(source, R.id.complete_text, "field 'mMessage'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		PicklistCompleteActivity target = this.target;
		// Calling unbind a second time throws, because target is cleared on the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mGoToTasks = null;
		target.mMessage = null;
	}
}
