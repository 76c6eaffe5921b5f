/*
 * Holds one order decoded from the game's JSON by Gson, which fills the private cpOrderId by
 * reflection just like the public fields; a missing key leaves null or 0.
 */
package com.braletor.lib_billing.common.bean;

/**
 * An order as the game sends it in JSON; the keys are these field names.
 */
public class Order {
    public String orderId;
    public String goodsName;
    public String iapId;
    public String roleId;
    public String roleName;
    /** in hundredths of the currency */
    public int realCurrencyAmount;
    public int serverId;
    private String cpOrderId;

    public String getCpOrderId() {
        return cpOrderId;
    }
}
