/*
 * Exposes HTTP endpoints under /app for creating, reading, updating, deleting, listing and
 * resetting the secret of application records, plus reading and writing each application's OAuth2
 * client settings. Each handler unpacks request parameters or a JSON body, makes one call on the
 * injected service and wraps the result in a JsonObject, or JsonPageObject for lists. Most service
 * calls pass the fixed name "BASE_APP" as their first argument. The only state shared between
 * handlers is the service field, and no handler depends on another having run first.
 */
package com.telrifen.ms.authentication.baseapp.web;

import com.goldgov.kduck.dao.ParamMap;
import com.goldgov.kduck.dao.query.QuerySupport;
import com.goldgov.kduck.service.Page;
import com.goldgov.kduck.service.ValueMapList;
import com.goldgov.kduck.web.annotation.ModelOperate;
import com.goldgov.kduck.web.annotation.ModelResource;
import com.goldgov.kduck.web.json.JsonObject;
import com.goldgov.kduck.web.json.JsonPageObject;
import com.telrifen.ms.authentication.baseapp.service.BaseAppBean;
import com.telrifen.ms.authentication.baseapp.service.BaseAppServiceImpl;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiOperationSupport;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.DynamicParameter;
import io.swagger.annotations.DynamicParameters;
import io.swagger.annotations.DynamicResponseParameters;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.oauth2.provider.client.BaseClientDetails;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * Every path below is relative to the /app prefix, so the add handler answers POST /app/add.
 */
@RestController
@RequestMapping("/app")
@ModelResource("应用管理")
public class BaseAppControlle{

    /**
     * Sole collaborator: every handler delegates its work to this service and holds no data of its
     * own between requests.
     */
    @Autowired
    private BaseAppServiceImpl defaultService;

    /**
     * The dynamic parameters only describe the JSON body in the generated API docs, and
     * ignoreParameters hides appId from that description; none of these annotations affect
     * binding.
     */
    @ApiOperation(value = "增加应用信息",tags = "应用信息管理",response = JsonObject.class)
    @ApiOperationSupport(order = 10,author = "DevTeam",params = @DynamicParameters(properties = {
            @DynamicParameter(name = "appName",value = "应用名称", required = true, dataTypeClass = String.class, example = "应用名称"),
            @DynamicParameter(name = "appNameEn",value = "应用英文名称", dataTypeClass = String.class, example = "appEnName"),
            @DynamicParameter(name = "appType",example = "pc-server",value = "应用类型 pc-server PC网站，client-server 服务器应用，mobile 手机应用，", required = true, dataTypeClass = String.class),
            @DynamicParameter(name = "appOS",example = "android",value = "手机应用系统类型 android 安卓 IOS苹果", dataTypeClass = String.class),
            @DynamicParameter(name = "appOwner",value = "应用负责人", dataTypeClass = String.class),
            @DynamicParameter(name = "ownerContact",value = "联系方式", dataTypeClass = String.class),
            @DynamicParameter(name = "status",example = "0",value = "应用启用状态 0为启用，1为禁用", required = true, dataTypeClass = String.class),
            @DynamicParameter(name = "appDescribe",example = "应用描述信息",value = "应用描述信息", dataTypeClass = String.class)
    }),ignoreParameters = {"appId"}
            ,responses = @DynamicResponseParameters(properties = {
            @DynamicParameter(name = "code",value = "状态码 0为成功，1为失败",dataTypeClass = Integer.class),
            @DynamicParameter(name = "data",value = "数据集"),
            @DynamicParameter(name = "message",value = "失败信息")
    }))
    @PostMapping("/add")
    @ModelOperate
    public JsonObject addAppInfo(@Valid @RequestBody BaseAppBean appInfoMap,@ApiIgnore BindingResult result, @ApiIgnore HttpServletResponse response) throws IOException {
        // A single response object serves both branches; only the error branch sets code and
        // message explicitly.
        JsonObject jsonObject = new JsonObject();
        // Because BindingResult directly follows the @Valid argument, Spring stores constraint
        // violations here instead of throwing, so this branch must handle them.
        if(result.hasErrors()) {
            // The HTTP status becomes 400 while a JSON body is still returned, so clients get both
            // the status and the per-field details.
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            List<FieldError> fieldErrors = result.getFieldErrors();
            jsonObject.setCode(JsonObject.FAIL.getCode());
            // The raw FieldError list becomes the data, letting the caller see which properties
            // failed and why.
            jsonObject.setData(fieldErrors);
            jsonObject.setMessage("必填属性错误。");
            return jsonObject;
        }else {
            // On success the code is left as the constructor set it and the data is whatever
            // addBaseApp returns for the new record.
            jsonObject.setData(defaultService.addBaseApp("BASE_APP", appInfoMap));
            return jsonObject;
        }
    }

