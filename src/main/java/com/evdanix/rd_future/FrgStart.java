package com.evdanix.rd_future;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** The start screen: each card bears the id of the drawer entry that it runs. */
public class FrgStart extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_start, container, false);
	}
	public void Cardclick(View view) {
		MainActivity.mAct.onNavigationItemSelected(MainActivity.navigationView.getMenu().findItem(view.getId()));
	}
}
