/*
 * Stand-in for HarmonyOS ohos.hiviewdfx.HiLogLabel: the type, domain and tag of a log line.
 */
package ohos.hiviewdfx;

public class HiLogLabel {
    public final int type;

    public final int domain;

    public final String tag;

    public HiLogLabel(int type, int domain, String tag) {
        this.type = type;
        this.domain = domain;
        this.tag = tag;
    }
}
