/*
 * Callback interface that carries a request's result as an error code and a message string.
 */
package com.dalvorio.Utils;

/** Receives the answer to a pay or platform request; the game hands it to Dalvorio.pay. */
public interface DalvorioListener {
	public void onProcessFinish(String err_code, String err_msg);
}
