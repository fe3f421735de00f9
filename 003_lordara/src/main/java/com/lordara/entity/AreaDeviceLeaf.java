/*
 * Holds a list of loop entries.
 */
package com.lordara.entity;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AreaDeviceLeaf<T> {
    private List<T> deviceLoopList =new ArrayList<>();

    /**
     * 添加回路
     */
    public  void add(T deviceLoop){
        this.deviceLoopList.add(deviceLoop);
    }

    /**
     * A null argument keeps the fresh empty list; otherwise the given list is stored directly, so
     * later add calls modify the caller's list.
     */
    public AreaDeviceLeaf(List<T> deviceLoopList) {
        if(deviceLoopList!=null){
            this.deviceLoopList = deviceLoopList;
        }
    }

    public AreaDeviceLeaf() {

    }
}
