package com.huawei.hifolder.core.service.aidl;

import android.os.Bundle;

/**
 * Maps between IMessageEntity and Bundle; each call fills the given dest and returns it.
 */
public interface IMessageCodec {
    /**
     * decode a bundle to a message.
     *
     * @param src  raw data
     * @param dest object to fill
     * @return the filled message
     */
    IMessageEntity decode(Bundle src, IMessageEntity dest);

    /**
     * encode a message to a bundle.
     *
     * @param src message to parse
     * @param dest existed result bundle
     * @return the filled bundle
     */
    Bundle encode(IMessageEntity src, Bundle dest);
}
