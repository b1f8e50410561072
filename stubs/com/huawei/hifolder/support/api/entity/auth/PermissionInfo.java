// Stand-in for the cloud-folder client's permission description of an API (HMS-style SDK piece missing from the first commit).
package com.huawei.hifolder.support.api.entity.auth;

/**
 * A permission an API asks of its caller; the client's APIs need none (Api.Options answers an empty list).
 */
public class PermissionInfo {
}
