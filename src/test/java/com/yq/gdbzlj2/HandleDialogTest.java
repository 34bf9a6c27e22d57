/*
 * Checks that showProgressDialog keeps at most one dialog, that the back key does not close it,
 * and that after closeProgressDialog the next show builds a new dialog.
 */
package com.yq.gdbzlj2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.dalvorio.Utils.HandleDialog;

public class HandleDialogTest extends AppTest {

	@Test
	public void oneDialogThatOnlyCloseProgressDialogCloses() {
		HandleDialog.showProgressDialog(activity);
		HandleDialog.showProgressDialog(activity);
		// The looper is idled so any show posted to the main thread runs before the count; two
		// calls must still leave one dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The down and up events together make one full back press.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());
		HandleDialog.closeProgressDialog();
		assertFalse(dialog.isShowing());
		HandleDialog.showProgressDialog(activity);
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
