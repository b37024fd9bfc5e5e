/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.dao.definition;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Component;

/**
 * Entity definitions read from the database's own metadata.
 */
@Component
public class BeanDefDepository {

    private final DataSource dataSource;
    private final Map<String, BeanEntityDef> entityDefs = new ConcurrentHashMap<>();

    public BeanDefDepository(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public BeanEntityDef getEntityDef(String entityCode) {
        return entityDefs.computeIfAbsent(entityCode, this::load);
    }

    private BeanEntityDef load(String entityCode) {
        Connection connection = DataSourceUtils.getConnection(dataSource);
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            String schema = connection.getSchema();
            Set<String> pks = new HashSet<>();
            try (ResultSet rs = metaData.getPrimaryKeys(null, schema, entityCode)) {
                while (rs.next()) {
                    pks.add(rs.getString("COLUMN_NAME"));
                }
            }
            List<BeanFieldDef> fields = new ArrayList<>();
            try (ResultSet rs = metaData.getColumns(null, schema, entityCode, null)) {
                while (rs.next()) {
                    if (entityCode.equals(rs.getString("TABLE_NAME"))) {
                        String column = rs.getString("COLUMN_NAME");
                        fields.add(new BeanFieldDef(toAttrName(column), column, pks.contains(column)));
                    }
                }
            }
            if (fields.isEmpty()) {
                throw new IllegalArgumentException("没有找到实体定义：" + entityCode);
            }
            return new BeanEntityDef(entityCode, fields);
        } catch (SQLException e) {
            throw new IllegalStateException("读取实体定义失败：" + entityCode, e);
        } finally {
            DataSourceUtils.releaseConnection(connection, dataSource);
        }
    }

    /**
     * account_id and ACCOUNT_ID give accountId; a mixed-case name keeps its case: app_OS gives appOS.
     */
    static String toAttrName(String column) {
        String name = column.equals(column.toUpperCase()) ? column.toLowerCase() : column;
        StringBuilder builder = new StringBuilder();
        boolean upper = false;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                upper = builder.length() > 0;
            } else {
                builder.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return builder.toString();
    }
}
