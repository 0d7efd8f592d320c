package com.ixtetec.device.constants;

//通知id
public class NotifyID {
    // 查找手机
    public static final int NOTIFICATION_ID_FIND_PHONE = 10000;
}
