/*
 * An empty final class with no members.
 */
package com.android.systemui.shared.system;

public final class NotificationManagerWrapperEx$$ExternalSyntheticApiModelOutline0 {
}
