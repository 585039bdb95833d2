// Stand-in for the cocos2d-x engine's GL surface: no rendering; the GL thread's event queue runs on the main looper.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
	private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
	private final Handler mGLHandler = new Handler(Looper.getMainLooper());

	public Cocos2dxGLSurfaceView(final Context context) {
		super(context);
		setFocusableInTouchMode(true);
		mCocos2dxGLSurfaceView = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return mCocos2dxGLSurfaceView;
	}

	public void queueEvent(final Runnable r) {
		mGLHandler.post(r);
	}
}
