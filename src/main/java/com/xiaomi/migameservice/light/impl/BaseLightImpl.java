/*
 * Abstract contract for each game's light implementation: show an event, stop output, and clear
 * remembered state.
 */
package com.xiaomi.migameservice.light.impl;

import com.xiaomi.migameservice.light.data.LightData;

public abstract class BaseLightImpl {
	abstract public void stopLight();

	abstract public void showLight(LightData type);

	abstract public void reset();
}
