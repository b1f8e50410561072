/*
 * Decides whether the current binder caller may use a protected entry point. A call from this
 * app's own uid passes at once. Any other caller's package must be in SignatureRepository's allow
 * list. The SHA-256 of that package's signing-certificate text must match the stored digest. Every
 * failed step logs and returns false.
 */
package com.huawei.android.launcher.superlauncher.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Binder;
import android.os.Process;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.secure.android.common.encrypt.hash.SHA;

import java.util.Optional;

public class AuthSignUtil {
    public static boolean checkAuthSign(Context context) {
        if (context == null) {
            Logger.warn("AuthSignUtil ", "checkAuthSign: context null");
            return false;
        }
        // Outside an incoming binder transaction, Binder.getCallingUid returns this process's own
        // uid, so local calls take the self-calling path.
        int callingUid = Binder.getCallingUid();
        int myUid = Process.myUid();
        if (callingUid == myUid) {
            Logger.info("AuthSignUtil ", "checkAuthSign: self calling");
            return true;
        }
        return checkCallingAuthSign(context, callingUid);
    }

    private static boolean checkCallingAuthSign(Context context, int uid) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            Logger.warn("AuthSignUtil ", "checkCallingAuthSign: get packageManager failed");
            return false;
        }
        // The package name is resolved from the uid and used both as the allow-list key and for
        // the certificate lookup.
        String packageName = pm.getNameForUid(uid);
        final Optional<String> authDigest = SignatureRepository.getSignature(packageName);
        if (!authDigest.isPresent()) {
            Logger.warn("AuthSignUtil ", "checkCallingAuthSign: not in allow list " + packageName);
            return false;
        }

        final Optional<String> sign = getSign(context, packageName);
        if (!sign.isPresent()) {
            Logger.warn("AuthSignUtil ", "checkCallingAuthSign: not found from PKMS " + packageName);
            return false;
        }

        if (!checkDigest(authDigest.get(), sign.get())) {
            Logger.warn("AuthSignUtil ", "checkCallingAuthSign: check failed for " + packageName);
            return false;
        } else {
            return true;
        }
    }

    private static boolean checkDigest(String digestA, String signatures) {
        // The stored digest is compared case-insensitively, so upper- or lower-case hex both
        // match. An empty hash result always fails.
        final String hashDigestB = SHA.sha256Encrypt(signatures);
        return !TextUtils.isEmpty(hashDigestB) && hashDigestB.equalsIgnoreCase(digestA);
    }

    private static Optional<String> getSign(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return Optional.empty();
        }
        try {
            StringBuilder stringBuilder = new StringBuilder(2048);
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            SigningInfo signatureInfo = info.signingInfo;
            if (signatureInfo == null) {
                return Optional.empty();
            }
            // The hex text of every current APK signer is joined in the order the platform
            // returns. The stored digest must therefore be the hash of that exact joined text, and
            // a signer set with more than one certificate needs its own digest.
            Signature[] signatureArray = signatureInfo.getApkContentsSigners();
            for (Signature signature : signatureArray) {
                stringBuilder.append(signature.toCharsString());
            }
            return Optional.ofNullable(stringBuilder.toString());
        } catch (PackageManager.NameNotFoundException exception) {
            Logger.err("AuthSignUtil ", "getSign fail :" + packageName);
            return Optional.empty();
        }
    }
}
