/*
 * Callback that receives the id of an entry the user confirmed.
 */
package com.cytalia.estate.personal;

public interface QiangKeInterface {
	public void Qiangke(String id);
}
