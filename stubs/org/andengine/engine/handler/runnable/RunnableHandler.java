// Stand-in for AndEngine's RunnableHandler: runs posted runnables on the next update.
package org.andengine.engine.handler.runnable;

import java.util.ArrayList;

import org.andengine.engine.handler.IUpdateHandler;

public class RunnableHandler implements IUpdateHandler {
	private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();

	public synchronized void postRunnable(Runnable pRunnable) {
		mRunnables.add(pRunnable);
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		final ArrayList<Runnable> due;
		synchronized (this) {
			due = new ArrayList<Runnable>(mRunnables);
			mRunnables.clear();
		}
		for (Runnable r : due) {
			r.run();
		}
	}

	@Override
	public synchronized void reset() {
		mRunnables.clear();
	}
}
