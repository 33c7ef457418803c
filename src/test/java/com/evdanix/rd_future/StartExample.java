package com.evdanix.rd_future;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric stands in for the Android host. Run the stand-in server first
 * (python3 -m http.server 8000 --bind 127.0.0.1 -d stubs/www), then mvn test -Dtest=StartExample.
 * It launches MainActivity, its log going to standard output, and runs its main thread for 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		glb_getWdata.srv_url = "http://127.0.0.1:8000/";
		Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
