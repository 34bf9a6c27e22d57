package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the Cocos2d-x engine's GL view, which comes with the game engine and is not part of
 * this project. Nothing is drawn; queueEvent runs the events in order on one thread named GLThread.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
	private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "GLThread");
			thread.setDaemon(true);
			return thread;
		}
	});

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		mCocos2dxGLSurfaceView = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return mCocos2dxGLSurfaceView;
	}

	/**
	 * A daemon executor runs the events here; the Cocos2d-x view runs them on GLSurfaceView's
	 * render thread.
	 */
	@Override
	public void queueEvent(Runnable r) {
		mGLThread.execute(r);
	}
}
