/*
 * Empty base type that lets one showLight parameter carry any game's light data.
 */
package com.xiaomi.migameservice.light.data;

public class LightData {
	public LightData() {
		super();
	}
}
