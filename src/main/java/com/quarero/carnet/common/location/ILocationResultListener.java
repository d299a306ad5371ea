/*
 * Callback interface that receives a LocResult when one is delivered.
 */
package com.quarero.carnet.common.location;

/**
 * locationResult 监听
 */
public interface ILocationResultListener {

	void onResult(LocResult locResult);
}
