/*
 * Checks the Utils text helpers, the manifest lookups and how the login settings parser handles
 * flags and bad input.
 */
package com.yq.gdbzlj2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

import com.dalvorio.Utils.Utils;

public class UtilsTest extends AppTest {

	@Test
	public void textRules() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.MD5(""));
		assertTrue(Utils.get_order().matches("[0-9a-f]{32}"));
		// The order number must be 20 digits in all, and the first 10 must be the current time to
		// the hour in yyyyMMddHH form.
		String stamp = new SimpleDateFormat("yyyyMMddHH").format(new Date(ShadowSystem.currentTimeMillis()));
		String order = Utils.getNumberOrder(20);
		assertTrue(order, order.matches("\\d{20}") && order.startsWith(stamp));
		// The match ignores case, so both "ABC" and "abc" become x; text with no match comes back
		// unchanged.
		assertEquals("x x", Utils.eregi_replace("abc", "x", "ABC abc"));
		assertEquals("abc", Utils.eregi_replace("q", "x", "abc"));
	}

	@Test
	public void manifestValues() {
		assertEquals("gdbzlj2_cm", Utils.get_string_value("DALVORIO_CHANNEL_KEY"));
		// A missing metadata key gives "0", not null.
		assertEquals("0", Utils.get_string_value("NO_SUCH_KEY"));
		// The array is the package name, the version name and the version code, in that order.
		assertArrayEquals(new String[] { "com.yq.gdbzlj2", "1.0", "1" }, Utils.getPackageInfo());
		assertEquals("gdbzlj2", Utils.getApplicationName());
	}

	@Test
	public void loginSettingFlagsOnlySwitchOn() {
		// The zeros in the second call leave all four flags on, because loginSetting only switches
		// these flags on and never off.
		Utils.loginSetting("{\"sdk\":{\"moregame\":1,\"smshide\":1,\"adpop\":1},\"game\":{\"gamelog\":1}}");
		Utils.loginSetting("{\"sdk\":{\"moregame\":0,\"smshide\":0,\"adpop\":0},\"game\":{\"gamelog\":0}}");
		assertTrue(Utils.enableMG && Utils.smsHide && Utils.adPop && Utils.isLog);
		Utils.isLogin = false;
		// Even JSON that cannot be parsed must mark the login as done.
		Utils.loginSetting("{bad");
		assertTrue(Utils.isLogin);
	}
}
