/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.module.resource.service;

import com.goldgov.kduck.dao.ParamMap;
import com.goldgov.kduck.service.ValueMap;
import com.goldgov.kduck.service.ValueMapList;
import com.goldgov.kduck.web.annotation.ModelOperate;
import com.goldgov.kduck.web.annotation.ModelResource;

import java.lang.reflect.Method;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The protected operations: each @ModelOperate method of a @ModelResource controller, with path =
 * class mapping + method mapping and its HTTP method.
 */
@Service
public class ResourceService {

    @Autowired
    private ApplicationContext applicationContext;

    private ValueMapList resources;

    public synchronized ValueMapList listAllResource() {
        if (resources == null) {
            resources = new ValueMapList();
            for (Object controller : applicationContext.getBeansWithAnnotation(ModelResource.class).values()) {
                Class<?> type = ClassUtils.getUserClass(controller);
                RequestMapping classMapping = AnnotatedElementUtils.findMergedAnnotation(type, RequestMapping.class);
                String prefix = classMapping == null || classMapping.path().length == 0 ? "" : classMapping.path()[0];
                for (Method method : type.getMethods()) {
                    RequestMapping mapping = AnnotatedElementUtils.findMergedAnnotation(method, RequestMapping.class);
                    if (mapping == null || !method.isAnnotationPresent(ModelOperate.class)) {
                        continue;
                    }
                    String path = mapping.path().length == 0 ? "" : mapping.path()[0];
                    String operatePath = prefix + (path.startsWith("/") || path.isEmpty() ? "" : "/") + path;
                    for (RequestMethod requestMethod : mapping.method()) {
                        resources.add(new ValueMap(ParamMap.create("operatePath", operatePath).set("method", requestMethod.name()).toMap()));
                    }
                }
            }
        }
        return resources;
    }
}
