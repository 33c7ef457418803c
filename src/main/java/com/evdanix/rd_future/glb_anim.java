package com.evdanix.rd_future;

import android.content.Context;
import android.view.animation.LinearInterpolator;

public class glb_anim {
	/** The looping rotations that MainActivity loaded turn at an even speed. */
	public static void IntAnim(Context ctx) {
		LinearInterpolator li = new LinearInterpolator();
		MainActivity.rotation.setInterpolator(li);
		MainActivity.rotation2.setInterpolator(li);
		MainActivity.rot3.setInterpolator(li);
	}
}
