/*
 * Gives default names to machines that arrive without one. normalizeMachines first collects the
 * non-null machines that already have names. It then walks a copy of the list in order. Each
 * nameless machine is reset through initMachine and named against the growing list of named
 * machines, so its name avoids every name before it. Every non-null machine keeps its location and
 * position in the result, and the caller's list is emptied.
 */
package com.galneto.haiermofang.util;

import android.content.Context;

import com.galneto.haiermofang.entities.Machine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 机器初始化工具类
 */
public class MachineListUtils {
    /**
     * 初始化时,名字给默认值
     * @param machine
     */
    static public Machine initMachine(Machine machine , List<Machine> machineList , Context context){
        machine.setMachineID16(machine.getMachineID16());
        machine.setName(MachineUtils.generateMachineName(machineList,machine,context));
        // Icon index 0 maps to device_list_purifier_icon_1.
        machine.setIconName(MachineUtils.getIconName(0));
        machine.setBind(false);
        return machine;
    }


    /**
     * 为列表中的机器补齐默认名称并返回新列表,传入的列表会被清空
     * @param machineList
     */
    static public List<Machine> normalizeMachines(List<Machine> machineList,Context context){
        // Working from a copy lets the caller's list be cleared at the end without disturbing the
        // loop.
        List<Machine> machines = new ArrayList<Machine>();
        machines.addAll(machineList);
        List<Machine> newmachineList = new ArrayList<Machine>();

        Machine ma = null;
        List<Machine> namedMachines = new ArrayList<Machine>();
        for (Machine m : machines) {
            // Null entries and machines with an empty name are left out of the set of taken names.
            if (m != null && !MachineUtils.isEmpty(m.getName())) {
                namedMachines.add(m);
            }
        }
        for(Iterator<Machine> it=machines.iterator();it.hasNext();){   //补齐名称,保留位置
            ma = (Machine)it.next();
            // The location is captured before the machine may be reinitialised and is written back
            // at the end of the loop.
            String location = ma.getLocation();
            if(ma != null) {
                if (MachineUtils.isEmpty(ma.getName())) { // 补齐名称: only a machine without one
                ma = MachineListUtils.initMachine(ma, namedMachines, context);
                // The final name is checked against every machine that already has a name. Three machines
                // with the same prefix come out as "-1", "-2" and "-3" in list order.
                ma.setName(MachineUtils.generateMachineName(namedMachines,ma,context));
                // Adding the new name here makes the next nameless machine with the same prefix
                // take the following suffix.
                namedMachines.add(ma);
                }
                ma.setLocation(location);
                newmachineList.add(ma);
            }

        }
        //清空内存垃圾
        if(machines != null){
            machines.clear();
        }

        if(machineList != null){
            // The caller's list ends up empty, so callers must use the returned list.
            machineList.clear();
        }

        return newmachineList;
    }
}
