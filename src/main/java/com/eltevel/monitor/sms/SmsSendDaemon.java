package com.eltevel.monitor.sms;

/**
 * 短信发送守护线程, 目前没有发送短信的实现
 */
public class SmsSendDaemon {
}
