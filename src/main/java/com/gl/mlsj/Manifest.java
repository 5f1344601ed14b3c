package com.gl.mlsj;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.gl.mlsj.permission.JPUSH_MESSAGE";
    }
}