    @ApiOperation(value = "根据appId查询应用信息",tags = "应用信息管理")
    @ApiOperationSupport(order = 20,author = "DevTeam",responses = @DynamicResponseParameters(properties = {
            @DynamicParameter(name = "code",value = "状态码 0为成功，1为失败",dataTypeClass = Integer.class),
            @DynamicParameter(name = "data",value = "数据集"),
            @DynamicParameter(name = "message",value = "失败信息")}))
    @GetMapping("/get")
    @ModelOperate
    public JsonObject viewAppInfo(@ApiParam(name = "appId", value = "应用ID",required = true) @RequestParam String appId){
        // The service result is wrapped as is; this method adds no not-found handling of its own.
        return new JsonObject(defaultService.get("BASE_APP", appId));
    }

    @ApiOperation(value = "更新应用信息",tags = "应用信息管理")
    @ApiOperationSupport(order = 30,author = "DevTeam",params = @DynamicParameters(properties = {
            @DynamicParameter(name = "appId", value = "应用ID",required = true, dataTypeClass = String.class),
            @DynamicParameter(name = "appName",value = "应用名称", dataTypeClass = String.class, example = "应用名称"),
            @DynamicParameter(name = "appNameEn",value = "应用英文名称", dataTypeClass = String.class, example = "appEnName"),
            @DynamicParameter(name = "appType",example = "pc-server",value = "应用类型 pc-server PC网站，client-server 服务器应用，mobile 手机应用，", dataTypeClass = String.class),
            @DynamicParameter(name = "appOS",example = "android",value = "手机应用系统类型 android 安卓 IOS苹果", dataTypeClass = String.class),
            @DynamicParameter(name = "appOwner",value = "应用负责人", dataTypeClass = String.class),
            @DynamicParameter(name = "ownerContact",value = "联系方式", dataTypeClass = String.class),
            @DynamicParameter(name = "status",example = "0",value = "应用启用状态 0为启用，1为禁用", dataTypeClass = String.class),
            @DynamicParameter(name = "appDescribe",value = "应用描述信息", dataTypeClass = String.class)
    }),responses = @DynamicResponseParameters(properties = {
            @DynamicParameter(name = "code",value = "状态码 0为成功，1为失败",dataTypeClass = Integer.class),
            @DynamicParameter(name = "data",value = "数据集"),
            @DynamicParameter(name = "message",value = "失败信息")}))
    @PutMapping("/update")
    @ModelOperate
    public JsonObject updateAppInfo(@RequestBody BaseAppBean valueMap) throws IOException{
        // The body is not annotated with @Valid here, so bean constraints are not checked and
        // partially filled beans reach updateBaseApp. The shared SUCCESS constant is returned
        // whatever the service returns.
        defaultService.updateBaseApp("BASE_APP",valueMap);
        return JsonObject.SUCCESS;
    }

    @ApiOperation(value = "更新App启用状态",tags = "应用信息管理")
    @ApiOperationSupport(order = 40,author = "DevTeam",responses = @DynamicResponseParameters(properties = {
            @DynamicParameter(name = "code",value = "状态码 0为成功，1为失败",dataTypeClass = Integer.class),
            @DynamicParameter(name = "data",value = "数据集"),
            @DynamicParameter(name = "message",value = "失败信息")}))
    @PutMapping("/updateStatus")
    @ModelOperate
    public JsonObject updateAppStatus(@ApiParam(name = "appId", value = "应用ID", required = true) String appId,
                                      @ApiParam(name = "status",value = "应用启用状态 0为启用，1为禁用",
                                              example = "0", allowableValues = "range[0,1]", required = true, defaultValue = "0") Integer status) {
        // Neither parameter has @RequestParam, but Spring still binds simple types from request
        // parameters of the same name. The range in allowableValues only documents the value, and
        // nothing here checks it.
        BaseAppBean baseAppBean=new BaseAppBean();
        baseAppBean.setAppID(appId);
        baseAppBean.setStatus(status);
        // The bean carries only the id and the new status and goes to the generic update rather
        // than updateBaseApp.
        defaultService.update("BASE_APP",baseAppBean);
        // The response echoes the bean just built, not a reloaded record.
        return new JsonObject(baseAppBean);
    }

