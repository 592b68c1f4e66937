/*
 * Models every JSON-RPC message that comes back from the poker client, whether it is a pushed
 * notification or the answer to one of our requests. A reader tells the two apart by method, which
 * is null in a reply, and by id, which is 0 in a notification. In a reply it checks error before
 * it uses result. The nested RpcError holds the code, text and optional data of a failed request.
 * All fields are plain values that the JSON reader sets through the setters.
 */
package com.selnolin.x3.gui.monitoring.winamax;

/**
 * A JSON-RPC message read from the Winamax client: a notification such as UpdateDatas or Ping
 * (method and params) or the reply to one of our requests (id with result or error). Ping is also
 * read as a JsonRpcRequest, so both carry the client's ts and ns.
 */
public class WinamaxChangeEvent {

	private String jsonrpc;
	/** 0 for a notification. */
	private int id;
	/** Null in a reply. */
	private String method;
	private WinamaxParams params;
	/**
	 * Left untyped because its shape depends on the request it answers; the reader has to cast it
	 * or convert it.
	 */
	private Object result;
	/** Null unless the request failed. */
	private RpcError error;
	/**
	 * The client's timestamp of the message, copied as sent.
	 */
	private long ts;
	/**
	 * The client's namespace, compared by whoever reads it with the namespace of our own requests.
	 */
	private String ns;

	/**
	 * The error member of a failed reply.
	 */
	public static class RpcError {
		/**
		 * The JSON-RPC error code the client sent, kept as is.
		 */
		private int code;
		private String message;
		private Object data;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public Object getData() {
			return data;
		}

		public void setData(Object data) {
			this.data = data;
		}
	}

	public String getJsonrpc() {
		return jsonrpc;
	}

	public void setJsonrpc(String jsonrpc) {
		this.jsonrpc = jsonrpc;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public WinamaxParams getParams() {
		return params;
	}

	public void setParams(WinamaxParams params) {
		this.params = params;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public RpcError getError() {
		return error;
	}

	public void setError(RpcError error) {
		this.error = error;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public String getNs() {
		return ns;
	}

	public void setNs(String ns) {
		this.ns = ns;
	}
}
