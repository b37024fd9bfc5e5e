/*
 * Manages apps as rows of an app table, each paired with an OAuth2 client registration in a JDBC
 * client store, and keeps the two in step. Adding an app writes the row first and registers a
 * client keyed by the generated appKey only when the insert returned an id. Deleting looks up the
 * matching rows, removes their clients, then removes the rows. Updating reloads the stored row and
 * copies its fields, minus key and secret, into the client's additional information. The remaining
 * methods read or change client settings and issue new secrets.
 */
package com.telrifen.ms.authentication.baseapp.service;

import com.goldgov.kduck.dao.ParamMap;
import com.goldgov.kduck.dao.query.QuerySupport;
import com.goldgov.kduck.service.DefaultService;
import com.goldgov.kduck.service.ValueMap;
import com.goldgov.kduck.service.ValueMapList;
import com.goldgov.kduck.utils.BeanDefUtils;
import com.telrifen.ms.authentication.baseapp.exception.AlertException;
import com.telrifen.ms.authentication.baseapp.query.BaseAppQuery;
import com.telrifen.ms.authentication.basecore.utils.BeanConvertUtils;
import com.telrifen.ms.authentication.basecore.utils.RandomValueUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.client.BaseClientDetails;
import org.springframework.security.oauth2.provider.client.JdbcClientDetailsService;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

@Service
public class BaseAppServiceImpl extends DefaultService {

    @Autowired
    PasswordEncoder passwordEncoder;

    @Autowired
    private JdbcClientDetailsService jdbcClientDetailsService;

    @Transactional(rollbackFor = Exception.class)
    public BaseAppBean addBaseApp(String tableCode, BaseAppBean baseAppBean) throws IOException {
        // The millisecond clock value becomes the app id, so two adds in the same millisecond get
        // the same id.
        baseAppBean.setValue("appId", System.currentTimeMillis());
        // A 24-character key becomes the client id and a 32-character secret is generated. The
        // plain secret goes to the client registry, which stores it encoded, while the returned bean
        // still carries the plain secret.
        baseAppBean.setValue("appKey", RandomValueUtils.randomAlphanumeric(24));
        baseAppBean.setValue("appSecret", RandomValueUtils.randomAlphanumeric(32));
        baseAppBean.setValue("createTime", new Date());
        baseAppBean.setIsDelete(BaseAppBean.IS_DELETE_TRUE);
        // add returns the new row's key, cast to String; a null or empty result skips the client
        // registration below.
        String id = (String) super.add(tableCode, baseAppBean, false);
        // The bean's fields become the client's additional information, with key and secret
        // removed so they are not stored there.
        Map<String, Object> additionalInformation = BeanConvertUtils.objectToMap(baseAppBean);
        additionalInformation.remove("appSecret");
        additionalInformation.remove("appKey");
        if (!ObjectUtils.isEmpty(id)) {
            BaseClientDetails clientDetails = new BaseClientDetails();
            clientDetails.setClientId(baseAppBean.getAppKey());
            clientDetails.setClientSecret(baseAppBean.getAppSecret());
            clientDetails.setAdditionalInformation(additionalInformation);
            // New clients get the user_info scope, the trusted-client role, the authorization-code
            // and refresh-token grants, and the 7200 and 604800 second lifetimes from BaseAppBean.
            clientDetails.setScope(Collections.singletonList("user_info"));
            clientDetails.setAutoApproveScopes(Collections.singletonList("true"));
            clientDetails.setAuthorities(Collections.singletonList(new SimpleGrantedAuthority("ROLE_TRUSTED_CLIENT")));
            clientDetails.setAuthorizedGrantTypes(Arrays.asList("authorization_code", "refresh_token"));
            clientDetails.setAccessTokenValiditySeconds(BaseAppBean.ACCESS_TOKEN_VALIDITY_SECONDS);
            clientDetails.setRefreshTokenValiditySeconds(BaseAppBean.REFRESH_TOKEN_VALIDITY_SECONDS);
            jdbcClientDetailsService.addClientDetails(clientDetails);
        }
        return baseAppBean;
    }

    @Transactional(rollbackFor = Exception.class)
    public void deleteBaseApp(String tableCode, String[] ids) {
        // Selects rows whose id is in ids and whose isDelete equals IS_DELETE_TRUE (0); ids that
        // match no such row are ignored.
        Map<String, Object> myParamMap = ParamMap.create("appIds", ids).set("isDelete", BaseAppBean.IS_DELETE_TRUE).toMap();
        QuerySupport query = super.getQuery(BaseAppQuery.QUERY_CODE, myParamMap);
        // Only appId, appKey and isDelete are fetched, which is all the removal needs.
        ValueMapList valueMapList = super.list(query, (fieldList) -> BeanDefUtils.includeAliasField(fieldList, "appId", "appKey", "isDelete"));
        List appKeyList = valueMapList.getValueList("appKey");
        Iterator iterator = appKeyList.iterator();

        // Each appKey is a client id, so each matching app's client registration is removed before
        // its row.
        while (iterator.hasNext()) {
            Object key = iterator.next();
            jdbcClientDetailsService.removeClientDetails(key.toString());
        }
        // Skips the table delete when nothing matched, so an empty or unmatched ids array changes
        // nothing.
        if (appKeyList.size() > 0) {
            super.delete(tableCode, valueMapList.getValueList("appId").toArray(new Serializable[0]));
        }

    }

