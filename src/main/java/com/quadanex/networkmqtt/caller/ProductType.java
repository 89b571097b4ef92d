package com.quadanex.networkmqtt.caller;

/**
 * Robot models by the cloud's deviceType number (the types of ActivityConfigHelp); the name is
 * the product name used on MQTT.
 */
public enum ProductType {
    P200A(1, "200A"),
    P200A2(2, "200A2"),
    P200S(3, "200S"),
    P200G(4, "200G"),
    P200V(5, "200V"),
    P300(6, "300"),
    P300S(7, "300S"),
    P300V(8, "300V"),
    P260(9, "260"),
    P200GD(13, "200GD"),
    P350(24, "350"),
    P400(30, "400");

    private final int deviceType;
    private final String productName;

    ProductType(int deviceType, String productName) {
        this.deviceType = deviceType;
        this.productName = productName;
    }

    /**
     * Returns null for a deviceType that is no known model.
     */
    public static ProductType fromDeviceType(int deviceType) {
        for (ProductType type : values()) {
            if (type.deviceType == deviceType) {
                return type;
            }
        }
        return null;
    }

    public String getName() {
        return productName;
    }
}
