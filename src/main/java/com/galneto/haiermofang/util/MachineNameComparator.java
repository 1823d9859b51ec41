/*
 * Orders Machine objects by the natural String order of their names through the raw Comparator
 * interface. A null name or a non-Machine argument throws.
 */
package com.galneto.haiermofang.util;

import com.galneto.haiermofang.entities.Machine;

import java.util.Comparator;

/**
 * 机器名字比较
 */
public class MachineNameComparator implements Comparator {
    public int compareNames(Machine machine1, Machine machine2) {
        int num = machine1.getName().compareTo(machine2.getName());
        return num;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareNames((Machine) o1, (Machine) o2);
    }
}
