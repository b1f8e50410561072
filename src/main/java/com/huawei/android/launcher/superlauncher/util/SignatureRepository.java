/*
 * Allow list for AuthSignUtil that maps a package name to the hex SHA-256 digest its
 * signing-certificate text must hash to. A package that is not listed, or an empty name, gives an
 * empty Optional, which means the caller is rejected.
 */
package com.huawei.android.launcher.superlauncher.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class SignatureRepository {
    private static final Map<String, String> SIGNATURES = new HashMap<>();

    static {
        SIGNATURES.put("com.huawei.ohos.cardsde", "227F2F03942669C5AC016A99965BFA4416DE7BD277D5EF7CB14ADD838D46E742");
    }

    public static Optional<String> getSignature(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return Optional.empty();
        }
        return Optional.ofNullable(SIGNATURES.get(pkgName));
    }
}
