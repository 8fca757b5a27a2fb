package com.fennolor.sdk.core.param;

/**
 * An order the game asks to pay. The price is in the game's smallest unit; ext is the game's own
 * JSON, which carries the NotifyUrl of its server.
 */
public class OrderParams {
    private final String productId;
    private final String orderNum;
    private final int price;
    private final int serverId;
    private final String ext;

    public OrderParams(String productId, String orderNum, int price, int serverId, String ext) {
        this.productId = productId;
        this.orderNum = orderNum;
        this.price = price;
        this.serverId = serverId;
        this.ext = ext;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public int getPrice() {
        return price;
    }

    public int getServerId() {
        return serverId;
    }

    public String getExt() {
        return ext;
    }
}
