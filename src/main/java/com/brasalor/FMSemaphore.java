package com.brasalor;

/**
 * Counting semaphore guarding the shared socket tables in GloabObject; acquire waits until a
 * permit is free.
 */
public class FMSemaphore {
	private int permits;

	public FMSemaphore(int permits) {
		this.permits = permits;
	}

	public synchronized void acquire() {
		boolean interrupted = false;
		while (permits <= 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		permits--;
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	public synchronized void release() {
		permits++;
		notify();
	}
}
