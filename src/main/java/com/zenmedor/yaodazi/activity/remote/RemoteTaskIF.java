package com.zenmedor.yaodazi.activity.remote;

import android.os.Message;

import com.zenmedor.yaodazi.base.MobileError;

/**
 * execTask runs on RemoteExecution's worker thread; sendMessage delivers its result.
 */
public interface RemoteTaskIF {

	/**
	 * 发送消息
	 * 
	 * @param message
	 */
	void sendMessage(Message message);

	/**
	 * 执行远程webservice访问或其他网络访问任务
	 * 
	 * @return 返回成功信息
	 * @throws MobileError 指导性错误
	 */
	Message execTask() throws MobileError;
}
