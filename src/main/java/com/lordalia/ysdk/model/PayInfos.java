/*
 * Holder with setters only, covering an order's id, its tvOrPhone marker, total fee, detail and
 * body texts, notify URL, cpName, attach data and goods id. totalFee is a boxed Double, so it
 * stays null until set rather than reading as zero.
 */
package com.lordalia.ysdk.model;

/**
 * 支付信息，随 StvPayEvent 发给插件
 */
public class PayInfos {
    private String orderId;
    private String tvOrPhone;
    private Double totalFee;
    private String detail;
    private String body;
    private String notifyUrl;
    private String cpName;
    private String attach;
    private String goodsId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTvOrPhone(String tvOrPhone) {
        this.tvOrPhone = tvOrPhone;
    }

    public void setTotalFee(Double totalFee) {
        this.totalFee = totalFee;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }
}
