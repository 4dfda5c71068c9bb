package com.huawei.secure.android.common.base;

public final class BuildConfig {
}
