/*
 * String constants used as keys for extras and event payloads: device data, name, address, type,
 * services, characteristics and connection state, plus MQTT device id and online status. Each
 * value is a plain string, so keys match only by exact text.
 */
package com.minonor.mahua.rxbus;

public class EventKey {
    public static final String EXTRA_DEV_DATA = "dev_data";
    public static final String MQTT_DEVICE_ID = "dev_id";
    public static final String MQTT_ONLINE_STATUS = "online_status";
    public static final String EXTRA_DEVICE_NAME = "device_name";
    public static final String EXTRA_DEVICE_ADDR = "device_addr";
    public static final String EXTRA_COMPANY_ID = "company_id";
    public static final String EXTRA_DEF_VERSION = "def_version";
    public static final String EXTRA_DEVICE_TYPE = "device_type";
    public static final String EXTRA_SERVICES = "services";
    public static final String EXTRA_CHARACTERISTICS ="characteristics";
    public static final String EXTRA_CONNECT_STATE = "connect_status";
    public static final String DEVICE_ADDRESS = "Device_Address";
}