    @ApiOperation(value = "删除App信息",tags = "应用信息管理")
    @ApiOperationSupport(order = 50,author = "DevTeam",responses = @DynamicResponseParameters(properties = {
            @DynamicParameter(name = "code",value = "状态码 0为成功，1为失败",dataTypeClass = Integer.class),
            @DynamicParameter(name = "data",value = "数据集"),
            @DynamicParameter(name = "message",value = "失败信息")}))
    @DeleteMapping("/delete")
    @ModelOperate
    public JsonObject delete(@ApiParam(name = "appIds", value = "appID集合",example = "id1,id2", required = true)
                             @RequestParam("appIds") String[] ids) {
        // Spring splits a comma-separated parameter into the array, so appIds=id1,id2 arrives as
        // two ids and both are handed to the service in one call.
        defaultService.deleteBaseApp("BASE_APP",ids);
        // Success is reported without inspecting any outcome of the delete.
        return JsonObject.SUCCESS;
    }

    @ApiOperation(value = "查询App信息",tags = "应用信息管理")
    @ApiOperationSupport(order = 60,author = "DevTeam",responses = @DynamicResponseParameters(properties = {
            @DynamicParameter(name = "code",value = "状态码 0为成功，1为失败",dataTypeClass = Integer.class),
            @DynamicParameter(name = "data",value = "数据集"),
            @DynamicParameter(name = "message",value = "失败信息")}),ignoreParameters = {"count", "firstResult", "maxPage", "minPage","pageSize","currentPage"})
    @GetMapping("/list")
    @ModelOperate
    public JsonObject list(@ApiParam("应用名称") @RequestParam(value = "appName", required = false) String appName,
                           @ApiParam("应用Id") @RequestParam(value = "appId",required = false) String appId,
                           @ApiParam("应用Key或是clientId") @RequestParam(value = "appKey",required = false) String appKey,
                           @ApiParam("分页对象") Page page){

        // Omitted filters stay in the map with null values. For example, /app/list?appName=x
        // yields appName "x" with appId and appKey null; the named query decides how nulls are
        // treated.
        Map<String, Object> paramMap = ParamMap.create("appName", appName).set("appId", appId).set("appKey",appKey).toMap();
        // "BaseAppQuery" names the query definition the service builds, unlike the "BASE_APP" name
        // used by the other handlers.
        QuerySupport query = defaultService.getQuery("BaseAppQuery", paramMap);
        // Page is bound from request parameters; its paging fields are hidden from the docs
        // through ignoreParameters above.
        ValueMapList list = defaultService.list(query, page);
        // The same page instance used for the query is passed on, so the response carries whatever
        // paging values it holds after the list call.
        return new JsonPageObject(page, list);
    }

    @ApiOperation(value = "重置keySecret值",tags = "应用信息管理")
    @ApiOperationSupport(order = 70,author = "DevTeam",responses = @DynamicResponseParameters(properties = {
            @DynamicParameter(name = "code",value = "状态码 0为成功，1为失败",dataTypeClass = Integer.class),
            @DynamicParameter(name = "data",value = "数据集"),
            @DynamicParameter(name = "message",value = "失败信息")}))
    @PostMapping("/restSecret")
    @ModelOperate
    public JsonObject restSecret(@ApiParam(value = "应用Id",required = true) @RequestParam("appId") String appId){
        // The data is whatever restSecret returns for the given appId.
        return new JsonObject(defaultService.restSecret("BASE_APP", appId));
    }

    /**
     * Order 31 places this operation directly after the update operation, order 30, in the
     * generated docs.
     */
    @ApiOperation(value = "更新Client信息",tags = "应用信息管理")
    @ApiOperationSupport(author = "DevTeam",responses = @DynamicResponseParameters(properties = {
            @DynamicParameter(name = "code",value = "状态码 0为成功，1为失败",dataTypeClass = Integer.class),
            @DynamicParameter(name = "data",value = "数据集"),
            @DynamicParameter(name = "message",value = "失败信息")}),order = 31)

