/*
 * Posted after a failed SMS send; when it runs, it reports one-click login failure to the owning
 * login page.
 */
package com.valnetec.sdk.ui.login;

class AKeyRetryRunnable implements Runnable {
	final AKeySendCallback parent;
	AKeyRetryRunnable(AKeySendCallback parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		//短信发送失败后的处理
		parent.parent.owner.onOneClickFailed();
	}

}
