/*
 * Builds a short text for a chat message: the text of a text message, or an empty string for any
 * other type or a missing body.
 */
package hq88.learn.huanxin.charui.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class CommonUtils {

	/**
	 * 消息摘要：文字消息的内容，用于通知栏提示
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		// Starts as an empty string, so the result is never null.
		String digest = "";
		if (message.getType() == EMMessage.Type.TXT) {
			TextMessageBody body = message.getBody();
			if (body != null && body.getMessage() != null) {
				digest = body.getMessage();
			}
		}
		return digest;
	}
}
