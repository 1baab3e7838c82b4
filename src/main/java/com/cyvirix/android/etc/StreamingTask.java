package com.cyvirix.android.etc;

/**
 * Runnable that reconnects the given listener's service when run.
 */
public final class StreamingTask implements Runnable {
	public final StreamingListener service;

	public StreamingTask(StreamingListener service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.service.connect();
	}
}
