/*
 * Switches between two layouts as the selection changes. Position 0 shows the grid layout and
 * hides the linear one; position 1 does the reverse.
 */
package com.sp.smartgallery.free;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

class LayoutToggleListener implements AdapterView.OnItemSelectedListener
{

	LayoutToggleListener(PreferencesActivity activity,
	                     LinearLayout grid, LinearLayout linear)
	{
		this.activity = activity;
		this.grid = grid;
		this.linear = linear;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
	                           int pos, long id)
	{
		// Any other position changes nothing. GONE, unlike INVISIBLE, also frees the hidden
		// layout's space.
		if (pos == 0)
		{
			grid.setVisibility(View.VISIBLE);
			linear.setVisibility(View.GONE);
		}
		else if (pos == 1)
		{
			grid.setVisibility(View.GONE);
			linear.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With nothing selected, the current visibility is kept.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
	
	final PreferencesActivity activity;
	
	private final LinearLayout grid, linear;
	}