    @PostMapping("/updateClientDetails")
    @ModelOperate
    public JsonObject updateClientDetails(@ApiParam(value = "应用Id",required = true) @RequestParam("appId") String appId,
                                          @ApiParam(value = "应用appKey或是clientId",required = true) @RequestParam("clientId") String clientId,
                                          @ApiParam(value = "应用可访问的资源ID集合，多个用逗号分隔") @RequestParam(value = "resourceIds",required=false) String resourceIds,
                                          @ApiParam(value = "应用可访问的scopes集合，多个用逗号分隔") @RequestParam(value = "scopes",required=false) String scopes,
                                          @ApiParam(value = "应用的授权类型，多个用逗号分隔",example = "password",allowableValues = "authorization_code,refresh_token,password,client_credentials") @RequestParam(value = "grantTypes",required=false) String grantTypes,
                                          @ApiParam(value = "应用client授权角色，多个用逗号分隔") @RequestParam(value = "authorities",required=false) String authorities,
                                          @ApiParam(value = "accessToken过期时间（秒）",type = "int",defaultValue = "7200") @RequestParam(value = "accessTokenValiditySeconds",required=false) Integer accessTokenValiditySeconds,
                                          @ApiParam(value = "refreshToken过期时间（秒）",type = "int",defaultValue = "2592000") @RequestParam(value = "refreshTokenValiditySeconds",required=false) Integer refreshTokenValiditySeconds,
                                          @ApiParam(value = "应用client的注册回调地址，多个用逗号分隔",example = "http://www.baidu.com,http://mail.163.com") @RequestParam(value = "redirectUris",required=false) String redirectUris){

        // This BaseClientDetails constructor takes comma-delimited strings and splits each into a
        // collection, so grantTypes "password,refresh_token" yields two grant types and a null
        // argument yields an empty collection.
        BaseClientDetails baseClientDetails = new BaseClientDetails(clientId,resourceIds,scopes,grantTypes,authorities,redirectUris);
        // Both validity values stay null when omitted: the defaultValue in @ApiParam is
        // documentation only, and @RequestParam supplies no default.
        baseClientDetails.setAccessTokenValiditySeconds(accessTokenValiditySeconds);
        baseClientDetails.setRefreshTokenValiditySeconds(refreshTokenValiditySeconds);
        // The app id and the assembled client details go to the service together, and its return
        // value becomes the response data.
        return new JsonObject(defaultService.updateClientDetails("BASE_APP", appId, baseClientDetails));
    }

    @ApiOperation(value = "根据appId查询client信息",tags = "应用信息管理")
    @ApiOperationSupport(author = "DevTeam",responses = @DynamicResponseParameters(properties = {
            @DynamicParameter(name = "code",value = "状态码 0为成功，1为失败",dataTypeClass = Integer.class),
            @DynamicParameter(name = "data",value = "数据集"),
            @DynamicParameter(name = "message",value = "失败信息")}),order = 21)
    @GetMapping("/viewClientDetailsByAppId")
    @ModelOperate
    public JsonObject viewClientDetailsByAppId(@ApiParam(value = "应用Id",required = true) @RequestParam("appId") String appId){
        // Ordered 21 so that in the docs it follows the plain lookup by appId, order 20.
        return new JsonObject(defaultService.getClientDetailsByAppId("BASE_APP", appId));
    }
    /**
     * Order 22 places this lookup right after the appId-based client lookup.
     */
    @ApiOperation(value = "根据clientId查询client信息",tags = "应用信息管理")
    @ApiOperationSupport(responses = @DynamicResponseParameters(properties = {
            @DynamicParameter(name = "code",value = "状态码 0为成功，1为失败",dataTypeClass = Integer.class),
            @DynamicParameter(name = "data",value = "数据集"),
            @DynamicParameter(name = "message",value = "失败信息")}),order = 22)
    @GetMapping("/viewClientDetailsByClientId")
    @ModelOperate
    public JsonObject viewClientDetailsByClientID(@ApiParam(value = "应用appKey或是clientId",required = true) @RequestParam("clientId") String ClientId){
        // Unlike the other calls, this lookup takes only the client id and no "BASE_APP" name.
        return new JsonObject(defaultService.getClientDetailsByClientID(ClientId));
    }
}
