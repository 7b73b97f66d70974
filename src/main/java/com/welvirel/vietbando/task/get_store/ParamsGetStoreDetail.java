/*
 * Request body naming one store by GUID, shared by the detail, media and delete tasks.
 */
package com.welvirel.vietbando.task.get_store;

import com.google.gson.annotations.SerializedName;

public class ParamsGetStoreDetail {
	@SerializedName(value = "storeGuid")
	public String storeGuid;
}
