/*
 * Single-boolean bean: result stays false until setResult stores the parsed value.
 */
package com.ixraren.qudian.data.video;

/**
 * The {"result": true|false} answer of the calls that only report success.
 */
public class OnlyResultInfo {
	private boolean result;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
