/*
 * A generic tree node holding a payload, child branches and leaves, built up through the two add
 * overloads. Lombok @Data supplies accessors, equals and hashCode.
 */
package com.lordara.entity;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AreaDeviceBranch<T> {

    private T data;
    private List<AreaDeviceBranch<T>> areaDeviceBranches=new ArrayList<>();
    private List<AreaDeviceLeaf> areaDeviceLeaves=new ArrayList<>();


    public void add (AreaDeviceBranch<T> areaDeviceBranch){
        this.areaDeviceBranches.add(areaDeviceBranch);
    }
    public void add(AreaDeviceLeaf deviceLeaf){
        this.areaDeviceLeaves.add(deviceLeaf);
    }

}
