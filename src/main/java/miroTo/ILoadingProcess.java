/*
 * Two callbacks a loading process implements, each given the activity.
 */
package miroTo;

public interface ILoadingProcess {
	public void onLoadFinish(MultiSceneActivity activity);
	public void loadingProcess(MultiSceneActivity activity);
}
