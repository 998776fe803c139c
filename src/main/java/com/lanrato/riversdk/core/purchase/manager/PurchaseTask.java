/*
 * Named unit of purchase work that holds a PurchaseAction and a thread preference. Subclasses
 * supply run, and runOnWorkThrad reports whether the task asks for a work thread.
 */
package com.lanrato.riversdk.core.purchase.manager;

import com.lanrato.riversdk.core.purchase.PurchaseAction;

public abstract class PurchaseTask {
	private String name;
	private PurchaseAction action;

	/**
	 * Defaults to true; only the three-argument constructor or the setter change it.
	 */
	private boolean runOnWorkThread = true;

	public PurchaseTask(String name, PurchaseAction action) {
		this.name = name;
		this.action = action;
	}

	public PurchaseTask(String name, PurchaseAction action, boolean runOnWorkThread) {
		this.name = name;
		this.action = action;
		this.runOnWorkThread = runOnWorkThread;
	}



	public PurchaseAction getAction() {
		return action;
	}

	public void setAction(PurchaseAction action) {
		this.action = action;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean runOnWorkThrad() {
		return runOnWorkThread;
	}

	public void setRunOnWorkThrad(boolean runOnWorkThread) {
		this.runOnWorkThread = runOnWorkThread;
	}

	public abstract void run();
}
