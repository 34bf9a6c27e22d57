package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the Cocos2d-x engine's GL view, which comes with the game engine and is not part of
 * this project. There is no GL thread here, so queueEvent runs the event at once.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		mCocos2dxGLSurfaceView = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return mCocos2dxGLSurfaceView;
	}

	@Override
	public void queueEvent(Runnable r) {
		r.run();
	}
}
