/*
 * Callback that ScanThread invokes once per cycle, before sleeping.
 */
package com.renrirex.vfj.msg.scan;

/**
 * 扫描事件处理接口
 */

public interface ScanListener {
	void processEvent();
}
