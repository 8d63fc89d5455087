/*
 * Walks a view and every descendant depth first, clearing each background drawable's callback; a
 * null view ends that branch.
 */
package com.zalrotro.korea.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Releases the drawables of a closing screen's views.
 */
public class ViewRecycler {

	public static void recycle(View view) {
		if (view == null) return;
		if (view.getBackground() != null) view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) recycle(group.getChildAt(i));
		}
	}
}
