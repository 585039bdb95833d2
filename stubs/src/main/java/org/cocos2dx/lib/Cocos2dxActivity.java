// Stand-in for the cocos2d-x engine's activity: holds the GL view inside a FrameLayout and queues work for the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
	private static Context sContext = null;
	protected FrameLayout mFrameLayout = null;
	protected Cocos2dxGLSurfaceView mGLSurfaceView = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		mFrameLayout.addView(mGLSurfaceView);
		setContentView(mFrameLayout);
	}

	public Cocos2dxGLSurfaceView getGLSurfaceView() {
		return mGLSurfaceView;
	}

	public void runOnGLThread(final Runnable pRunnable) {
		mGLSurfaceView.queueEvent(pRunnable);
	}
}
