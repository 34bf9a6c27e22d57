/*
 * Host activity for the game. onCreate installs the crash handler, shows the Cocos2d-x GL view as
 * the content, and then starts Dalvorio. Pause, resume and destroy are passed on to Dalvorio.
 */
package com.yq.gdbzlj2;

import android.app.Activity;
import android.os.Bundle;

import com.dalvorio.Utils.Dalvorio;
import com.dalvorio.Utils.crash_handler;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The crash handler is installed before anything else, so an exception thrown in the rest
		// of onCreate still reaches it.
		crash_handler.getInstance().init(this);
		setContentView(new Cocos2dxGLSurfaceView(this));
		Dalvorio.init(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Dalvorio.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Dalvorio.resume();
	}

	@Override
	protected void onDestroy() {
		// Dalvorio is torn down before super.onDestroy runs.
		Dalvorio.destroy();
		super.onDestroy();
	}
}
