package com.huawei.android.launcher.utils;

/**
 * FlagOp is a int flag operation, no need for object about that.
 */
public abstract class FlagOp {
    /**
     * no operation
     */
    public static final FlagOp NO_OP = new FlagOp() {
    };

    /**
     * The private constructor limits FlagOp to the operations created in this class.
     */
    private FlagOp() {
    }

    /**
     * create a add operation with addFlag
     *
     * @param addFlag add operation
     * @return FlagOp
     */
    public static FlagOp addFlag(final int addFlag) {
        return new FlagOp() {
            @Override
            public int apply(int flag) {
                // Example: flag 0b0001 with addFlag 0b0100 gives 0b0101.
                return flag | addFlag;
            }
        };
    }

    /**
     * create a remove operation with removeFlag
     *
     * @param removeFlag remove operation
     * @return FlagOp
     */
    public static FlagOp removeFlag(final int removeFlag) {
        return new FlagOp() {
            @Override
            public int apply(int flag) {
                // Example: flag 0b1011 with removeFlag 0b0010 gives 0b1001; bits that were not set
                // stay unset.
                return (~removeFlag) & flag;
            }
        };
    }

    /**
     * apply a operation to a flag
     *
     * @param flag original flag
     * @return new flag
     */
    public int apply(int flag) {
        return flag;
    }
}
