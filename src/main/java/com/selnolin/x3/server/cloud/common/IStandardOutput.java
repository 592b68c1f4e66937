/*
 * Contract for a result that carries a readable and writable integer status and text message.
 */
package com.selnolin.x3.server.cloud.common;

public interface IStandardOutput {

    public int getStatus();

    public void setStatus(int p);

    public String getMessage();

    public void setMessage(String p);
}
