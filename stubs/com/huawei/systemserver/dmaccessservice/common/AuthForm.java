/*
 * Stand-in for Huawei's com.huawei.systemserver.dmaccessservice.common.AuthForm: how a trusted device
 * was authorised.
 */
package com.huawei.systemserver.dmaccessservice.common;

public enum AuthForm {
    ACROSS_ACCOUNT
}
