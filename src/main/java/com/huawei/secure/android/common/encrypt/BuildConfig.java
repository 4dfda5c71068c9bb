package com.huawei.secure.android.common.encrypt;

public final class BuildConfig {
}
