/*
 * Adds a LogcatHandler to the root logger and checks that records from a child logger reach
 * Robolectric's log under the logger's name, with WARNING, SEVERE, INFO and FINE mapped to WARN,
 * ERROR, INFO and DEBUG, and any thrown exception's stack trace appended to the message after a
 * newline.
 */
package com.ixmeto.rtd.enabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class LogcatHandlerTest {

	@Test
	public void rootLoggerRecordsReachLogcatAtTheirPriority() {
		Logger root = Logger.getLogger("");
		LogcatHandler handler = new LogcatHandler();
		root.addHandler(handler);
		Logger log = Logger.getLogger("enabler.test");
		// Without Level.ALL, the default level would filter out the FINE record before it reaches
		// the handler.
		log.setLevel(Level.ALL);
		try {
			log.log(Level.WARNING, "card gone", new IllegalStateException("boom"));
			log.severe("broken");
			log.info("reading");
			log.fine("detail");
		} finally {
			// Removed in finally so the handler does not stay on the root logger for later tests
			// in the same JVM.
			root.removeHandler(handler);
		}

		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("enabler.test");
		assertEquals(4, items.size());
		assertEquals(Log.WARN, items.get(0).type);
		assertTrue(items.get(0).msg.startsWith("card gone\njava.lang.IllegalStateException: boom\n\tat "));
		assertEquals(Log.ERROR, items.get(1).type);
		assertEquals("broken", items.get(1).msg);
		assertEquals(Log.INFO, items.get(2).type);
		assertEquals(Log.DEBUG, items.get(3).type);
	}
}
