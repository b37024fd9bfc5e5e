/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.service;

import com.goldgov.kduck.dao.DeleteArchiveHandler;
import com.goldgov.kduck.dao.FieldFilter;
import com.goldgov.kduck.dao.ParamMap;
import com.goldgov.kduck.dao.definition.BeanDefDepository;
import com.goldgov.kduck.dao.definition.BeanEntityDef;
import com.goldgov.kduck.dao.definition.BeanFieldDef;
import com.goldgov.kduck.dao.query.QueryCreator;
import com.goldgov.kduck.dao.query.QuerySupport;
import com.goldgov.kduck.dao.sqlbuilder.ConditionBuilder;
import com.goldgov.kduck.dao.sqlbuilder.DeleteBuilder;
import com.goldgov.kduck.dao.sqlbuilder.SelectBuilder;
import com.goldgov.kduck.dao.sqlbuilder.UpdateBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.ObjectUtils;

/**
 * Generic entity service over JdbcTemplate. Entities are tables, attributes are their columns'
 * camelCase names; keys of a map that are not columns are ignored on write.
 */
public class DefaultService {

    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private BeanDefDepository beanDefDepository;
    @Autowired
    private List<QueryCreator> queryCreators;
    @Autowired(required = false)
    private List<DeleteArchiveHandler> deleteArchiveHandlers = Collections.emptyList();

    public BeanEntityDef getEntityDef(String entityCode) {
        return beanDefDepository.getEntityDef(entityCode);
    }

    /**
     * Inserts the row, with a new String id when the primary key is empty; returns the id.
     */
    public Serializable add(String entityCode, Map<String, Object> valueMap) {
        return add(entityCode, valueMap, true);
    }

    /**
     * With generateId false, the given primary key is kept.
     */
    public Serializable add(String entityCode, Map<String, Object> valueMap, boolean generateId) {
        BeanEntityDef entityDef = getEntityDef(entityCode);
        BeanFieldDef pk = entityDef.getPkFieldDef();
        if (generateId && ObjectUtils.isEmpty(valueMap.get(pk.getAttrName()))) {
            valueMap.put(pk.getAttrName(), UUID.randomUUID().toString().replace("-", ""));
        }
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (BeanFieldDef f : entityDef.getFieldList()) {
            if (valueMap.containsKey(f.getAttrName())) {
                columns.add("\"" + f.getFieldName() + "\"");
                params.add(valueMap.get(f.getAttrName()));
            }
        }
        jdbcTemplate.update("INSERT INTO " + entityCode + " (" + String.join(", ", columns) + ") VALUES ("
                + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", params.toArray());
        Object id = valueMap.get(pk.getAttrName());
        return id == null ? null : id.toString();
    }

    /**
     * Updates the row whose primary key the map holds.
     */
    public void update(String entityCode, Map<String, Object> valueMap) {
        BeanEntityDef entityDef = getEntityDef(entityCode);
        BeanFieldDef pk = entityDef.getPkFieldDef();
        UpdateBuilder builder = new UpdateBuilder(entityDef, valueMap);
        builder.where("\"" + pk.getFieldName() + "\"", ConditionBuilder.ConditionType.EQUALS, pk.getAttrName());
        executeUpdate(builder.build());
    }

    /**
     * Deletes the rows with these primary keys and hands them to every DeleteArchiveHandler.
     */
    public void delete(String entityCode, Serializable[] ids) {
        if (ObjectUtils.isEmpty(ids)) {
            return;
        }
        BeanEntityDef entityDef = getEntityDef(entityCode);
        BeanFieldDef pk = entityDef.getPkFieldDef();
        Map<String, Object> paramMap = ParamMap.create("ids", ids).toMap();
        String column = "\"" + pk.getFieldName() + "\"";
        SelectBuilder selectBuilder = new SelectBuilder(entityDef, paramMap);
        selectBuilder.where(column, ConditionBuilder.ConditionType.IN, "ids");
        List<Map<String, Object>> deleted = new ArrayList<>(list(selectBuilder.build()));
        DeleteBuilder deleteBuilder = new DeleteBuilder(entityDef, paramMap);
        deleteBuilder.where(column, ConditionBuilder.ConditionType.IN, "ids");
        executeUpdate(deleteBuilder.build());
        String oid = UUID.randomUUID().toString();
        deleteArchiveHandlers.forEach(handler -> handler.doArchive(oid, entityDef, deleted));
    }

    public ValueMap get(String entityCode, Serializable id) {
        BeanEntityDef entityDef = getEntityDef(entityCode);
        BeanFieldDef pk = entityDef.getPkFieldDef();
        SelectBuilder builder = new SelectBuilder(entityDef, ParamMap.create(pk.getAttrName(), id).toMap());
        builder.where("\"" + pk.getFieldName() + "\"", ConditionBuilder.ConditionType.EQUALS, pk.getAttrName());
        return ObjectUtils.isEmpty(id) ? null : get(builder.build());
    }

    /**
     * The first row, or null.
     */
    public ValueMap get(QuerySupport query) {
        ValueMapList list = list(query);
        return list.isEmpty() ? null : list.get(0);
    }

    public QuerySupport getQuery(String queryCode, Map<String, Object> paramMap) {
        QueryCreator creator = queryCreators.stream().filter(q -> q.queryCode().equals(queryCode)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("没有找到查询：" + queryCode));
        return creator.createQuery(paramMap, beanDefDepository);
    }

    public QuerySupport getQuery(Class<? extends QueryCreator> queryClass, Map<String, Object> paramMap) {
        QueryCreator creator = queryCreators.stream().filter(queryClass::isInstance).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("没有找到查询：" + queryClass.getName()));
        return creator.createQuery(paramMap, beanDefDepository);
    }

