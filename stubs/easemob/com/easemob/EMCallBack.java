/*
 * Stand-in for the chat SDK (local, no network): written from the app's calls only.
 */
package com.easemob;

/**
 * Result of a chat call (login, logout, send).
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
