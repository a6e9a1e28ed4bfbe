/*
 * Polls the server for new chat messages of one activity in a background loop. On each pass, the
 * form is sent as JSON through UrlConnect and UrlWriter, and the reply is parsed into
 * HttpResult<ChatMessage>. The form's start time is then moved to the reply's end time, and the
 * message is posted to the handler. Every pass, including a failed one, ends with a 2-second
 * sleep, and the loop runs until stopGetMsg clears the flag.
 */
package com.zenmedor.yaodazi.base.httpConnect;

import android.os.Handler;
import android.os.Message;

import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.entity.ChatMessage;
import com.zenmedor.yaodazi.entity.HttpResult;
import com.zenmedor.yaodazi.entity.form.GetMessageForm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 定时获取新消息的线程
 */
public class GetChatMsgThread extends Thread {

	private Handler handler;
	/**
	 * This flag is volatile so that stopGetMsg, called from another thread, is seen by the run
	 * loop.
	 */
	private volatile boolean getMsg;
	private GetMessageForm form;
	private int fromMsg;
	private boolean pauseGetMsg;
	private boolean firstGetMsg;
	private String startDateTime;
	private Gson gson;
	HttpResult<ChatMessage> result;

	public GetChatMsgThread(Handler handler, int activityId, String startDateTime) {
		fromMsg = 0;
		getMsg = true;
		this.pauseGetMsg = false;

		this.handler = handler;
		this.startDateTime = startDateTime;
		this.gson = new Gson();
		this.form = new GetMessageForm();
		form.setActivityId(activityId);
		// UrlConnect.getMember() must already be set, or the constructor fails here.
		form.setMemberId(UrlConnect.getMember().getId());
		form.setStartDateTime(startDateTime);
		this.firstGetMsg = true;
	}

	@Override
	public void run() {

		while (getMsg) {
			try {
				result = getHttpResult();
				ChatMessage chatMsg = result.getContent();
				String endTime = chatMsg.getEndTime();

				// 因为第一次调用接口的时候是初始化一个时间（即endTime="2010-12-12 12:12:12"），
				// 所以第一次调用的时候，给入参的startDateTime进行初始化
				if("".equals(endTime)||"2010-12-12 12:12:12".equals(endTime)){
					form.setStartDateTime("2012-01-02 01:01:01");
				}else{
					// The next request asks only for messages after this end time.
					form.setStartDateTime(endTime);
				}

				Message msg = handler.obtainMessage();
				msg.obj = chatMsg;
				// fromMsg stays 0, so every message posted to the handler has what == 0.
				msg.what = fromMsg;
				handler.sendMessage(msg);
			} catch (MobileError e) {
				// 出错时等待后重试
			} catch (Exception e) {
				// 出错时等待后重试
			} finally {
				// The sleep runs in finally, so a failed request is retried after 2 seconds, and a
				// stop takes effect once the current pass and sleep finish.
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					// An interrupt is only printed, so it does not end the loop.
					e.printStackTrace();
				}
			}
		}
	}

	public void stopGetMsg(){
		getMsg = false;
	}

	/**
	 *
	 * @功能说明 根据参数取的新消息
	 * @return 封装的新消息内容
	 * @throws MobileError 服务器返回失败时抛出
	 */
	public HttpResult getHttpResult() throws MobileError {

		// TypeToken keeps the generic ChatMessage type that Gson needs to parse the content.
		Type type = new TypeToken<HttpResult<ChatMessage>>(){}.getType();
		RqtMessage rqtMsg = UrlConnect.getRqtMsg();
		rqtMsg.setAction_name("getActivityContent");
		rqtMsg.setParam("single");

		// 将form封装到rqtMsg
		String data = gson.toJson(form);
		rqtMsg.setData(data);

		// 向服务器请求数据
		String rqt = UrlConnect.getRqtMsgForStr(rqtMsg);
		String responseStr = UrlWriter.getActivityMsg(rqt);

		//json字符串转化为HttpResult
		HttpResult<ChatMessage> result = gson.fromJson(responseStr, type);

		// 返回成功
		if(result.getResult_type()>0){
			return result;
		}else{
			// A result_type of 0 or less throws the server's error, which run() catches.
			throw result.getError();
		}
	}

}