    public ValueMapList list(QuerySupport query) {
        return query(query.getSql(), query.getParams());
    }

    public ValueMapList list(QuerySupport query, FieldFilter filter) {
        return query(query.getSql(filter), query.getParams());
    }

    /**
     * One page of rows; the page gets the total count.
     */
    public ValueMapList list(QuerySupport query, Page page) {
        if (page == null) {
            return list(query);
        }
        page.setCount(count(query));
        List<Object> params = new ArrayList<>(Arrays.asList(query.getParams()));
        params.add(page.getPageSize());
        params.add(page.getFirstResult());
        return query(query.getSql() + " LIMIT ? OFFSET ?", params.toArray());
    }

    public <T> List<T> listForBean(QuerySupport query, Function<Map<String, Object>, T> constructor) {
        return list(query).stream().map(constructor).collect(Collectors.toList());
    }

    public <T> T getForBean(QuerySupport query, Function<Map<String, Object>, T> constructor) {
        ValueMap valueMap = get(query);
        return valueMap == null ? null : constructor.apply(valueMap);
    }

    /**
     * The first row whose attribute equals the value.
     */
    public <T> T getForBean(String entityCode, String attrName, Object value, Function<Map<String, Object>, T> constructor) {
        BeanEntityDef entityDef = getEntityDef(entityCode);
        SelectBuilder builder = new SelectBuilder(entityDef, ParamMap.create(attrName, value).toMap());
        builder.where("\"" + entityDef.getFieldDef(attrName).getFieldName() + "\"", ConditionBuilder.ConditionType.EQUALS, attrName);
        return getForBean(builder.build(), constructor);
    }

    public long count(QuerySupport query) {
        Long count = jdbcTemplate.queryForObject(query.getCountSql(), Long.class, query.getParams());
        return count == null ? 0 : count;
    }

    /**
     * Runs a built update or delete; one whose conditions all fell away does nothing.
     */
    public int executeUpdate(QuerySupport query) {
        return query.getSql() == null ? 0 : jdbcTemplate.update(query.getSql(), query.getParams());
    }

    private ValueMapList query(String sql, Object[] params) {
        ValueMapList list = new ValueMapList();
        jdbcTemplate.queryForList(sql, params).forEach(row -> list.add(new ValueMap(new HashMap<>(row))));
        return list;
    }
}
