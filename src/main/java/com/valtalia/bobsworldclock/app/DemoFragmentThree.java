/*
 * Builds one page that shows the widget_demo3 layout. init packs the given int under the key "val"
 * into the arguments bundle before the fragment is attached. onCreateView inflates the layout
 * without attaching it to the container, because the host adds the returned view itself.
 */
package com.valtalia.bobsworldclock.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtalia.bobsworldclockWidget.R;

public class DemoFragmentThree extends Fragment {

	View layoutView;
	static DemoFragmentThree init(int val) {
		DemoFragmentThree truitonFrag = new DemoFragmentThree();
		Bundle args = new Bundle();
		args.putInt("val", val);
		truitonFrag.setArguments(args);
		return truitonFrag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		try {
			layoutView = inflater.inflate(R.layout.widget_demo3, container, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layoutView;

	}
}
