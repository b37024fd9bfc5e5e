/*
 * Exposes REST endpoints under /credential to list credentials, change their state, add or append
 * them, and encode a credential string. Each handler gathers its inputs, delegates to
 * AccountCredentialService or CredentialPrecodingService, and wraps the result in a JsonObject.
 * The list handler builds an AccountCredential probe from request parameters, the add endpoint
 * binds a JSON body, and the append endpoint passes its parameters straight to the service. Only
 * the state update turns a service failure into an error response; the other handlers return the
 * shared SUCCESS object or their data once the service call returns.
 */
package com.telrifen.ms.authentication.baseaccount.web;

import com.goldgov.kduck.web.annotation.ModelOperate;
import com.goldgov.kduck.web.annotation.ModelResource;
import com.goldgov.kduck.web.json.JsonObject;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredential;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredentialService;
import com.telrifen.ms.authentication.baseaccount.service.CredentialPrecodingService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiOperationSupport;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.DynamicParameter;
import io.swagger.annotations.DynamicParameters;
import io.swagger.annotations.DynamicResponseParameters;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/credential")
@RestController
@Api(tags = "账号信息")
@ModelResource("账号管理")
public class CredentialController {
    /**
     * Injected into the field by Spring; the list, save, append and state-change handlers all go
     * through this service.
     */
    @Autowired
    private AccountCredentialService accountCredentialService;
    /**
     * Used only by the encode endpoint.
     */
    @Autowired
    private CredentialPrecodingService encodeService;

    /**
     * GET /credential/list. The four arguments are plain, optional query parameters, and any that
     * is left out stays null on the probe object the service receives as its filter.
     */
    @ApiOperation(value = "查找账号信息", tags = "账户管理", notes = "可根据账户id,类型，账号名称，状态")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "accountId", value = "账户id"),
            @ApiImplicitParam(name = "credentialName", value = "账号名称"),
            @ApiImplicitParam(name = "credentialType", value = "账号类型"),
            @ApiImplicitParam(name = "state", value = "账号状态"),
    })
    @GetMapping("/list")
    @ModelOperate
    public JsonObject listCredential(String accountId, String credentialName, Integer credentialType, Integer state){
        AccountCredential credential = new AccountCredential();
        credential.setAccountId(accountId);
        credential.setCredentialName(credentialName);
        credential.setCredentialType(credentialType);
        credential.setState(state);
        // The service's list becomes the response data as is; no paging is applied here.
        return new JsonObject(accountCredentialService.listAccountCredential(credential));
    }

    /**
     * PUT /credential/state/update. Both credentialIds and state are optional, so either can reach
     * the service as null. credentialIds may be sent as repeated parameters or as one
     * comma-separated value, which Spring splits into the array.
     */
    @PutMapping("state/update")
    @ApiOperation(value = "更新账号状态",tags = "账户管理",notes = "根据id更新状态")
    @ModelOperate()
    public JsonObject updcredentialstat(@ApiParam(value = "账号ID",allowMultiple = true) @RequestParam(value = "credentialIds",required = false) String[] credentialIds, @ApiParam("状态") @RequestParam(value = "state",required = false) Integer state){
        try{
            accountCredentialService.updateCredentialStatus(credentialIds,state);
        }catch (RuntimeException message){
            return new JsonObject(null,-1,message.getMessage());
        }
        return JsonObject.SUCCESS;
    }


    @ApiOperation(value = "增加账号", tags = "账户管理", notes = "增加账号")
    @ApiOperationSupport(order = 10,params = @DynamicParameters(
            properties = {
                    @DynamicParameter(name = "accountId",required = true,dataTypeClass = String.class,example = "Alex",value = "账户id"),
                    @DynamicParameter(name = "credentialName",dataTypeClass = String.class,example = "111111",value = "账号名"),
                    @DynamicParameter(name = "credentialType",required = true,dataTypeClass = String.class,example = "1",value = "账号类型"),
                    @DynamicParameter(name = "state",dataTypeClass = String.class,example = "0",required = true,value = "状态"),
            }
    ),
            author = "Alex",
            ignoreParameters = "credentialId",
            responses = @DynamicResponseParameters(
                    properties = {
                            @DynamicParameter(value = "状态码 0为成功，1为失败",name = "code",dataTypeClass = Integer.class),
                            @DynamicParameter(value = "数据集",name = "data"),
                            @DynamicParameter(value = "失败信息",name = "message")
                    }
            )
    )
    @PostMapping("/add")
    @ModelOperate()
    public JsonObject saveAccountCredential(@RequestBody AccountCredential accountCredential){
        // The whole JSON body is bound to AccountCredential. ignoreParameters only shapes the
        // generated docs; the body is bound as sent.
        accountCredentialService.saveCredential(accountCredential);
        // SUCCESS is returned as soon as saveCredential returns; exceptions are not caught here,
        // unlike the state update.
        return JsonObject.SUCCESS;
    }

    @ApiOperation(value = "追加账号", tags = "账户管理", notes = "追加账号")
    @ApiOperationSupport(order = 10,params = @DynamicParameters(
            properties = {
                    @DynamicParameter(name = "userId",required = true,dataTypeClass = String.class,example = "Alex",value = "用户Id"),
                    @DynamicParameter(name = "credentialName",dataTypeClass = String.class,example = "111111",value = "账号名"),
                    @DynamicParameter(name = "credentialType",required = true,dataTypeClass = String.class,example = "1",value = "账号类型"),

            }
    ),
            author = "Alex",
            ignoreParameters = "credentialId",
            responses = @DynamicResponseParameters(
                    properties = {
                            @DynamicParameter(value = "状态码 0为成功，1为失败",name = "code",dataTypeClass = Integer.class),
                            @DynamicParameter(value = "数据集",name = "data"),
                            @DynamicParameter(value = "失败信息",name = "message")
                    }
            )
    )
    @PostMapping("/addTo/add")
    @ModelOperate()
    public JsonObject addToAccount(String userId,String credentialName,Integer credentialType){
        // Unlike /add, these arguments are bound from query or form parameters, not from a JSON
        // body. credentialType is converted to Integer, so a non-numeric value fails binding
        // before the service is called.
        accountCredentialService.addToCredential(userId,credentialName,credentialType);
        return JsonObject.SUCCESS;
    }

    /**
     * GET /credential/encode. The credential parameter is required, so Spring rejects the request
     * when it is absent. The encoded result from the service becomes the response data.
     */
    @GetMapping("/encode")
    public JsonObject encodeCredential(@RequestParam("credential") String credential){
        return new JsonObject(encodeService.encode(credential));
    }

}
