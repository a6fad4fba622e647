/*
 * Sends a JSON string to every observer; setChanged comes first, otherwise Observable delivers
 * nothing.
 */
package com.lordalia.ysdk.utils;

import java.util.Observable;

/**
 * 宿主事件总线，插件作为 Observer 接收事件 json
 */
public class HostObservable extends Observable {

    public void setChangeByData(String json) {
        setChanged();
        notifyObservers(json);
    }
}
