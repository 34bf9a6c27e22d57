/*
 * Drives Dalvorio.pay through its failure answers. These cover an unknown pay name, a second
 * request while one is running, and a pay class that cannot be loaded. They also cover a pay limit
 * set by the login settings and a manifest pay code entry that Pay rejects.
 */
package com.yq.gdbzlj2;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import com.dalvorio.Utils.Dalvorio;
import com.dalvorio.Utils.Pay;
import com.dalvorio.Utils.Utils;

public class PayTest extends AppTest {

	@Test
	public void payErrorsReachTheListener() throws Exception {
		assertArrayEquals(new String[] { "2", "Paycodenonenot exist." }, pay("none"));

		answers.clear();
		// The two calls are made back to back. The second is refused at once while the first is
		// still running, so the refusal is answers.get(0) and the first call's unpaid answer comes
		// second.
		Dalvorio.pay("coin", "", listener);
		Dalvorio.pay("revive", "", listener);
		await(answers, 2);
		assertArrayEquals(new String[] { Dalvorio.DALVORIO_FAILED, "A payment is processing." },
				answers.get(0));
		assertArrayEquals(new String[] { "2", "001" }, answers.get(1));

		Pay.pay_class_name = "NoSuchPay";
		assertArrayEquals(new String[] { "3", "Pay interface init failed." }, pay("coin"));
		Pay.pay_class_name = "MiguPay";

		Utils.loginSetting("{\"sdk\":{\"paylimit\":1}}");
		try {
			assertArrayEquals(new String[] { "2", "L pay failed." }, pay("coin"));
		} finally {
			Utils.enablePay = true;
		}

		// Pay.init must run again after the metadata is changed, or pay does not see the new
		// entry.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.yq.gdbzlj2")
				.applicationInfo.metaData.putString("DALVORIO_PAY_CODE", "short,003,30000000000103,gems");
		Pay.init("", true);
		assertArrayEquals(new String[] { "2", "Paycodeshorterror." }, pay("short"));
	}
}
