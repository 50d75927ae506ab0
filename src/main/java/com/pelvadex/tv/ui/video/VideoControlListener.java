/*
 * Callbacks VideoControl sends about readiness, finishing, pause, resume, errors and progress
 * ticks.
 */
package com.pelvadex.tv.ui.video;

public interface VideoControlListener {

	public void onPrepared();

	public void onFinished();

	public void onPaused();

	public void onResumed();

	public void onError();

	public void onProgress(int duration, int current);

}
