package com.samsung.android.scloud.auth;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String messages="com.sec.sCloudDataSync.messages";
    }
}
