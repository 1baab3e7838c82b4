package com.cyvirix.android.etc;

/**
 * Runnable that calls reconnect on the given listener when run.
 */
public final class StreamingTask implements Runnable {
	public final StreamingService.StreamingListener service;

	public StreamingTask(StreamingService.StreamingListener service) {
		this.service = service;
	}

	@Override
	public final void run() {
		StreamingService.StreamingListener.reconnect(service);
	}
}
