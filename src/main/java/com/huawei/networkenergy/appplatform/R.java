package com.huawei.networkenergy.appplatform;

public final class R {
    private R() {}
}