    @Transactional(rollbackFor = Exception.class)
    public void updateBaseApp(String tableCode, BaseAppBean baseAppBean) throws IOException {
        baseAppBean.setModifyTime(new Date());
        super.update(tableCode, baseAppBean);
        // Reads the full stored row back, so the client's additional information gets every column
        // and not only those in the incoming bean; the stored modifyTime is then copied onto the
        // bean.
        ValueMap valueMap = super.get(tableCode, baseAppBean.getAppID().toString());
        baseAppBean.setModifyTime(valueMap.getValueAsDate("modifyTime"));
        Map<String, Object> additionalInformation = BeanConvertUtils.objectToMap(valueMap);
        // The stored appKey is the client id; the cast relies on the store returning a
        // BaseClientDetails.
        BaseClientDetails clientDetails = (BaseClientDetails) jdbcClientDetailsService.loadClientByClientId(additionalInformation.get("appKey").toString());
        additionalInformation.remove("appSecret");
        additionalInformation.remove("appKey");
        clientDetails.setAdditionalInformation(additionalInformation);
        jdbcClientDetailsService.updateClientDetails(clientDetails);
    }

    public ClientDetails updateClientDetails(String tableCode, String appId, BaseClientDetails baseClientDetails) {
        BaseClientDetails clientDetails = (BaseClientDetails) this.getClientDetailsByAppId(tableCode, appId);
        // Only non-empty fields of the incoming details replace stored ones; for example, an empty
        // scope set keeps the stored scope, such as user_info from addBaseApp.
        if (!baseClientDetails.getResourceIds().isEmpty()) {
            clientDetails.setResourceIds(baseClientDetails.getResourceIds());
        }
        if (!baseClientDetails.getScope().isEmpty()) {
            clientDetails.setScope(baseClientDetails.getScope());
        }
        if (!baseClientDetails.getAuthorities().isEmpty()) {
            clientDetails.setAuthorities(baseClientDetails.getAuthorities());
        }
        if (!baseClientDetails.getAuthorizedGrantTypes().isEmpty()) {
            clientDetails.setAuthorizedGrantTypes(baseClientDetails.getAuthorizedGrantTypes());
        }
        // ObjectUtils.isEmpty is true only for null here, so a null lifetime keeps the stored 7200
        // while 3600 replaces it; zero also counts as set.
        if (!ObjectUtils.isEmpty(baseClientDetails.getAccessTokenValiditySeconds())) {
            clientDetails.setAccessTokenValiditySeconds(baseClientDetails.getAccessTokenValiditySeconds());
        }
        if (!ObjectUtils.isEmpty(baseClientDetails.getRefreshTokenValiditySeconds())) {
            clientDetails.setRefreshTokenValiditySeconds(baseClientDetails.getRefreshTokenValiditySeconds());
        }
        // These two are checked for null before isEmpty, so a null value keeps the stored setting
        // instead of failing.
        if (!ObjectUtils.isEmpty(baseClientDetails.getAutoApproveScopes()) && !baseClientDetails.getAutoApproveScopes().isEmpty()) {
            clientDetails.setAutoApproveScopes(baseClientDetails.getAutoApproveScopes());
        }
        if (!ObjectUtils.isEmpty(baseClientDetails.getRegisteredRedirectUri()) && !baseClientDetails.getRegisteredRedirectUri().isEmpty()) {
            clientDetails.setRegisteredRedirectUri(baseClientDetails.getRegisteredRedirectUri());
        }
        jdbcClientDetailsService.updateClientDetails(clientDetails);
        // Reloads from the store so the caller sees the saved state.
        return jdbcClientDetailsService.loadClientByClientId(clientDetails.getClientId());
    }

    public ClientDetails getClientDetailsByClientID(String clientID) {
        return jdbcClientDetailsService.loadClientByClientId(clientID);
    }

    /**
     * The app row's appKey serves as the client id.
     */
    public ClientDetails getClientDetailsByAppId(String tableCode, String appId) {
        ValueMap app = super.get(tableCode, appId);
        String clientID = app.getValueAsString("appKey");
        return this.getClientDetailsByClientID(clientID);
    }

    public String restSecret(String tableCode, String appId) {
        ValueMap valueMap = super.get(tableCode, appId);
        // An unknown appId raises an AlertException naming the id.
        if (valueMap == null) {
            throw new AlertException(appId + "应用不存在!");
        } else {
            // Apps with STATUS_OFFLINE are refused before any secret is made.
            if (BaseAppBean.STATUS_OFFLINE == valueMap.getValueAsInt("status")) {
                throw new AlertException(String.format("已作废数据,不允许修改"));
            }
            String secretKey = RandomValueUtils.randomAlphanumeric(32);
            // The table gets the encoder's output and the client store gets the raw secret through
            // updateClientSecret; the returned value is the only copy of the raw secret that
            // leaves this method.
            valueMap.setValue("appSecret", passwordEncoder.encode(secretKey));
            valueMap.setValue("modifyTime", new Date());
            super.update(tableCode, valueMap);
            jdbcClientDetailsService.updateClientSecret(valueMap.getValueAsString("appKey"), secretKey);
            return secretKey;
        }
    }
}
