// Stand-in for the HMS client's result that carries the reply entity itself.
package com.huawei.hifolder.support.api;

import com.huawei.hifolder.support.api.client.Result;

public class ResolveResult<T> extends Result {
    private T value;

    public ResolveResult() {
    }

    public ResolveResult(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
