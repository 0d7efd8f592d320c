package com.ixtetec.framework.constants;

/**
 * 应用程序环境
 */
public class AppEnv {
    /**
     * 正式环境
     */
    public static final int PRODUCT = 2;

    /**
     * 测试环境
     */
    public static final int TEST = 1;

    /**
     * 开发环境
     */
    public static final int DEVELOP = 0;
    /**
     * 应用程序环境,默认正式环境
     */
    public static int APP_TYPE = PRODUCT;
}
