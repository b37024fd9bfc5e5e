/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.utils;

import com.goldgov.kduck.dao.definition.BeanFieldDef;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class BeanDefUtils {

    /**
     * Keeps the fields whose attribute names are given.
     */
    public static List<BeanFieldDef> includeAliasField(List<BeanFieldDef> fieldList, String... attrNames) {
        List<String> names = Arrays.asList(attrNames);
        return fieldList.stream().filter(f -> names.contains(f.getAttrName())).collect(Collectors.toList());
    }
}
