// Stand-in for the Easemob chat SDK's EMMessage: a text message between two users.
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public Direct direct;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	String from;
	private String to;
	long msgTime;

	private EMMessage(Direct direct) {
		this.direct = direct;
	}

	/**
	 * The type argument is ignored in this stub, unlike the Easemob SDK, whose message keeps the
	 * given type.
	 */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(Direct.SEND);
	}

	/** The same message as its receiver holds it. */
	EMMessage received() {
		EMMessage message = new EMMessage(Direct.RECEIVE);
		message.chatType = chatType;
		message.body = body;
		message.from = from;
		message.to = to;
		message.msgTime = msgTime;
		return message;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
