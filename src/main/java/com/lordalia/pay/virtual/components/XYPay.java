/*
 * Keeps one lazily created wrapper that gets a payment component from ComponentFactory in init and
 * passes pay requests on to it. init must run before pay. Until then, or if the factory returned
 * null, pay only logs an error.
 */
package com.lordalia.pay.virtual.components;

import com.lordalia.pay.virtual.ComponentFactory;
import com.lordalia.pay.virtual.IPay;
import com.lordalia.pay.virtual.PayParams;
import com.lordalia.pay.virtual.utils.LOG;

public class XYPay {
    private static XYPay instance = null;

    private XYPay() {
    }

    private IPay payComponent;

    public static XYPay getInstance() {
        if (instance == null) {
            instance = new XYPay();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init() {
        payComponent = (IPay) ComponentFactory.getInstance().initComponent(2);

    }

    public void pay(PayParams data) {
        // A missing component is logged rather than thrown, so a call made before init is silently
        // lost.
        if (payComponent == null) {
            LOG.e("xysdk", "XYPay userComponent ==null  ");
        } else {
            payComponent.pay(data);
            LOG.e("xysdk", " XYPay payComponent.pay(data)  ...   ");
        }
    }

}
