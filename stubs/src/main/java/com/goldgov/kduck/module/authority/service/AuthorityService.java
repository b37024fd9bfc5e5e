/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.module.authority.service;

import com.goldgov.kduck.module.resource.service.ResourceOperate;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * A user's granted operations, from the AUTHORITY_GRANT table.
 */
@Service
public class AuthorityService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public List<ResourceOperate> listAuthOperate(String userId) {
        return jdbcTemplate.queryForList("SELECT operate_path AS \"operatePath\", method AS \"method\" FROM AUTHORITY_GRANT WHERE user_id = ?", userId)
                .stream().map(ResourceOperate::new).collect(Collectors.toList());
    }
}
