// Stand-in for AndEngine's Callback: a single-value callback.
package org.andengine.util.call;

public interface Callback<T> {
	void onCallback(T pCallbackValue);
}
