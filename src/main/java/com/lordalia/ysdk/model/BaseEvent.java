/*
 * Generic event holder with a name and a payload of any type; it has only setters, so its fields
 * are read through serialization.
 */
package com.lordalia.ysdk.model;

/**
 * 宿主发给插件的事件，Gson 序列化为 {"eventName":..,"data":..}
 */
public class BaseEvent<T> {
    private String eventName;
    private T data;

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setData(T data) {
        this.data = data;
    }
}
