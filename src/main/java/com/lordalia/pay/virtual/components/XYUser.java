/*
 * Keeps one lazily created wrapper around a user component obtained from ComponentFactory, and
 * passes login, exit, logout and account switching on to it. init must be called first. Each of
 * these methods checks the component for null and, when it is missing, only logs an error.
 */
package com.lordalia.pay.virtual.components;

import com.lordalia.pay.virtual.ComponentFactory;
import com.lordalia.pay.virtual.IUser;
import com.lordalia.pay.virtual.utils.LOG;

public class XYUser {
    private static XYUser instance = null;

    private XYUser() {
    }

    private IUser userComponent;

    public static XYUser getInstance() {
        if (instance == null) {
            instance = new XYUser();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init() {
        // The factory result is cast to IUser, so an object of another type makes init throw
        // ClassCastException. Calling init again replaces the component.
        userComponent = (IUser) ComponentFactory.getInstance().initComponent(1);
    }

    /**
     * 登录 (调用login方法)
     */
    public void login() {
        if (userComponent == null) {
            LOG.e("xysdk", " userComponent ==null  ");
        } else {
            userComponent.login();
            LOG.e("xysdk", " XYUser userComponent.login().....  ");
        }
    }

    /**
     * 退出 (调用exit方法)
     */
    public void exit() {
        if (userComponent == null) {
            LOG.e("xysdk", " userComponent ==null  ");
        } else {
            userComponent.exit();
        }
    }

    /**
     * 注销 (调用logout方法)
     */
    public void logout() {
        if (userComponent == null) {
            LOG.e("xysdk", " userComponent ==null  ");
        } else {
            userComponent.logout();
        }
    }


    /**
     * 切换账号 (调用switchAccount方法)
     */
    public void switchAccount() {
        if (userComponent == null) {
            LOG.e("xysdk", " userComponent ==null  ");
        } else {
            userComponent.switchAccount();
        }
    }

}
