/*
 * Carries one RxBus message: an int code that names the event and an optional payload of any type.
 * The codes fall in hexadecimal blocks 0x01, 0x65–0x6b, 0xc9–0xce, 0x12d and 0x191–0x194, and
 * subscribers match on the code alone.
 */
package com.minonor.mahua.rxbus;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Events<T> {

    /**
     * With SOURCE retention, the IntDef is checked only by lint at build time; at runtime the code
     * is a plain int and any value is accepted.
     */
    @IntDef({RETURN_MAIN_ACTIVITY,DEVICE_UPDATE_COMPLETE,DEVICE_NOT_SUPPORT_UART,DEVICE_ADDED,DEVICE_SCANNED,DEVICE_BLUETOOTH_SERVICES,
            GATT_CONNECTING,GATT_CONNECTED,GATT_DISCONNECTED,
            GATT_SERVICES_DISCOVERED,GATT_DATA_AVAILABLE,GATT_DATA_CHANGED,
            MQTT_DEVICE_CHANGE,MQTT_MESSAGE,MQTT_DEVICE_ONLINE,MQTT_ADD_DEVICE,
            SCAN_FEEDBACK_RESULT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventCode {
    }

    public static final int RETURN_MAIN_ACTIVITY = 0x01;
    public static final int DEVICE_UPDATE_COMPLETE =0x65;
    public static final int DEVICE_NOT_SUPPORT_UART = 0x66;
    public static final int DEVICE_ADDED = 0x68;
    public static final int DEVICE_SCANNED = 0x69;
    public static final int DEVICE_BLUETOOTH_SERVICES = 0x6b;

    public static final int GATT_CONNECTING =0xc9;
    public static final int GATT_CONNECTED =0xca;
    public static final int GATT_DISCONNECTED =0xcb;

    public static final int GATT_SERVICES_DISCOVERED =0xcc;
    public static final int GATT_DATA_AVAILABLE =0xcd;
    public static final int GATT_DATA_CHANGED =0xce;

    public static final int MQTT_DEVICE_CHANGE = 0x191;
    public static final int MQTT_DEVICE_ONLINE =0x192;
    public static final int MQTT_MESSAGE = 0x193;
    public static final int MQTT_ADD_DEVICE = 0x194;

    public static final int SCAN_FEEDBACK_RESULT = 0x12d;

    public int code;

    public T content;

    /**
     * The method's own T hides the class's T, so the caller picks the type. A wrong choice fails
     * with ClassCastException where the result is assigned.
     */
    public  <T> T getContent() {
        return (T)content;
    }

    /**
     * Leaves code at its default of 0, which matches no declared constant, so subscribers that
     * filter on a declared code ignore this event until code is set.
     */
    public static <O> Events<O> setContent(O obj) {
        Events<O> events = new Events<O>();
        events.content = obj;
        return events;
    }
}
