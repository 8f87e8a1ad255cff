package com.alipay.sdk.widget;

/**
 * Stand-in for an internal task type of the Alipay SDK (not served as a usable package):
 * the one member that app.task.TaskStack calls.
 */
public interface e_2 {
    void a();
}
