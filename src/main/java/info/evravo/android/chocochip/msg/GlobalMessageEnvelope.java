/*
 * Pairs a message type with an arbitrary payload so one Android Message can carry both;
 * GlobalMessageHandler builds one per send and reads the type back to pick controllers.
 */
package info.evravo.android.chocochip.msg;

public class GlobalMessageEnvelope {
	private IGlobalMessageTypeEnum globalMessageType;
	/**
	 * Payload may be null, as the one-argument send in GlobalMessageHandler passes.
	 */
	private Object body;

	public GlobalMessageEnvelope(IGlobalMessageTypeEnum globalMessageType, Object body) {
		super();
		this.globalMessageType = globalMessageType;
		this.body = body;
	}
	public IGlobalMessageTypeEnum getGlobalMessageType() {
		return globalMessageType;
	}
	public void setGlobalMessageType(IGlobalMessageTypeEnum globalMessageType) {
		this.globalMessageType = globalMessageType;
	}
	public Object getBody() {
		return body;
	}
	public void setBody(Object body) {
		this.body = body;
	}
}
