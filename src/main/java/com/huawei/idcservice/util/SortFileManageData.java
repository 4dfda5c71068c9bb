/*
 * Orders files with directories before plain files. Within each group it sorts by name with
 * case-sensitive String.compareTo, so "B.txt" comes before "a.txt". Files with the same name in
 * different folders compare as equal.
 */
package com.huawei.idcservice.util;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class SortFileManageData implements Comparator<File>, Serializable {

    @Override
    public int compare(File lhs, File rhs) {
        // 如果都是文件夹，则根据名称进行排序
        if(lhs.isDirectory()) {
            if(rhs.isDirectory()) {
                return lhs.getName().compareTo(rhs.getName());
            } else { // 文件夹在文件前面
                return -1;
            }
        } else { // 如果都是文件，则根据名称进行排序
            if(rhs.isDirectory()) {
                return 1;
            } else {
                return lhs.getName().compareTo(rhs.getName());
            }
        }
    }
}
