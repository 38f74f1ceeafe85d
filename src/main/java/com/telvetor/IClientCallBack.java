package com.telvetor;

/** Told when the link to the reader opens (true) or closes or fails (false). */
public interface IClientCallBack {
	/**
	 * A false value covers both a normal close and a failure, so it alone does not mean an error.
	 */
	void onBtState(boolean bt_open);
}
