/*
 * Integer codes for a pairing reply: agreed, refused or timed out; the Result IntDef, kept only in
 * source, lets lint flag any other int passed where it is used.
 */
package com.huawei.android.launcher.communication.common;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * PairResult
 */
public class PairResult {
    /**
     * pair success
     */
    public static final int AGREE_PAIR = 0;

    /**
     * pair fail
     */
    public static final int DISAGREE_PAIR = 1;

    /**
     * pair time out
     */
    public static final int PAIR_TIME_OUT = 2;

    /**
     * Private, so the class is never instantiated.
     */
    private PairResult() {
    }

    /**
     * result
     *
     */
    @IntDef(value = {
        AGREE_PAIR,
        DISAGREE_PAIR,
        PAIR_TIME_OUT,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Result {
    }
}
