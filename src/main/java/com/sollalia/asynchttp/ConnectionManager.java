/*
 * A single shared queue, created on first use, that runs pushed tasks in first-in, first-out
 * order, each on a new thread of its own. Every list change happens under the instance lock.
 */
package com.sollalia.asynchttp;

import java.util.ArrayList;

/**
 * 请求队列：push 的 HttpConnection 在工作线程上运行，同时最多 MAX_CONNECTIONS 个；
 * didComplete 释放其位置并启动下一个。
 */
public class ConnectionManager {

	public static final int MAX_CONNECTIONS = 5;

	private static ConnectionManager instance;

	private ArrayList<Runnable> active = new ArrayList<Runnable>();
	private ArrayList<Runnable> queue = new ArrayList<Runnable>();

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public synchronized void push(Runnable runnable) {
		queue.add(runnable);
		// When all slots are taken, the task just waits in the queue and is started later from
		// didComplete.
		if (active.size() < MAX_CONNECTIONS) {
			startNext();
		}
	}

	private synchronized void startNext() {
		if (!queue.isEmpty()) {
			Runnable next = queue.remove(0);
			active.add(next);
			new Thread(next).start();
		}
	}

	/**
	 * Each started task must report back here with the same object, since removal matches by
	 * equals. Otherwise its slot stays taken and fewer tasks can run at once.
	 */
	public synchronized void didComplete(Runnable runnable) {
		active.remove(runnable);
		startNext();
	}
}
