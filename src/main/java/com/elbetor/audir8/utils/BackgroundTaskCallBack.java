/*
 * Receives the result handed back when a background task finishes.
 */
package com.elbetor.audir8.utils;

public interface BackgroundTaskCallBack {
	public void run(Object result);
}
