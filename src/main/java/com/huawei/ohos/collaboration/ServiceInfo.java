/*
 * Holds a service's business ID, route type, sub-command property, ability type and sub-ability
 * type, and carries them between processes as an Android Parcelable. writeToParcel and the Parcel
 * constructor (reached through CREATOR) handle the fields in one fixed order: string, int, string,
 * int, int. Only the route type can change after construction, through its setter. Every other
 * field is set once by whichever constructor built the object.
 */
package com.huawei.ohos.collaboration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 任务服务的信息，包括服务类型、ID、路由类型、子命令属性等。
 */
public class ServiceInfo implements Parcelable {
    /**
     * 服务ID
     */
    private String businessId;

    /**
     * 路由类型
     */
    private int routeType;

    /**
     * 子命令属性
     */
    private String commandProp;

    /**
     * 能力类型
     */
    private int abilityType;

    /**
     * 子能力类型
     */
    private int subAbilityType;

    /**
     * ServiceInfo的构造方法
     *
     * @param businessId 服务类型的ID
     * @param routeType 该服务类型的路由类型
     * @param commandProp 该服务类型的子命令属性
     * @param abilityType 该服务能力的类型
     * @param subAbilityType 该服务子能力的类型
     */
    public ServiceInfo(String businessId, int routeType, String commandProp, int abilityType, int subAbilityType) {
        this.businessId = businessId;
        this.routeType = routeType;
        this.commandProp = commandProp;
        this.abilityType = abilityType;
        this.subAbilityType = subAbilityType;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so moving one read or write without the other shifts every later value into the wrong
     * field.
     */
    protected ServiceInfo(Parcel in) {
        businessId = in.readString();
        routeType = in.readInt();
        commandProp = in.readString();
        abilityType = in.readInt();
        subAbilityType = in.readInt();
    }

    /**
     * 编排Parcelable
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(businessId);
        dest.writeInt(routeType);
        dest.writeString(commandProp);
        dest.writeInt(abilityType);
        dest.writeInt(subAbilityType);
    }

    /**
     * 用于返回ServiceInfo的描述内容
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, which is the only flag this bitmask
        // reports.
        return 0;
    }

    /**
     * 获取ServiceInfo的businessId
     *
     * @return 该ServiceInfo的businessId
     */
    public String getBusinessId() {
        return businessId;
    }

    /**
     * 获取ServiceInfo的routeType
     *
     * @return 该ServiceInfo的routeType
     */
    public int getRouteType() {
        return routeType;
    }

    /**
     * 设置该ServiceInfo的routeType
     *
     * @param routeType 路由类型
     */
    public void setRouteType(int routeType) {
        // This is the only mutator in the class, so a parcelled copy keeps whatever route type was
        // set before writeToParcel ran.
        this.routeType = routeType;
    }

    /**
     * 获取ServiceInfo的子命令属性
     *
     * @return 该ServiceInfo的commandProp
     */
    public String getCommandProp() {
        return commandProp;
    }

    /**
     * 获取ServiceInfo的能力类型
     *
     * @return 该ServiceInfo的能力类型
     */
    public int getAbilityType() {
        return abilityType;
    }

    /**
     * 获取ServiceInfo的子能力类型
     *
     * @return 该ServiceInfo的子能力类型
     */
    public int getSubAbilityType() {
        return subAbilityType;
    }

    /**
     * ServiceInfo的toString方法
     *
     * @return ServiceInfo字符串
     */
    @Override
    public String toString() {
        // The ability type and sub-ability type are left out of this text, so two instances that
        // differ only in those fields print the same.
        return "ServiceInfo{"
                + "businessId=" + (businessId == null ? "null" : businessId)
                + "routeType=" + routeType
                + ", commandProp=" + commandProp + '}';
    }

    /**
     * 提供协助ServiceInfo创建真实实例的方法
     */
    public static final Parcelable.Creator<ServiceInfo> CREATOR = new Parcelable.Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel in) {
            // Android looks up the static field named CREATOR when it unparcels, and this
            // delegates to the protected Parcel constructor.
            return new ServiceInfo(in);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as the
            // Parcelable.Creator contract expects.
            return new ServiceInfo[size];
        }
    };
}
