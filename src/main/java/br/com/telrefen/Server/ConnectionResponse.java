/*
 * Callback through which Connection returns its result Message to the calling activity.
 */
package br.com.telrefen.Server;

public interface ConnectionResponse {
    public void processFinish(Message output);
}
